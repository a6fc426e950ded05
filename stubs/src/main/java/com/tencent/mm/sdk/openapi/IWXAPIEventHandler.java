/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), with only the members the
 * plug-in calls. No WeChat app is reached: see WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

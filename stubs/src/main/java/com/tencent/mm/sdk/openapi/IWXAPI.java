/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), with only the members the
 * plug-in calls. No WeChat app is reached: see WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();
}

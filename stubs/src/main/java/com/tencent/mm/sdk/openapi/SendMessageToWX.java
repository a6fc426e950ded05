/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), with only the members the
 * plug-in calls. No WeChat app is reached: see WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}

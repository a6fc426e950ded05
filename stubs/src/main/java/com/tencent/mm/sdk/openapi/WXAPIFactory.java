/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), with only the members the
 * plug-in calls. No WeChat app is reached: see WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(appId);
    }
}

/*
 * Stand-in for Midas, the in-game billing SDK (not in this tree). No payment can be made here:
 * every purchase answers unpaid (resultCode -1) and every information request answers with an
 * error, each with the reason, through the caller's callback.
 */
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasNetRequest;

public class APMidasPayAPI {
    public static final String UNPAID = "billing stand-in: no payment service, nothing was paid";

    private static String env = "test";
    private static boolean logEnable;

    public static void init(Activity activity, APMidasBaseRequest request) {
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultInerCode = -1;
        response.resultMsg = UNPAID;
        callBack.MidasPayCallBack(response);
    }

    public static void launchNet(Activity activity, APMidasNetRequest request, IAPMidasNetCallBack callBack) {
        callBack.MidasNetError(request.reqType, -1, UNPAID);
    }
}

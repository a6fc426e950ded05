/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi): the api object that
 * WXAPIFactory hands out. It stands for an installed WeChat that supports timeline sharing. A
 * request sent while the app is registered is kept (sentRequests) and answered ERR_OK; the answers
 * reach an event handler when it is handed in (deliverResponses), as WeChat's reply reaches the
 * app's entry activity. A request sent without registration is refused.
 */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

public class WXApiStandIn implements IWXAPI {
    public static final int SUPPORT_API = 553779201;

    private static final List<BaseReq> sSent = new ArrayList<BaseReq>();
    private static final List<BaseResp> sPending = new ArrayList<BaseResp>();

    private String appId;
    private boolean registered;

    WXApiStandIn(String appId) {
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        this.appId = appId;
        registered = true;
        return true;
    }

    @Override
    public void unregisterApp() {
        registered = false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null) {
            return false;
        }
        BaseResp resp;
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req r = (SendMessageToWX.Req) req;
            if (r.message == null || r.message.mediaObject == null) {
                return false;
            }
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        synchronized (sSent) {
            sSent.add(req);
            sPending.add(resp);
        }
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    /** The requests WeChat has taken, oldest first. */
    public static List<BaseReq> sentRequests() {
        synchronized (sSent) {
            return new ArrayList<BaseReq>(sSent);
        }
    }

    /** Hands WeChat's answers to the handler; returns how many. */
    public static int deliverResponses(IWXAPIEventHandler handler) {
        List<BaseResp> answers;
        synchronized (sSent) {
            answers = new ArrayList<BaseResp>(sPending);
            sPending.clear();
        }
        for (BaseResp resp : answers) {
            handler.onResp(resp);
        }
        return answers.size();
    }

    public static void reset() {
        synchronized (sSent) {
            sSent.clear();
            sPending.clear();
        }
    }
}

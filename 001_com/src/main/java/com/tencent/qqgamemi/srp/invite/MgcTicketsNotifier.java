/*
 * Broadcasts login-ticket events on the EventSender channel named mgcTickets. onTicketsUpdate
 * sends code 0 and onMsdkLogin sends code 1, each followed by openId, token, appId and platform;
 * onMsdkLogout sends code 2 alone. The shared instance is created lazily with double-checked
 * locking on the volatile field. Ticket events are dropped with a log line when the argument is
 * null or notifyMgc is false, and dropped silently when it is not a LoginInfo.
 */
package com.tencent.qqgamemi.srp.invite;

import com.tencent.component.event.EventSender;
import com.tencent.component.utils.logging.Logger;

public class MgcTicketsNotifier extends EventSender {
    private String tag = "MGCTicketsManager";
    /**
     * Nothing in this class sets this to false, so here only a null argument stops a send.
     */
    private boolean notifyMgc = true;
    private static volatile MgcTicketsNotifier instance;

    public MgcTicketsNotifier() {
        super("mgcTickets");
    }

    public static MgcTicketsNotifier getInstance() {

        if (instance == null) {
            synchronized (MgcTicketsNotifier.class) {
                if (instance == null) {
                    instance = new MgcTicketsNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * @param object
     * @description:通知票据信息
     */
    public void onTicketsUpdate(Object object) {
        if (object == null || !notifyMgc) {
            Logger.i(tag, "onMSDKTicketsUpdates :ticket=" + object + ",notifyMGC=" + notifyMgc);
            return;
        }
        if (object instanceof MsdkWrapper.LoginInfo) {
            MsdkWrapper.LoginInfo loginInfo = (MsdkWrapper.LoginInfo) object;
            if (loginInfo != null) {
                send(0, loginInfo.openId, loginInfo.accessToken, loginInfo.appId, loginInfo.platform);
                Logger.i(tag, "onMSDKTicketsUpdates :OPENID:" + loginInfo.toLogString());
            }
        }
    }

    /**
     * 通知登录信息
     * @param object
     */
    public void onMsdkLogin(Object object) {
        if (object == null || !notifyMgc) {
            Logger.i(tag, "onMSDKLogin :ticket=" + object + ",notifyMGC=" + notifyMgc);
            return;
        }
        if (object instanceof MsdkWrapper.LoginInfo) {
            MsdkWrapper.LoginInfo accountInfo = (MsdkWrapper.LoginInfo) object;
            if (accountInfo != null) {
                Logger.i(tag, "onMSDKLogin :OPENID:" + accountInfo.toLogString());
                send(1, accountInfo.openId, accountInfo.accessToken, accountInfo.appId, accountInfo.platform);
            }
        }
    }

    /**
     * 通知登出
     */
    public void onMsdkLogout() {
        // Logout is sent without checking notifyMgc, unlike the two ticket events.
        send(2);
        Logger.i(tag, "onMSDKLogout");
    }


}

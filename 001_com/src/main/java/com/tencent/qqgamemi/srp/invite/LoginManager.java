/*
 * Keeps a cached copy of the user's login info and tells MgcTicketsNotifier when it first appears
 * or changes. connect sends one tickets update, the first time MsdkWrapper yields non-null info.
 * setLoginInfo pushes values into MsdkWrapper, and when MsdkWrapper reports them changed,
 * refreshConnection compares the cache with MsdkWrapper's current info and sends a login event on
 * mismatch. Until the cache is filled, getLoginInfo reads straight through to MsdkWrapper.
 */
package com.tencent.qqgamemi.srp.invite;

import com.tencent.component.utils.logging.Logger;

/**
 * 用户登录信息的管理工具，单例类
 */
public class LoginManager {
    private String tag = "GRLoginManager";
    private static LoginManager instance = null;
    private MsdkWrapper.LoginInfo loginInfo = null;
    private volatile boolean connected = false;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 设置登陆信息
     */
    public void setLoginInfo(String appId, String openId, String token, int platform) {
        if (MsdkWrapper.setLoginInfoNormal(appId, openId, token, platform)) {
            refreshConnection();
        }
    }

    /**
     * 获取登录信息
     */
    public MsdkWrapper.LoginInfo getLoginInfo() {
        return loginInfo == null ? MsdkWrapper.getLoginInfo() : loginInfo;
    }

    /**
     * 获取登录平台
     */
    public int getPlatform() {
        MsdkWrapper.LoginInfo info = getLoginInfo();
        // Returns -1 for missing or incomplete info, the same value LoginInfo starts with.
        if (info == null || !info.isValid()) {
            return -1;
        }
        return info.platform;
    }

    /**
     * 判断是否登陆，通过判断登陆信息
     */
    public boolean isLoggedIn() {
        // Only checks for non-null; info with empty fields still counts as logged in.
        return getLoginInfo() != null;
    }

    /**
     * 比较缓存与最新的登录信息，不一致时更新缓存
     */
    private boolean syncLoginInfo() {
        boolean isSame = false;
        MsdkWrapper.LoginInfo loginInfoNew = MsdkWrapper.getLoginInfo();
        // A null on either side counts as a mismatch but leaves the cache untouched.
        // refreshConnection then sends the old cache if it is non-null.
        if (loginInfo == null || loginInfoNew == null) {
            Logger.e(tag, "loginInfo is unValidated!!!");
            isSame = false;
        } else {
            // Invalid info on either side also counts as a mismatch, which replaces the cache even
            // when the fields are equal.
            isSame = loginInfo.isValid() && loginInfoNew.isValid() && loginInfo.platform == loginInfoNew.platform &&
                    loginInfo.appId.equals(loginInfoNew.appId) && loginInfo.accessToken.equals(loginInfoNew.accessToken) &&
                    loginInfo.openId.equals(loginInfoNew.openId);
            if (!isSame) {
                loginInfo = loginInfoNew;
            }
        }
        return isSame;
    }

    /**
     * 通知MgcTicketsNotifier，票据已更新
     */
    public synchronized void connect() {
        // connected stays false when MsdkWrapper returns null, so a later connect retries.
        if (!connected) {
            Logger.i(tag, "ConnectionManager autherConnect is called!");
            loginInfo = MsdkWrapper.getLoginInfo();
            if (loginInfo != null) {
                MgcTicketsNotifier notifier = MgcTicketsNotifier.getInstance();
                notifier.onTicketsUpdate(loginInfo);
                connected = true;
            }
        }
    }

    /**
     * 登录信息发生变化且不为空时，通知MgcTicketsNotifier重新登录
     */
    public synchronized void refreshConnection() {
        if (!syncLoginInfo()) {
            if (loginInfo != null) {
                Logger.i(tag, "ConnectionManager refreshConnect is called!");
                MgcTicketsNotifier notifier = MgcTicketsNotifier.getInstance();
                notifier.onMsdkLogin(loginInfo);
            }
        }
    }
}

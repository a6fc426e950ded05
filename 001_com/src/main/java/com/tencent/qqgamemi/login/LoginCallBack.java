/*
 * Receives login outcomes: cancelled, succeeded or closed.
 */
package com.tencent.qqgamemi.login;

public interface LoginCallBack {
    public void onLoginCancel();

    public void onLoginSuccess();

    public void onLoginClose();
}

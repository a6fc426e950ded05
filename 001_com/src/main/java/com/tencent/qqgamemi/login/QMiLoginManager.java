/*
 * Drives login from credentials held by the MSDK library and reports the outcome to one
 * LoginCallBack. login reads the credentials through reqMsdkLoginInfo into curMsdkLoginBean; if
 * they are complete, msdkLogin clears the proxy state and hands the bean to MGCTicketsManager as a
 * tickets update. Success is recorded only when connentListener, registered in the constructor,
 * receives a PBConnectNotify event with what 0, which sets isLoginSuccess and calls the stored
 * callback. refreshMsdkLogin compares fresh credentials with the stored ones and, on a change,
 * resets that state, sends a logout and logs in again in the background.
 */
package com.tencent.qqgamemi.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;
import com.tencent.qqgamemi.srp.reflect.ReflectShareUtil;
import com.tencent.qqgamemi.srp.ui.SrpUIController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("InlinedApi")
public class QMiLoginManager {

    private static final String TAG = "QMiLoginManager";
    private static QMiLoginManager instance = null;

    private volatile MsdkLoginBean curMsdkLoginBean = null;
    private LoginCallBack mLoginCallBack = null;
    private volatile boolean isLoginSuccess = false;
    /**
     * Last what code handled by connentListener, with -1 meaning none; a repeat of the same code
     * is ignored until this is reset.
     */
    private volatile int what = -1;


    private QMiLoginManager() {
        registerEvent();
    }

    public static QMiLoginManager getInstance() {
        if (instance == null) {
            instance = new QMiLoginManager();
        }
        return instance;
    }

    private void showToast(Context context, int msg) {
        if (context != null) {
            SrpUIController.getInstance().showUISRPToast(
                    context.getString(msg));
        }
    }

    /**
     * The callback is kept in mLoginCallBack, so a later login call replaces it for events that
     * are still to arrive.
     */
    public void login(final Context context, LoginCallBack loginCallBack) {
        LogUtil.i(TAG, "login=======");
        mLoginCallBack = loginCallBack;
        curMsdkLoginBean = reqMsdkLoginInfo();

        loginInner(context, curMsdkLoginBean, loginCallBack);
    }

    private void loginInner(final Context context, MsdkLoginBean msdkLoginBean, LoginCallBack loginCallBack) {
        // reqMsdkLoginInfo never returns null in the shown code, so this branch only re-reads the
        // credentials when a null bean is passed in.
        if (msdkLoginBean == null) {
            msdkLoginBean = reqMsdkLoginInfo();
            if (msdkLoginBean == null) {
                LogUtil.i(TAG, "loginInner msdkLoginBean null=======");
                return;
            }
        }
        // Once logged in, the callback is told at once instead of starting another login round
        // trip.
        if (!isLogined()) { //not logged in yet
            if (msdkLoginBean.validated()) { //msdk login is ok
                LogUtil.i(TAG, "msdkLogin=======");
                msdkLogin(msdkLoginBean);
            } else { // msdk login info is incomplete
                LogUtil.i(TAG, "msdkLoginBean.validated false=======");
                showToast(context, R.string.qmi_login_text_syb);
            }
        } else {
            LogUtil.i(TAG, "isLogined true=======");
            if (loginCallBack != null) {
                loginCallBack.onLoginSuccess();
            }
        }
    }

    public boolean isLogined() {
        return isLoginSuccess;
    }


    /**
     * The arguments are only checked, not forwarded: the update sent is curMsdkLoginBean, so that
     * field must be set first, as login and refreshMsdkLogin do. An empty token passes the check,
     * since only null is tested for it.
     */
    public boolean login(String appid, String openid, String acessToken) {

        if ( acessToken != null && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(appid)) {
            MGCTicketsManager.getInstance().onMSDKTicketsUpdates(
                    getMsdkLoginBean());
            return true;
        } else {
            return false;
        }
    }


    /**
     * Always returns a bean; if reflection fails, the fields keep their defaults (type -1, empty
     * strings), so validated() reports false.
     */
    public MsdkLoginBean reqMsdkLoginInfo() {
        MsdkLoginBean msdkLoginBean=new MsdkLoginBean();
        try {
            // Newer MSDK builds are read through MsdkReflectWrapper; older ones expose a static
            // MsdkApiForQmi.getLoginInfo, whose result fields are read one by one.
            if(ReflectShareUtil.isMsdkVersionAbove291()) {
                MsdkReflectWrapper.LoginInfoWrapper loginInfoWrapper = MsdkReflectWrapper.getLoginInfo();
                // A null wrapper leaves the defaults in place.
                if (loginInfoWrapper != null) {
                    msdkLoginBean.msdkAcessToken = loginInfoWrapper.accessToken;
                    msdkLoginBean.msdkAppID = loginInfoWrapper.appId;
                    msdkLoginBean.msdkOpenID = loginInfoWrapper .openId;
                    msdkLoginBean.msdkLoginType = loginInfoWrapper .flatform;
                }
            }else {
                Class<?> msdkApiClass = Class.forName("com.tencent.msdk.qmi.MsdkApiForQmi");
                Method method = msdkApiClass.getMethod("getLoginInfo");
                Object object = method.invoke(null);
                Class<?> loginInfoClass = Class.forName("com.tencent.msdk.qmi.LoginInfo");

                Field appIdField = loginInfoClass.getField("appId");
                String appId = (String) appIdField.get(object);
                msdkLoginBean.msdkAppID = appId;
                Field appKeyField = loginInfoClass.getField("platform");
                int loginType = (Integer) appKeyField.get(object);
                msdkLoginBean.msdkLoginType = loginType;
                Field openIdField = loginInfoClass.getField("openId");
                String openId = (String) openIdField.get(object);
                msdkLoginBean.msdkOpenID = openId;
                Field accessTokenField = loginInfoClass.getField("accessToken");
                String accessToken= (String) accessTokenField.get(object);
                msdkLoginBean.msdkAcessToken = accessToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG,"getMsdkLoginBean is fail: " + e.getMessage());
        }
        return msdkLoginBean;
    }

    /**
     * Also updates state: when the stored bean exists but differs, the fresh one replaces it.
     * Example: the same app id and open id with a renewed access token gives false and swaps in
     * the new curMsdkLoginBean.
     */
    public boolean isSameLogin() {
        MsdkLoginBean bean = reqMsdkLoginInfo();
        boolean isSame = false;
        if (curMsdkLoginBean != null && bean != null) {
            // Both beans are validated first, so the equals calls never see a null field.
            if (curMsdkLoginBean.validated() && bean.validated()
                    && curMsdkLoginBean.msdkLoginType == bean.msdkLoginType
                    && curMsdkLoginBean.msdkAppID.equals(bean.msdkAppID)
                    && curMsdkLoginBean.msdkAcessToken.equals(bean.msdkAcessToken)
                    && curMsdkLoginBean.msdkOpenID.equals(bean.msdkOpenID)) {
                isSame = true;
            }
            if (!isSame) {
                curMsdkLoginBean = bean;
            }
        } else {
            isSame = false;
        }
        return isSame;
    }

    public void refreshMsdkLogin(final Context context) {
        if (!isSameLogin()) {

            if (curMsdkLoginBean == null) {
                LogUtil.i(TAG, "reNewMsdkLoginBean by null=======");
                curMsdkLoginBean = reqMsdkLoginInfo();
            }

            if (curMsdkLoginBean != null) {
                if (curMsdkLoginBean.validated()) {
                    // The relogin runs off the caller's thread and waits one second before reading
                    // the credentials again.
                    ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {

                        @Override
                        public Object run(ThreadPool.JobContext jobContext) {
                            try {
                                Thread.sleep(1000);
                                LogUtil.i(TAG, "reNewMsdkLoginBean by validated=======");
                                curMsdkLoginBean = reqMsdkLoginInfo();

                                LogUtil.i(TAG, "refreshMsdkLogin=======msdkLoginType:" + curMsdkLoginBean.msdkLoginType
                                        + ",msdkAppID:" + curMsdkLoginBean.msdkAppID
                                        + ",msdkOpenID:" + curMsdkLoginBean.msdkOpenID);
                                if (curMsdkLoginBean.validated()) {
                                    // Clearing isLoginSuccess and what lets loginInner start a new
                                    // login, and lets the next what 0 event reach the callback
                                    // again instead of being dropped as a repeat.
                                    isLoginSuccess = false;
                                    what = -1;
                                    // The logout event goes out before the new tickets update,
                                    // with a 300 ms gap between them.
                                    MGCTicketsManager.getInstance().onMSDKLogout();
                                    Thread.sleep(300);
                                    // A null callback skips loginInner's direct success call; the
                                    // observer still reports through the callback stored by the
                                    // last login.
                                    loginInner(context, curMsdkLoginBean, null);
                                }
                            } catch (InterruptedException e) {
                                LogUtil.e(TAG, e.getMessage());
                            }
                            return null;
                        }

                    }

                    );

                }
            } else {
                LogUtil.i(TAG, "NoRefreshMsdkLogin curMsdkLoginBeanNull ======");
            }
        } else {
            LogUtil.i(TAG, "NoRefreshMsdkLogin=======");
        }
    }

    public void msdkLogin(MsdkLoginBean msdkLoginBean) {
        // A login type of 0 stops the login here; the default of -1 does not.
        if (msdkLoginBean != null && msdkLoginBean.msdkLoginType != 0) {
            PBProxyManager.getInstance().clearState();
            QMiLoginManager.getInstance().login(
                    msdkLoginBean.msdkAppID,
                    msdkLoginBean.msdkOpenID,
                    msdkLoginBean.msdkAcessToken);
        }
    }

    public int getLoginType() {
        MsdkLoginBean bean = reqMsdkLoginInfo();
        // Returns -1 when the current credentials are incomplete.
        return (bean != null && bean.validated()) ? bean.msdkLoginType : -1;
    }

    public MsdkLoginBean getMsdkLoginBean() {
        return curMsdkLoginBean;
    }

    public static class MsdkLoginBean {

        public static final int TYPE_WX = 1;
        public static final int TYPE_QQ = 2;

        public int msdkLoginType = -1;
        public String msdkAppID = "";
        public String msdkOpenID = "";
        public String msdkAcessToken = "";


        /**
         * appID, openID and token must all be non-empty; the login type is not checked.
         */
        public boolean validated() {
            return !TextUtils.isEmpty(msdkAppID)
                    && !TextUtils.isEmpty(msdkOpenID)
                    && !TextUtils.isEmpty(msdkAcessToken);
        }

        @Override
        public String toString() {
            String result = "msdkLoginType:" + msdkLoginType
                    + ",msdkAppID:" + msdkAppID + ",msdkOpenID:"
                    + msdkOpenID + ",msdkAcessToken:" + msdkAcessToken;
            return result;
        }
    }

    /**
     * Receives PBConnectNotify broadcasts: what 0 marks success, sends the cached reports and
     * calls onLoginSuccess; what 1 calls onLoginCancel; other codes are only logged.
     * isLoginSuccess is set only when a callback is present.
     */
    private Observer connentListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event != null) {

                // Example: events 0, 0, 1 run success once, skip the second 0, then run cancel.
                if(what != event.what ){
                    what = event.what;
                }else {
                    return;
                }

                switch (what) {
                    case 0:
                        if (mLoginCallBack != null) {
                            isLoginSuccess = true;
                            mLoginCallBack.onLoginSuccess();
                            ReportManager.getInstance().sendAndCleanCacheReport(QMiCommon.getPluginContext());
                        }
                        break;
                    case 1:
                        if (mLoginCallBack != null) {
                            mLoginCallBack.onLoginCancel();
                        }
                        break;
                }
                LogUtil.i(TAG, "connectListener:" + event.what);
            }
        }
    };

    /**
     * Called from the private constructor, so each instance adds its listener once.
     */
    public void registerEvent() {
        EventCenter.getInstance().addObserver(
                connentListener, "PBConnectNotify",
                EventConst.PBConnectNotify.ACTION_BROADCAST_ALL);
    }

}

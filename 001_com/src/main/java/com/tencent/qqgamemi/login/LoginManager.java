/*
 * Keeps one login session for the plug-in, built from a ticket, an open id and a location id. The
 * four-argument login stores new credentials and, when they differ from the stored ones, clears
 * tickets and state and starts a fresh login. The callback-taking login reuses the stored
 * credentials instead. Starting a login only resets the core manager and pushes the credentials to
 * the ticket manager. Success arrives later through a connection-state event, which marks the
 * session logged in, fires the callback saved by the last callback login, and reports the login.
 */
package com.tencent.qqgamemi.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventObserver;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.report.video.SrpCoreManager;
import com.tencent.qqgamemi.srp.model.SrpEventIds;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

@SuppressLint({"InlinedApi"})
public class LoginManager
{
    // Created lazily by getInstance, and the constructor registers the connection listener, so the
    // singleton starts listening on first access.
    private static LoginManager instance = null;
    private MsdkLoginBean currentBean = null;
    private LoginCallback loginCallback = null;
    private volatile boolean loggedIn = false;
    // Holds the last connection state seen, and -1 means none yet. Relogin sets it back to -1 so
    // the next event, including a 0, is not dropped as a repeat.
    private int connectState = -1;
    private EventObserver connectListener = new EventObserver()
    {
        @Override
        public void onNotify(Event event)
        {
            // Events that repeat the current state are ignored, so success fires once per state
            // change.
            if ((event == null) || (LoginManager.this.connectState == event.what)) {
                return;
            }
            LoginManager.this.connectState = event.what;
            // state 0 means the connection succeeded
            if (LoginManager.this.connectState == 0) {
                // With no saved callback, a success event still records the state but leaves
                // loggedIn false.
                if (LoginManager.this.loginCallback != null)
                {
                    LoginManager.this.loggedIn = true;
                    LoginManager.this.loginCallback.onSuccess();
                    ReportManager.getInstance().reportLogin(SCRPlugin.getInstance().getContext());
                }
            }
            LogUtil.debug("QMiLoginManager", "connectListener:" + event.what);
        }
    };

    private LoginManager()
    {
        registerConnectListener();
    }

    public static LoginManager getInstance()
    {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private void showToast(Context paramContext, int paramInt)
    {
        String str = paramContext.getString(paramInt);
        SrpUiManager.getInstance().showToastMessage(str);
    }

    public void login(Context paramContext, String paramString, long paramLong, int paramInt)
    {
        MsdkLoginBean localMsdkLoginBean = new MsdkLoginBean(paramString, paramLong, paramInt);
        // The first valid call always starts a login, because updateCurrentBean stores the bean
        // and returns false. An identical repeat does nothing, and invalid credentials are dropped
        // without being stored. Example: ticket "t", openId 5, locationId 1 passed twice, and the
        // second call returns without a relogin.
        if ((localMsdkLoginBean != null) && (localMsdkLoginBean.isValid()) && (!updateCurrentBean(localMsdkLoginBean))) {
            relogin(paramContext);
        }
    }

    public void login(Context context, LoginCallback callback) {
        LogUtil.debug("QMiLoginManager", "login=======");
        loginCallback = callback;
        // Uses the stored credentials, so if the four-argument login never received valid values,
        // the user sees a toast instead.
        loginInner(context, currentBean, callback);
    }

    private synchronized void loginInner(Context context, MsdkLoginBean msdkLoginBean, LoginCallback loginCallback) {
       if (!isLoggedIn())
       {
           if ((msdkLoginBean == null) || (!msdkLoginBean.isValid()))
           {
               LogUtil.debug("QMiLoginManager", "loginInner fail because msdkLoginBean isNull or Unvalidated");
               showToast(context,R.string.qmi_login_text_syb);
           } else {
               LogUtil.debug("QMiLoginManager", "msdkLogin=======");
               // This only starts the login; loggedIn and the callback wait for the state-0
               // connection event.
               doLogin(msdkLoginBean);
           }
       } else {
           LogUtil.debug("QMiLoginManager", "isLogined true=======");
           if (loginCallback != null) {
               loginCallback.onSuccess();
           }
       }
   }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    private void msdkLogin(MsdkLoginBean msdkLoginBean) {
        MgcTicketsManager.getInstance().onTicketsUpdate(msdkLoginBean);
    }

    /** Stores the bean as current and returns true if it equals the previous one. */
    private boolean updateCurrentBean(MsdkLoginBean paramMsdkLoginBean) {
        boolean result = false;
        if (currentBean == null) {
            currentBean = paramMsdkLoginBean;
        }else{
            // openId and locationId are primitives, so == compares their values, while ticket is a
            // String and needs equals.
            if ((currentBean.isValid())&&(paramMsdkLoginBean.isValid())&&(currentBean.openId == paramMsdkLoginBean.openId)&& (currentBean.ticket.equals(paramMsdkLoginBean.ticket))&&(currentBean.locationId == paramMsdkLoginBean.locationId)) {
                result = true;
            }
            if (!result) {
                currentBean = paramMsdkLoginBean;
            }
        }
        return result;
    }

    private void relogin(Context paramContext) {
        if ((currentBean == null) || (!currentBean.isValid())) {
            LogUtil.debug("QMiLoginManager", "curMsdkLoginBean is null=======");
            return;
        }
        // Clearing tickets and resetting both flags before loginInner forces it past the
        // isLoggedIn shortcut.
        MgcTicketsManager.getInstance().onLogout();
        loggedIn = false;
        connectState = -1;
        // No callback is passed here, but the listener still notifies the loginCallback field
        // saved by an earlier callback login.
        loginInner(paramContext, currentBean, null);
    }

    private void doLogin(MsdkLoginBean msdkLoginBean) {
        if ((msdkLoginBean == null) || (!msdkLoginBean.isValid())) {
            return;
        }
        SrpCoreManager.getInstance().reset();
        msdkLogin(msdkLoginBean);
    }

    public void registerConnectListener() {
        EventCenter.getInstance().addObserver(this.connectListener, "PBConnectNotify", SrpEventIds.ConnectNotify.STATE_CHANGED);
    }

    public class MsdkLoginBean
    {
        public String ticket = "";
        public long openId = -1L;
        public int locationId = -1;

        public MsdkLoginBean(String paramString, long paramLong, int paramInt)
        {
            this.ticket = paramString;
            this.openId = paramLong;
            this.locationId = paramInt;
        }

        public boolean isValid()
        {
            // An empty or null ticket, or -1 in either id, marks credentials as unset, and -1 is
            // also each id's default.
            return (!TextUtils.isEmpty(this.ticket)) && (this.openId != -1L) && (this.locationId != -1);
        }

        @Override
        public String toString()
        {
            return "MsdkLoginBean{imsdkTicket='" + this.ticket + '\'' + ", openid=" + this.openId + ", locationid=" + this.locationId + '}';
        }
    }
}

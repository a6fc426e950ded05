/*
 * Tracks whether the plugin is logged in, using login data turned into an MsdkLoginBean through
 * MsdkReflectWrapper and connection events from EventCenter. login builds a bean, and a valid bean
 * goes to msdkLogin, which resets the video connection and stores the current bean through
 * LoginInfoStore. isLogined becomes true only when a later connect event with code 0 arrives while
 * a UI callback is set. refreshLogin compares the stored bean with a fresh one and, on a change,
 * re-runs the login in a ThreadPool job after a delay, so isLogined, connectState and
 * msdkLoginBean are shared across threads.
 */
package com.tencent.qqgamemi.srp.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventObserver;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.PluginHelper;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.pb.connect.ConnectEventSource;
import com.tencent.qqgamemi.srp.proxy.PbVideoProxy;
import com.tencent.qqgamemi.srp.ui.UiManager;

@SuppressLint("InlinedApi")
public class QMiLoginManager {
	private static final String TAG = "QMiLoginManager";

	private static QMiLoginManager instance = null;

	/**
	 * Set by login; the connect listener reports success and disconnects to it, and a re-login
	 * started by refreshLogin leaves it unchanged.
	 */
	private LoginCallback mUiCallback = null;
	private volatile boolean isLogined = false;

	private volatile MsdkLoginBean msdkLoginBean = null;

	private void showTip(Context context, int resId) {
		if (context != null)
			UiManager.getInstance().showToast(context.getString(resId));
	}

	private QMiLoginManager() {
		// Registering here means connection events are observed from the first getInstance call
		// on.
		registerConnectListener();

	}

	public static QMiLoginManager getInstance() {
		if (instance == null) {
			instance = new QMiLoginManager();

		}
		return instance;

	}

	public void login(Context context, LoginCallback callback) {
		LogUtil.i(TAG, "login=======");
		mUiCallback = callback;
		msdkLoginBean = getMsdkLoginBean();
		loginInternal(context, msdkLoginBean, callback);
	}

	private void loginInternal(final Context context, MsdkLoginBean bean,
			LoginCallback callback) {
		// getMsdkLoginBean never returns null, so this re-fetch matters only when a caller passes
		// null.
		if (bean == null) {
			bean = getMsdkLoginBean();
			if (bean == null) {
				LogUtil.i(TAG, "loginInner msdkLoginBean null=======");
				return;
			}

		}

		// When already logged in, the callback is answered at once without touching the
		// connection. Otherwise a valid bean starts msdkLogin, and an invalid one only shows a
		// toast. In both of those cases the callback waits for a connect event.
		if (!isLogined) {
			if (bean.isValid()) {
				LogUtil.i(TAG, "msdkLogin=======");
				msdkLogin(bean);
			} else {
				LogUtil.i(TAG, "msdkLoginBean.validated false=======");
				showTip(context, R.string.qmi_login_text_syb);
			}
		} else {
			LogUtil.i(TAG, "isLogined true=======");
			if (callback != null)
				callback.onLoginSuccess();
		}
	}

	public boolean isLoggedIn() {
		return isLogined;
	}

	public boolean saveLoginInfo(String appid, String accesstoken, String openid) {
		if (openid == null || TextUtils.isEmpty(accesstoken)
				|| TextUtils.isEmpty(appid))
			return false;
		// Saves the msdkLoginBean field, not a bean built from the arguments, which only gate the
		// save; login sets that field to the bean it passes down before this point.
		LoginInfoStore.getInstance().save(getCurrentLoginBean());
		return true;
	}

	/**
	 * Last event code seen; it starts at -1, so any first event with another code passes the
	 * change check, and repeats of the same code are ignored.
	 */
	private int connectState = -1;
	private EventObserver connectListener = new EventObserver() {
		@Override
		public void onNotify(Event event) {
			if (event != null && connectState != event.what) {
				connectState = event.what;

				// Code 0 sets isLogined and reports success only if a callback is registered; code
				// 1 reports a disconnect without changing isLogined.
				switch (connectState) {
				case 0:
					// 连接建立
					if (mUiCallback != null) {
						isLogined = true;
						mUiCallback.onLoginSuccess();
						ReportManager.getInstance().report(PluginHelper.getContext());

					}
					break;
				case 1:
					// 连接断开
					if (mUiCallback != null)
						mUiCallback.onDisconnected();
					break;

				}

				LogUtil.i(TAG, "connectListener:" + event.what);
			}
		}
	};

	public void registerConnectListener() {
		EventCenter.getInstance().addObserver(connectListener, "PBConnectNotify",
				ConnectEventSource.SOURCE);
	}

	public QMiLoginManager.MsdkLoginBean getMsdkLoginBean() {
		MsdkLoginBean bean = new MsdkLoginBean();
		try {
			MsdkReflectWrapper.LoginInfoWrapper loginInfo = MsdkReflectWrapper.getLoginInfo();
			// When getLoginInfo returns null, the bean keeps its defaults (type -1, empty
			// strings), so isValid is false.
			if (loginInfo != null) {
				bean.openId = loginInfo.accessToken;
				bean.appId = loginInfo.appId;
				bean.accessToken = loginInfo.openId;
				bean.loginType = loginInfo.platform;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "getMsdkLoginBean is fail: " + e.getMessage());
		}

		return bean;
	}

	/**
	 * Returns true only when the stored bean and a fresh one are both valid and equal field by
	 * field; otherwise the fresh bean replaces the stored one. Example: a changed accessToken
	 * gives false and makes the new token current. If no bean is stored yet, it returns false
	 * without storing one.
	 */
	public boolean updateLoginBean() {
		boolean ret = false;
		MsdkLoginBean loginBean = getMsdkLoginBean();
		if (msdkLoginBean != null && loginBean != null) {
			// isValid runs first, so both sides have non-empty appId, openId and accessToken
			// before equals is called on them.
			ret = (msdkLoginBean.isValid() && loginBean.isValid()
					&& msdkLoginBean.loginType == loginBean.loginType
					&& msdkLoginBean.appId.equals(loginBean.appId)
					&& msdkLoginBean.openId.equals(loginBean.openId) && msdkLoginBean.accessToken
						.equals(loginBean.accessToken));
			if (!ret) {
				msdkLoginBean = loginBean;
			}

		}

		return ret;
	}

	public void refreshLogin(final Context context) {
		if (!updateLoginBean()) {
			if (msdkLoginBean == null) {
				LogUtil.i(TAG, "reNewMsdkLoginBean by null=======");
				msdkLoginBean = getMsdkLoginBean();
			}

			if (msdkLoginBean != null) {
				if (msdkLoginBean.isValid()) {
					// The job waits 1 s and fetches the bean again. If it is still valid, the job
					// clears isLogined, connectState and the stored login info, waits 300 ms, then
					// re-runs loginInternal with no callback. Resetting connectState to -1 makes
					// the next connect event count as new.
					ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
						@Override
						public Object run(ThreadPool.JobContext jc) {
							try {
								Thread.sleep(1000);
								LogUtil.i(TAG,
										"reNewMsdkLoginBean by validated=======");
								msdkLoginBean = getMsdkLoginBean();
								LogUtil.i(TAG, "refreshMsdkLogin======="
										+ msdkLoginBean.toString());

								if (msdkLoginBean.isValid()) {
									isLogined = false;
									connectState = -1;
									LoginInfoStore.getInstance().clear();
									Thread.sleep(300);
									loginInternal(context, msdkLoginBean, null);
								}
							} catch (InterruptedException e) {
								LogUtil.e("QMiLoginManager", e.getMessage());
							}
							return null;
						}

					});
				}
			} else {
				LogUtil.i(TAG, "NoRefreshMsdkLogin curMsdkLoginBeanNull ======");
			}
		} else {
			LogUtil.i(TAG, "NoRefreshMsdkLogin=======");
		}
	}

	public void msdkLogin(MsdkLoginBean bean) {
		// Only loginType 0 is excluded here; loginInternal checks isValid before it calls this.
		if (bean != null && bean.loginType != 0) {
			PbVideoProxy.getInstance().resetConnection();
			getInstance().saveLoginInfo(bean.appId, bean.accessToken,
					bean.openId);
		}
	}

	public int getLoginType() {
		// Fetches a fresh bean instead of using the stored one; -1 means no valid login.
		MsdkLoginBean bean = getMsdkLoginBean();
		if (bean != null && bean.isValid())
			return bean.loginType;

		return -1;
	}

	public MsdkLoginBean getCurrentLoginBean() {

		return msdkLoginBean;
	}

	public static class MsdkLoginBean {
		// 登陆平台 1 wechat, 2 qq
		public int loginType = -1;
		/**
		 * With these defaults, a new bean stays invalid until all three strings are filled.
		 */
		public String appId = "";
		public String accessToken = "";
		public String openId = "";

		public boolean isValid() {
			return (!TextUtils.isEmpty(appId)
					&& !TextUtils.isEmpty(accessToken) && !TextUtils
					.isEmpty(openId));
		}

		@Override
		public String toString() {
			return "msdkLoginType:" + loginType + ",msdkAppID:" + appId
					+ ",msdkOpenID:" + accessToken + ",msdkAcessToken:"
					+ (openId == null ? "null" : "***");
		}

	}

}

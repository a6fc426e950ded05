/*
 * Caches the last login info it has seen and passes ticket changes to MGCTicketsManager. setTicket
 * stores the ticket in MsdkWrapper and, when the stored value changes, calls refreshConnect.
 * autherConnect hands over the initial tickets once.
 */
package com.tencent.qqgamemi.login;

import com.tencent.component.utils.log.LogUtil;

public class GRLoginManager {
	private  String TAG = "GRLoginManager";

	private static GRLoginManager instance;
	private MsdkWrapper.LoginInfoWrapper loginInfo = null;

	private boolean isSetTicket = false;

	public static GRLoginManager getInstance() {
		if (instance == null) {
			instance = new GRLoginManager();
		}
		return instance;
	}

	/**
	 * 刷新ticket，检测是否有变化，如有变化，则刷新
	 */
	public void setTicket(String imsdkTicket, long userId, int locationId) {
		boolean isUpdate = MsdkWrapper.setLoginInfoNormal(imsdkTicket, userId, locationId);
		if (isUpdate) {
			//刷新tiket
			refreshConnect();
		}
	}

	public void clearTicket() {
		MsdkWrapper.setLoginInfoNormal(null, -1, -1);
	}

	public MsdkWrapper.LoginInfoWrapper getTicket() {
		MsdkWrapper.LoginInfoWrapper login = this.loginInfo;
		// The cached info is preferred, with MsdkWrapper's stored login as the fallback, so
		// hasTicket checks only for non-null and not for validity.
		if (login == null) {
			login = MsdkWrapper.getLoginInfo();
		}
		return login;
	}

	public boolean hasTicket() {
		return getTicket() != null;
	}

	/**
	 * 查看是否是同一个登录请求
	 */
	private boolean isSameTicket() {
		boolean ret = false;
		MsdkWrapper.LoginInfoWrapper newLogin = MsdkWrapper.getLoginInfo();
		if (loginInfo != null && newLogin != null) {
			ret = false;
			// Logins count as the same only when both are validated and the openid, ticket and
			// location match; otherwise the new info replaces the cache, so the next check
			// compares against it.
			if (loginInfo.validated() && newLogin.validated()
					&& (loginInfo.openid == newLogin.openid) &&
					(loginInfo.imsdkTicket.equals(newLogin.imsdkTicket)) &&
					loginInfo.locationid == newLogin.locationid
					) {
				ret = true;
			}

			if (!ret) {
				loginInfo = newLogin;
			}
		} else {
			LogUtil.e(TAG, "loginInfo is unValidated!!!");
		}
		return ret;
	}

	public void autherConnect() {
		// The flag is set only once a non-null login is found, so calls made before any ticket is
		// stored are retried on the next call.
		if (isSetTicket) {
			return;
		}
		LogUtil.i(TAG, "ConnectionManager autherConnect is called!");
		loginInfo = MsdkWrapper.getLoginInfo();
		if (loginInfo != null) {
			MGCTicketsManager.getInstance().onMSDKTicketsUpdates(loginInfo);
			isSetTicket = true;
		}
	}

	public void refreshConnect() {
		// isSameTicket must run first because it updates loginInfo, which is then sent.
		if (isSameTicket() == false && loginInfo != null) {
			//去执行login
			LogUtil.i(TAG, "ConnectionManager refreshConnect is called!");
			MGCTicketsManager.getInstance().onMSDKLogin(loginInfo);
		}
	}

}

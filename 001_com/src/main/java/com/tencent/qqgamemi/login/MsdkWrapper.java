/*
 * Holds a single normal login record in a static field. setLoginInfoNormal builds a new record
 * from its arguments and stores it when none exists yet or when its toString form differs. It
 * returns true only in the second case. getLoginInfo returns the stored record, or null before the
 * first set.
 */
package com.tencent.qqgamemi.login;

import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;

public class MsdkWrapper {
	private static String TAG = "MsdkWrapper";

	/**
	 * 普通登陆态
	 */
	private static LoginInfoWrapper normalLoginInfo;

	public static LoginInfoWrapper getLoginInfo() {
		LoginInfoWrapper loginInfo = getLoginInfoNormal();
		if (loginInfo != null) {
			if (loginInfo.validated()) {

			}
		}
		return loginInfo;
	}


	/**
	 * 获得sdk的普通登陆态；
	 */
	public static LoginInfoWrapper getLoginInfoNormal() {
		if (normalLoginInfo != null) {
			LogUtil.i(TAG, "getLoginInfoNormal: openid=" + normalLoginInfo.openid + ", locationid=" + normalLoginInfo.locationid);
		}
		return normalLoginInfo;
	}

	/**
	 * 设置更新登录态
	 */
	public static boolean setLoginInfoNormal(String imsdkTicket, long userId, int locationId) {
		boolean isUpdate = false;
		LoginInfoWrapper login = new LoginInfoWrapper();
		login.imsdkTicket = imsdkTicket;
		login.openid = userId;
		login.locationid = locationId;
		if (normalLoginInfo == null) {
			normalLoginInfo = login;
		} else {
			// The first record ever stored returns false, so GRLoginManager.setTicket does not
			// refresh on it.
			if (!normalLoginInfo.toString().equals(login.toString())) {
				isUpdate = true;
				normalLoginInfo = login;
			}
		}
		LogUtil.i(TAG, "setLoginInfoNormal: openid=" + normalLoginInfo.openid + ", locationid=" + normalLoginInfo.locationid);
		return isUpdate;
	}

	public static class LoginInfoWrapper {
		public String imsdkTicket = "";
		public long openid = -1;
		public int locationid = -1;

		public LoginInfoWrapper() {
		}

		public boolean validated() {
			// An empty or null ticket, or either id left at -1, makes the record invalid.
			if (!TextUtils.isEmpty(imsdkTicket) && openid != -1 && locationid != -1) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			// setLoginInfoNormal detects changes through this string, so every field must appear
			// in it.
			return "MsdkLoginBean{" +
					"imsdkTicket='" + imsdkTicket + '\'' +
					", openid=" + openid +
					", locationid=" + locationid +
					'}';
		}
	}
}

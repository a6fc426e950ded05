/*
 * Holds one process-wide login record in a static field and hands it out as it is. setLoginInfo
 * replaces it and reports whether its content changed. LoginInfo carries a ticket, openId and
 * locationId, where an empty ticket or -1 marks a missing value.
 */
package com.tencent.qqgamemi.core;

import android.text.TextUtils;

import com.tencent.component.utils.log.Logger;

public class MsdkWrapper {
	static private String tag = "MsdkWrapper";

	private static LoginInfo loginInfo = null;
	
	public static class LoginInfo {
		public String ticket = "";
		public long openId = -1;
		public int locationId = -1;
		
		public boolean isValid() {
			// For example, openId 5 with locationId -1 is invalid even when the ticket is set.
			if (TextUtils.isEmpty(ticket) || (openId == -1) || (locationId == -1)) {
				return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("MsdkLoginBean{");
			builder.append("imsdkTicket='");
			builder.append(ticket);
			builder.append('\'');
			builder.append(", openid=");
			builder.append(openId);
			builder.append(", locationid=");
			builder.append(locationId);
			builder.append('}');
			return builder.toString();
		}

		/**
		 * 用于日志输出, 不包含票据内容
		 */
		public String toLogString() {
			StringBuilder builder = new StringBuilder();
			builder.append("MsdkLoginBean{");
			builder.append("imsdkTicket='");
			builder.append(TextUtils.isEmpty(ticket) ? "" : "***");
			builder.append('\'');
			builder.append(", openid=");
			builder.append(openId);
			builder.append(", locationid=");
			builder.append(locationId);
			builder.append('}');
			return builder.toString();
		}

	}

	/**
	 * 获取登录信息, 无效的登录信息同样返回
	 */
	public static LoginInfo getValidLoginInfo() {
		LoginInfo loginInfo = getNormalLoginInfo();
		if (loginInfo != null && loginInfo.isValid()) {	
		}
		return loginInfo;
	}

	/**
	 * 获取普通的登录信息
	 */
	public static LoginInfo getNormalLoginInfo() {

		if (loginInfo != null) {
			// Each read is logged, with the ticket masked.
			Logger.info(tag, "getLoginInfoNormal:" + loginInfo.toLogString());
		}

		return loginInfo;
	}

	/**
	 * 设置普通的登录信息
	 */
	public static boolean setLoginInfo(String ticket, long openid, int openidType) {
		LoginInfo newInfo = new LoginInfo();
		newInfo.ticket = ticket;
		newInfo.openId = openid;
		newInfo.locationId = openidType;
		boolean changed = false;

		// Content is compared through toString, so any difference in ticket, openId or locationId
		// counts as a change. Stored ("a", 1, 2) and new ("a", 1, 3) differ, so the new record
		// replaces the old one. Equal content keeps the old object.
		if (loginInfo  == null) {
			loginInfo = newInfo;
		}else {
			String loginInfoString = loginInfo.toString();
			if (loginInfoString != null && !loginInfoString.equals(newInfo.toString())) {
				loginInfo = newInfo;
				changed = true;
			}
		}
		if (changed || newInfo != null) {		
			Logger.info(tag, "setLoginInfoNormal:" + loginInfo.toLogString());
		}
		// True only when a record already existed and was replaced; storing into an empty slot
		// returns false.
		return changed;
	}

}

/*
 * Keeps a cached copy of MsdkWrapper's login info and turns changes into events on
 * MgcTicketManager. connectAuth sends a tickets-updated event once info first appears.
 * updateLoginInfo and refreshConnect send a login event when the stored info differs from the
 * cache.
 */
package com.tencent.qqgamemi.core;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.core.MsdkWrapper.LoginInfo;

public class LoginManager {

	private static LoginManager instance = null;

	private String tag = "GRLoginManager";

	private LoginInfo loginInfo = null;

	private boolean authConnected = false;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}

		return instance;
	}
	
	public void updateLoginInfo(String ticket, long openid, int openidType) {
		if (MsdkWrapper.setLoginInfo(ticket, openid, openidType)) {
			refreshConnect();
		}
	}

	public LoginInfo getLoginInfo() {
		return loginInfo == null ? MsdkWrapper.getValidLoginInfo() : loginInfo;
	}

	public boolean hasLoginInfo() {
		return getLoginInfo() != null;
	}

	/**
	 * True only when both copies exist, are valid and agree on openId, ticket and locationId. If
	 * both exist but differ, the cache is replaced. If either is null, nothing is cached and the
	 * result is false.
	 */
	private boolean isLoginInfoUnchanged() {
		boolean bRet = false;

		LoginInfo loginIfno = MsdkWrapper.getValidLoginInfo();

		if (loginInfo != null && loginIfno != null) {
			if (loginInfo.isValid() && loginIfno.isValid() && loginInfo.openId == loginIfno.openId && loginInfo.ticket.equals(loginIfno.ticket)
					&& loginInfo.locationId == loginIfno.locationId) {
				bRet = true;
			}

			if (!bRet) {
				loginInfo = loginIfno;
			}
		} else {
			Logger.error(tag, "loginInfo is unValidated!!!");
		}

		return bRet;
	}

	public void connectAuth() {
		// authConnected is set only once info is found, so earlier calls retry.
		if (authConnected == false) {
			Logger.info(tag, "ConnectionManager autherConnect is called!");

			loginInfo = MsdkWrapper.getValidLoginInfo();
			if (loginInfo != null) {
				MgcTicketManager.getInstance().onTicketsUpdated(loginInfo);
				authConnected = true;
			}
		}
	}

	public void refreshConnect() {
		if (!isLoginInfoUnchanged()) {
			// With an empty cache nothing is sent, and connectAuth has to fill the cache first.
			if (loginInfo != null) {
				Logger.info(tag, "ConnectionManager refreshConnect is called!");
				MgcTicketManager.getInstance().onLogin(loginInfo);
			}
		}
	}

}

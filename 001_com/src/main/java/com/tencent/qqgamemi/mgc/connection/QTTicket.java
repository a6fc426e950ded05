/*
 * Holds the QT login ticket in package-private fields that only this package can fill, with
 * getters and a completeness check.
 */
package com.tencent.qqgamemi.mgc.connection;

import android.text.TextUtils;

public class QTTicket {

	String uuid;
	String qtAccessToken;
	long qtTokenExpireSec;
	byte[] qtToken;
	String qtOpenid;
	byte[] qtKey;

	public String getUuid() {
		return uuid;
	}

	public String getQtOpenid() {
		return qtOpenid;
	}

	public byte[] getQtToken() {
		return qtToken;
	}

	public String getQtAccessToken() {
		return qtAccessToken;
	}

	public long getQtTokenExpireSec() {
		return qtTokenExpireSec;
	}

	public byte[] getQtKey() {
		return qtKey;
	}

	/**
	 * Shows the access token only as its hash code and leaves out the token and key bytes.
	 */
	@Override
	public String toString() {
		return "QTTicket{" +
				"uuid=" + uuid +
				", qtOpenid=" + qtOpenid +
				", qtAccessToken.hash=" + (qtAccessToken == null ? null : qtAccessToken.hashCode()) +
				", qtTokenExpireSec=" + qtTokenExpireSec +
				'}';
	}

	/**
	 * Expiry is not checked, so a ticket past its expiry still counts as complete.
	 */
	public boolean isComplete() {
		if (TextUtils.isEmpty(uuid)) {
			return false;
		}

		if (TextUtils.isEmpty(qtOpenid)) {
			return false;
		}

		if (qtToken == null) {
			return false;
		}

		if (TextUtils.isEmpty(qtAccessToken)) {
			return false;
		}

		if (qtKey == null) {
			return false;
		}

		return true;
	}
}

/*
 * Lists the two third-party account types for delegated SSO login, each with a numeric code.
 */
package com.tencent.qqgamemi.mgc.connection;

/**
 * SSO委托授权时，第三方类型
 */
public enum SSOAuthType {

	QQ	(1),
	WX	(2);

	private int code;

	private SSOAuthType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Unknown codes give null, not an exception.
	 */
	public static SSOAuthType fromCode(int code) {
		switch (code) {
			case 1:
				return QQ;
			case 2:
				return WX;
			default:
				return null;
		}
	}

}

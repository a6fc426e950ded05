/*
 * Protocol enum of four constants numbered 1 to 4 in declaration order; PicUploadReq.account_type
 * holds one of them.
 */
package taltavex;

import com.squareup.wire.ProtoEnum;

public enum AccountType
	implements ProtoEnum
{

	QQ_LOGIN_TYPE_KERBEROS(1),
	QQ_LOGIN_TYPE_OAUTH(2),
	WECHAT_LOGIN_TYPE_OAUTH(3),
	QT_LOGIN_ST_OAUTH(4);
	private final int value;

	private AccountType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

/*
 * Protocol enum of seven negative codes from -100 down to -700 in steps of 100. getValue() yields
 * the number encoded on the wire.
 */
package taltavex;

import com.squareup.wire.ProtoEnum;

public enum PicUploadErrCode
	implements ProtoEnum
{

	QQ_LOGIN_KERBEROSE_CHECK_FAIL(-100),
	QQ_LOGIN_OAUTH_CHECK_FAIL(-200),
	WECHAT_LOGIN_OAUTH_CHECK_FAIL(-300),
	NO_LOGIN_MSG(-400),
	PIC_MD5_CHECK_FAIL(-500),
	PIC_UPLOAD_FAIL(-600),
	QT_LOGIN_ST_CHECK_FAIL(-700);
	private final int value;

	private PicUploadErrCode(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

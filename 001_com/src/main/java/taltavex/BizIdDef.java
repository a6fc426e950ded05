/*
 * Single-constant protocol enum with value 1, which is also PicUploadReq's default biz_id.
 */
package taltavex;

import com.squareup.wire.ProtoEnum;

public enum BizIdDef
	implements ProtoEnum
{

	BIZID_SYRECORD_SMOBA(1);
	private final int value;

	private BizIdDef(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

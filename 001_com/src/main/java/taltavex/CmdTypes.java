/*
 * Single-constant protocol enum whose getValue() returns 1130 for CMD_PIC_UPLOAD_SVR.
 */
package taltavex;

import com.squareup.wire.ProtoEnum;

public enum CmdTypes
	implements ProtoEnum
{

	CMD_PIC_UPLOAD_SVR(1130);
	private final int value;

	private CmdTypes(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

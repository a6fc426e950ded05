/*
 * Single-constant protocol enum; getValue() supplies 791 as the number encoded for CMD_TICKETSVR.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.ProtoEnum;

public enum ServiceCmd
	implements ProtoEnum
{

	CMD_TICKETSVR(791);
	private final int value;

	private ServiceCmd(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

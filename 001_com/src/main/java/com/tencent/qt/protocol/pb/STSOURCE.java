/*
 * Protocol enum with two constants, ST_QT and ST_CROSS, whose wire numbers are 1 and 2.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.ProtoEnum;

public enum STSOURCE
	implements ProtoEnum
{

	ST_QT(1),
	ST_CROSS(2);
	private final int value;

	private STSOURCE(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

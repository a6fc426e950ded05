/*
 * Lists four authentication kinds as a Wire protobuf enum, each exposing its wire number 1 to 4
 * through getValue.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.ProtoEnum;

public enum AuthenType implements ProtoEnum {
	AuthenType_QQ(1),
	AuthenType_WeChat(2),
	AuthenType_PtLogin(3),
	AuthenType_Tourist(4);

	private final int value;

	private AuthenType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

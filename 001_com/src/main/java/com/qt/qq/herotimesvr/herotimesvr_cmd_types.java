/*
 * Single-constant protobuf enum; getValue returns the code each constant was declared with, as
 * ProtoEnum requires.
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.ProtoEnum;

public enum herotimesvr_cmd_types implements ProtoEnum {
    CMD_HEROTIMESVR(1051);

    private final int value;

    herotimesvr_cmd_types(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

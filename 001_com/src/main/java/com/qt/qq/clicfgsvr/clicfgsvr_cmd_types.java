/*
 * Wire protobuf enum with one command code, 13361, which getValue returns for serialization.
 */
package com.qt.qq.clicfgsvr;

import com.squareup.wire.ProtoEnum;

public enum clicfgsvr_cmd_types implements ProtoEnum {
    CMD_CLICFGSVR(13361); // 0x3431

    private final int value;

    private clicfgsvr_cmd_types(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

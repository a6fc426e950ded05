/*
 * Wire protobuf enum with a single command code, 1124, which getValue returns for serialization.
 */
package com.qt.qq.SYRecordConf;

import com.squareup.wire.ProtoEnum;

public enum syrecordconf_cmd_types implements ProtoEnum {
    CMD_SYRECORDCONF(1124); // 0x464

    private final int value;

    private syrecordconf_cmd_types(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

package com.qt.qq.SYRecordConf;

import com.squareup.wire.ProtoEnum;

/**
 * Subcommands of the record config server (CMD_SYRECORDCONF). Only the number is encoded.
 */
public enum syrecordconf_subcmd_types implements ProtoEnum {

    SUBCMD_GET_SDK_FEATURE(2);

    private final int value;

    syrecordconf_subcmd_types(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

/*
 * Wire protobuf enum of nine sub-command codes, numbered 1 through 9 in declaration order.
 */
package com.qt.qq.clicfgsvr;

import com.squareup.wire.ProtoEnum;

public enum clicfgsvr_subcmd_types implements ProtoEnum {
    SUBCMD_GET_GLOBAL_CONFIG(1),
    SUBCMD_GET_CONFIG_BY_OPENAPPID(2),
    SUBCMD_SERVER_SET_CONFIG(3),
    SUBCMD_SERVER_GET_CONFIG(4),
    SUBCMD_SERVER_DEL_CONFIG(5),
    SUBCMD_SERVER_INNER_SYNC_CONFIG(6),
    SUBCMD_SERVER_RECV_SYNC_CONFIG(7),
    SUBCMD_GET_CONF_FILE_BY_NAME(8),
    SUBCMD_SNG_VIDEO_GET_CONFIG_BY_ROOMID(9);

    private final int value;

    private clicfgsvr_subcmd_types(int value) {
        this.value = value;
    }

    /**
     * Returns the protocol number, which is one more than ordinal(); SUBCMD_GET_GLOBAL_CONFIG has
     * ordinal 0 but value 1.
     */
    public int getValue() {
        return this.value;
    }
}

package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.ProtoEnum;

/**
 * Command of the service proxy. Only the number is encoded.
 */
public enum serviceproxy_cmd_types implements ProtoEnum {

    CMD_SERVICEPROXY(1100);

    private final int value;

    serviceproxy_cmd_types(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

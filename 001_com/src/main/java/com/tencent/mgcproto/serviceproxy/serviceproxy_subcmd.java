package com.tencent.mgcproto.serviceproxy;

import com.squareup.wire.ProtoEnum;

/**
 * Subcommands of the service proxy. Only the number is encoded.
 */
public enum serviceproxy_subcmd implements ProtoEnum {

    SUBCMD_SERVICEPROXY_QTLOGIN(1),
    SUBCMD_SERVICEPROXY_QTLOGOUT(2),
    SUBCMD_SERVICEPROXY_HELLO(3);

    private final int value;

    serviceproxy_subcmd(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

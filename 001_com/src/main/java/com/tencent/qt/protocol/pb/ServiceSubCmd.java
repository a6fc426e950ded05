/*
 * Lists the ticket server's subcommands, and getValue returns each constant's number, which is the
 * enum's value on the wire.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.ProtoEnum;

/**
 * Subcommands of the ticket server (ServiceCmd.CMD_TICKETSVR).
 */
public enum ServiceSubCmd implements ProtoEnum {

    SUBCMD_GET_TOKEN_BY_IMSDK_TICKET(1),
    SUBCMD_AUTH_TOKEN_WITH_OPENID(2);

    private final int value;

    ServiceSubCmd(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

/*
 * Subcommand numbers of the video share server; each constant is sent as its number, here 1 for
 * SUBCMD_WX_SHARE.
 */
package com.qq.tgp.videosharesvr;

import com.squareup.wire.ProtoEnum;

/**
 * Subcommands of the video share server.
 */
public enum videosharesvr_subcmd_types implements ProtoEnum {

    SUBCMD_WX_SHARE(1);

    private final int value;

    videosharesvr_subcmd_types(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

package com.qq.tgp.videosharesvr;

import com.squareup.wire.ProtoEnum;

/**
 * Command of the video share server. Only the number is encoded.
 */
public enum videosharesvr_cmd_types implements ProtoEnum {

    CMD_VIDEO_SHARE(1131);

    private final int value;

    videosharesvr_cmd_types(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

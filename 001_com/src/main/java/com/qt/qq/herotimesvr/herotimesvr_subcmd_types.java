/*
 * Protobuf enum of six subcommand codes; getValue returns each constant's declared number, and the
 * numbers are not contiguous, so they cannot be derived from ordinal().
 */
package com.qt.qq.herotimesvr;

import com.squareup.wire.ProtoEnum;

public enum herotimesvr_subcmd_types implements ProtoEnum {
    SUBCMD_GET_VIDEOTIMELINE(1),
    SUBCMD_SET_VIDEOTIMELINE(3),
    SUBCMD_APPLY_UPLOAD_VIDEO(6),
    SUBCMD_APPLY_DOWNLOAD_VIDEO(8),
    SUBCMD_DEL_VIDEOTIMELINE(9),
    SUBCMD_GET_VIDEOSINFO(12);

    private final int value;

    herotimesvr_subcmd_types(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

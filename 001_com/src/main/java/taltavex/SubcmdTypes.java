/*
 * Protobuf enum of sub-command numbers: getValue returns 1 for picture upload and 5 for
 * short-video share.
 */
package taltavex;

import com.squareup.wire.ProtoEnum;

public enum SubcmdTypes implements ProtoEnum {
    SUBCMD_PIC_UPLOAD(1),
    SUBCMD_SHORT_VIDEO_SHARE(5);

    private final int value;

    private SubcmdTypes(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}

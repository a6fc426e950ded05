/*
 * Holds one global recording mode in a static field. Each set() records whether the new mode
 * equals the previous one.
 */
package com.tencent.qqgamemi.srp.media.record.config;

/**
 * 视频录制模式总开关
 * */
public enum RecordMode {
    NULL(-1), Moment(0), Manual(1), Judgement(2);
    private int mode;
    /**
     * Public and writable directly, but a direct write skips the repeat flag kept by set().
     */
    public static RecordMode curMode = NULL;
    private static boolean isRepeatSetRecordMode = false;

    private RecordMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** 当前开关是否重复设置 */
    public static boolean isRepeatSet() {
        return isRepeatSetRecordMode;
    }

    public static boolean isCurMode(RecordMode curMode) {
        return RecordMode.curMode == curMode;
    }

    /** 设置全局开关 */
    public static void set(RecordMode curMode) {
        // Compared before the assignment: set(Manual) twice in a row leaves the flag true after
        // the second call.
        isRepeatSetRecordMode = RecordMode.curMode == curMode;
        RecordMode.curMode = curMode;
    }

    public static void setNull() {
        set(NULL);
    }

    /**
     * Clears the mode only when the given mode is the current one, so clearing Manual leaves an
     * active Moment mode untouched.
     */
    public static void setNull(RecordMode curMode) {
        if (isCurMode(curMode)) {
            setNull();
        }
    }

}

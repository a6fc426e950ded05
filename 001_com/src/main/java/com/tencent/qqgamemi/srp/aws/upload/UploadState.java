package com.tencent.qqgamemi.srp.aws.upload;

/**
 * State of an upload; getValue is the number stored in UploaderTask.uploadState.
 */
public enum UploadState {
    NULL(0), UPOADING(1), PAUSE(2), RESUME(3), CANCEL(4), SUCCESS(5), FAIL(6);

    private final int value;

    UploadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The state stored as value; an unknown value gives NULL.
     */
    public static UploadState fromInt(int value) {
        for (UploadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return NULL;
    }
}

/*
 * Records whether decoding succeeded and, on failure, its cause. setSucceed clears any earlier
 * error.
 */
package com.tencent.component.image;

/**
 * How decoding a cached image file ended, for ImageLoader.ReportHandler.
 */
public class Result {

    /**
     * False with a null error until a setter runs.
     */
    private boolean mSucceed;

    private Throwable mError;

    void setSucceed() {
        mSucceed = true;
        mError = null;
    }

    void setFailed(Throwable error) {
        mSucceed = false;
        mError = error;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public Throwable getError() {
        return mError;
    }
}

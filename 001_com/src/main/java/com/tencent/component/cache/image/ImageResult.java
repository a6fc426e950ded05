/*
 * Mutable holder pairing a decoded Image with a Throwable; neither setter clears the other, so
 * both may be set.
 */
package com.tencent.component.cache.image;

import com.tencent.component.image.image.Image;

public class ImageResult {

    private Image mImage;

    private Throwable mException;

    public void setResult(Image value) {
        mImage = value;
    }

    public Image getResult() {
        return mImage;
    }

    public void setException(Throwable throwable) {
        mException = throwable;
    }

    public Throwable getException() {
        return mException;
    }
}

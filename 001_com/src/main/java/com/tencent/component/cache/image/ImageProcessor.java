/*
 * Base for post-decoding bitmap transformations: subclasses supply id and process, and doProcess
 * wraps process to handle null input, a null or unchanged result, and optional recycling of the
 * input.
 */
package com.tencent.component.cache.image;

import android.graphics.Bitmap;

/**
 * 用于对解码后的图片进行二次处理
 * 
 */
public abstract class ImageProcessor {

    /**
     * 返回该处理器的唯一ID
     */
    public abstract String id();

    /**
     * 对原始图片进行加工
     */
    public abstract Bitmap process(Bitmap in);

    final Bitmap doProcess(Bitmap in, boolean recycle) {
        if (in == null) {
            return null;
        }
        Bitmap result = process(in);
        // A null or identical result keeps the input and never recycles it.
        if (result == null || result == in) {
            return in;
        }
        if (recycle && !in.isRecycled()) {
            in.recycle();
        }
        return result;
    }
}

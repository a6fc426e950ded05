package com.tencent.component.imageloader.job;

import android.graphics.Bitmap;

import com.tencent.component.cache.image.ImageCacheKey;

/**
 * Loads a local GIF that is not to be kept in the disk cache. It shows as a still picture of its
 * first frame, decoded like any bitmap file.
 */
public class GifLoadJob extends BitmapLoadJob {

    public GifLoadJob(ImageCacheKey key, Callback callback, Bitmap.Config config) {
        super(key, callback, config);
    }
}

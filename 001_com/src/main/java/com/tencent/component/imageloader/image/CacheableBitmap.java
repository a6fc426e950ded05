package com.tencent.component.imageloader.image;

import android.graphics.drawable.Drawable;

import com.tencent.component.cache.image.ImageCacheKey;

/**
 * A decoded image as the image cache keeps it: its byte size counts against the cache budget, and
 * each display gets a drawable of its own over the shared pixels.
 */
public abstract class CacheableBitmap {

    public abstract boolean isRecycled();

    /** Bytes of pixel memory the image holds. */
    public abstract int size();

    /** Whether ImageTracker may recycle its pixels once the image is unreachable. */
    public boolean isTrackable() {
        return true;
    }

    public abstract Drawable toDrawable(ImageCacheKey key);
}

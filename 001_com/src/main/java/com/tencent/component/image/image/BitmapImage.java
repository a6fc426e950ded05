package com.tencent.component.image.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.ui.widget.drawable.CachedBitmapDrawable;

/**
 * A still bitmap. getSize starts at the bitmap's size; a transform may set it back to the size of
 * the picture it came from.
 */
public class BitmapImage extends Image {

    public static final class Size {
        public int width;
        public int height;
    }

    private final Bitmap mBitmap;
    private final Size mSize = new Size();

    public BitmapImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mSize.width = bitmap.getWidth();
        mSize.height = bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Size getSize() {
        return mSize;
    }

    @Override
    public boolean isRecycled() {
        return mBitmap.isRecycled();
    }

    @Override
    public int size() {
        return mBitmap.getRowBytes() * mBitmap.getHeight();
    }

    @Override
    public Drawable toDrawable(ImageCacheKey key) {
        return new CachedBitmapDrawable(this, key == null ? -1 : key.width, key == null ? -1 : key.height);
    }
}

/*
 * An ImageView that hands all of its asynchronous-image API to one AsyncImageableImpl built with
 * this view. Each override forwards the call unchanged, so the loading and status behaviour lives
 * in the impl.
 */
package com.tencent.component.ui.widget.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An image view that loads its picture from a url or local path through ImageLoader, off the UI
 * thread, with default and fail images (see AsyncImageable).
 */
public class AsyncImageView extends ExtendImageView implements AsyncImageable {

    /**
     * Field initialisers run after the superclass constructor, so mImpl is still null while
     * ExtendImageView and ImageView are being built.
     */
    private final AsyncImageableImpl mImpl = new AsyncImageableImpl(this, this);

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getAsyncImageUrl() {
        return mImpl.getAsyncImageUrl();
    }

    @Override
    public void setAsyncImageUrl(String url) {
        mImpl.setAsyncImageUrl(url);
    }

    @Override
    public void setAsyncDefaultImage(int imageId) {
        mImpl.setAsyncDefaultImage(imageId);
    }

    @Override
    public void setAsyncDefaultImage(Drawable defDrawable) {
        mImpl.setAsyncDefaultImage(defDrawable);
    }

    @Override
    public void setAsyncFailImage(int imageId) {
        mImpl.setAsyncFailImage(imageId);
    }

    @Override
    public void setAsyncFailImage(Drawable defDrawable) {
        mImpl.setAsyncFailImage(defDrawable);
    }

    @Override
    public void setAsyncImageListener(AsyncImageListener l) {
        mImpl.setAsyncImageListener(l);
    }

    @Override
    public AsyncExtendOptions getAsyncOptions() {
        return mImpl.getAsyncOptions();
    }

    /**
     * Reports the impl's current load status.
     */
    public int getImageStatus() {
        return mImpl.getImageStatus();
    }
}

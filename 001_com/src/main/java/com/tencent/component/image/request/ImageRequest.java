/*
 * Base class for image-loading jobs run on the thread pool. It holds the entry to load, the
 * callback that supplies held images, blob cache access and pooled buffers, and a preferred bitmap
 * config. Subclasses read these through final getters inside run.
 */
package com.tencent.component.image.request;

import android.graphics.Bitmap;

import com.tencent.component.cache.common.BytesBufferPool;
import com.tencent.component.cache.image.ImageEntry;
import com.tencent.component.cache.image.ImageResult;
import com.tencent.component.image.image.Image;
import com.tencent.component.utils.AssertUtil;
import com.tencent.component.utils.thread.ThreadPool;

public abstract class ImageRequest implements ThreadPool.Job<ImageResult>
{
    /**
     * Subclasses call obtainBytesBuffer before a blob lookup and recycleBytesBuffer in a finally
     * block afterwards.
     */
    public interface Callback
    {
        Image getExistedImage(ImageEntry entry);

        boolean getBlobCache(ImageEntry entry, BytesBufferPool.BytesBuffer buffer);

        void putBlobCache(ImageEntry entry, byte[] data);

        BytesBufferPool.BytesBuffer obtainBytesBuffer();

        void recycleBytesBuffer(BytesBufferPool.BytesBuffer buffer);
    }

    private final ImageEntry mEntry;

    private final Callback mCallback;

    private final Bitmap.Config mPreferredConfig;

    public ImageRequest(ImageEntry imageEntry, Callback callback, Bitmap.Config preferredConfig)
    {
        // Entry and callback must be non-null; the preferred config may be null, which is what
        // VideoThumbnailRequest passes.
        AssertUtil.assertTrue(imageEntry != null && callback != null);

        mEntry = imageEntry;
        mCallback = callback;
        mPreferredConfig = preferredConfig;
    }

    protected final ImageEntry getImageEntry()
    {
        return mEntry;
    }

    protected final Callback getCallback()
    {
        return mCallback;
    }

    protected final Bitmap.Config getPreferredConfig()
    {
        return mPreferredConfig;
    }
}

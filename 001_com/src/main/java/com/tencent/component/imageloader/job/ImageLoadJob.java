package com.tencent.component.imageloader.job;

import com.tencent.component.cache.common.BufferPool;
import com.tencent.component.cache.common.BytesBufferPool;
import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.cache.image.ImageEntry;
import com.tencent.component.cache.image.ImageLoadResult;
import com.tencent.component.cache.image.ImageResult;
import com.tencent.component.image.image.Image;
import com.tencent.component.image.request.ImageRequest;
import com.tencent.component.imageloader.image.CacheableBitmap;
import com.tencent.component.utils.thread.ThreadPool;

/**
 * Loads the image of one cache key; the image cache hands in its memory cache, disk cache and
 * buffers through Callback. Runs on the thread pool or, through call, on the caller's thread.
 * Local files are decoded by the image requests (component.image.request), which see the same
 * caches through requestCallback.
 */
public abstract class ImageLoadJob implements ThreadPool.Job<ImageLoadResult> {

    public interface Callback {
        CacheableBitmap getFromMemory(ImageCacheKey key);

        boolean readFromDiskCache(ImageCacheKey key, BufferPool.Entry buffer);

        void writeToDiskCache(ImageCacheKey key, byte[] data);

        BufferPool.Entry acquireBuffer();

        void releaseBuffer(BufferPool.Entry buffer);
    }

    protected final ImageCacheKey key;

    protected final Callback callback;

    protected ImageLoadJob(ImageCacheKey key, Callback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final ImageLoadResult run(ThreadPool.JobContext jc) {
        return call(jc);
    }

    /**
     * Never throws: a failure, an OutOfMemoryError included, is the result's error.
     */
    public final ImageLoadResult call(ThreadPool.JobContext jc) {
        ImageLoadResult result = new ImageLoadResult();
        if (jc.isCancelled()) {
            return result;
        }
        CacheableBitmap existing = callback.getFromMemory(key);
        if (existing != null && !existing.isRecycled()) {
            result.setImage(existing);
            return result;
        }
        try {
            load(jc, result);
        } catch (Throwable t) {
            result.setError(t);
        }
        return result;
    }

    /** Puts the image, or the error, into result; nothing when the job was cancelled. */
    protected abstract void load(ThreadPool.JobContext jc, ImageLoadResult result) throws Exception;

    /** The request's view of this job's key: no clip, no processor (the cache transforms). */
    protected final ImageEntry entry() {
        return new ImageEntry(key.source, key.sampleSize, false, key.config, null);
    }

    protected final ImageRequest.Callback requestCallback() {
        return new RequestCallback();
    }

    protected static void copy(ImageResult from, ImageLoadResult to) {
        to.setImage(from.getResult());
        to.setError(from.getException());
    }

    /** One request's access to the caches, under this job's key. Used by one thread at a time. */
    private final class RequestCallback implements ImageRequest.Callback {
        private BufferPool.Entry mEntry;

        @Override
        public Image getExistedImage(ImageEntry entry) {
            CacheableBitmap cached = callback.getFromMemory(key);
            return cached instanceof Image ? (Image) cached : null;
        }

        @Override
        public boolean getBlobCache(ImageEntry entry, BytesBufferPool.BytesBuffer buffer) {
            mEntry.data = buffer.data;
            boolean hit = callback.readFromDiskCache(key, mEntry);
            buffer.data = mEntry.data;
            buffer.offset = mEntry.offset;
            buffer.length = mEntry.length;
            return hit;
        }

        @Override
        public void putBlobCache(ImageEntry entry, byte[] data) {
            callback.writeToDiskCache(key, data);
        }

        @Override
        public BytesBufferPool.BytesBuffer obtainBytesBuffer() {
            mEntry = callback.acquireBuffer();
            return new BytesBufferPool.BytesBuffer(mEntry.data);
        }

        @Override
        public void recycleBytesBuffer(BytesBufferPool.BytesBuffer buffer) {
            callback.releaseBuffer(mEntry);
            mEntry = null;
        }
    }
}

package com.tencent.component.imageloader.job;

import com.tencent.component.cache.common.BufferPool;
import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.cache.image.ImageLoadResult;
import com.tencent.component.imageloader.image.CacheableBitmap;
import com.tencent.component.utils.thread.ThreadPool;

/**
 * Loads the image of one cache key; the image cache hands in its memory cache, disk cache and
 * buffers through Callback. Runs on the thread pool or, through call, on the caller's thread.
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
            CacheableBitmap image = load(jc);
            if (image == null && !jc.isCancelled()) {
                result.setError(new com.tencent.component.cache.image.ImageDecodeException(
                        "fail to decode " + key.source));
            }
            result.setImage(image);
        } catch (Throwable t) {
            result.setError(t);
        }
        return result;
    }

    /** The image, or null when it can't be decoded or the job was cancelled. */
    protected abstract CacheableBitmap load(ThreadPool.JobContext jc) throws Exception;
}

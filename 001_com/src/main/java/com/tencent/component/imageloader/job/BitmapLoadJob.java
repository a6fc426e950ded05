package com.tencent.component.imageloader.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.imageloader.image.BitmapImage;
import com.tencent.component.imageloader.image.CacheableBitmap;
import com.tencent.component.utils.thread.ThreadPool;

/**
 * Decodes a local file at the key's sample size. A file that is no image but a video (the
 * recordings' thumbnails) gives its first frame, scaled down by the same sample size.
 */
public class BitmapLoadJob extends ImageLoadJob {

    protected final Bitmap.Config config;

    public BitmapLoadJob(ImageCacheKey key, Callback callback, Bitmap.Config config) {
        super(key, callback);
        this.config = config;
    }

    @Override
    protected CacheableBitmap load(ThreadPool.JobContext jc) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = key.sampleSize;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(key.source, options);
        if (bitmap == null) {
            bitmap = decodeVideoFrame(key.source, key.sampleSize);
        }
        if (bitmap == null) {
            return null;
        }
        if (jc.isCancelled()) {
            bitmap.recycle();
            return null;
        }
        return new BitmapImage(bitmap);
    }

    private static Bitmap decodeVideoFrame(String path, int sampleSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null && sampleSize > 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / sampleSize),
                        Math.max(1, frame.getHeight() / sampleSize), true);
                if (scaled != frame) {
                    frame.recycle();
                }
                frame = scaled;
            }
            return frame;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }
}

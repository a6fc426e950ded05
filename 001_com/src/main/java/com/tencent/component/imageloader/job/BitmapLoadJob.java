package com.tencent.component.imageloader.job;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.cache.image.ImageDecodeException;
import com.tencent.component.cache.image.ImageLoadResult;
import com.tencent.component.image.image.BitmapImage;
import com.tencent.component.image.request.BitmapRequest;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes a local image file at the key's sample size through BitmapRequest. An mp4 (the
 * recordings' thumbnails) gives its first frame, scaled down by the same sample size.
 */
public class BitmapLoadJob extends ImageLoadJob {

    protected final Bitmap.Config config;

    public BitmapLoadJob(ImageCacheKey key, Callback callback, Bitmap.Config config) {
        super(key, callback);
        this.config = config;
    }

    @Override
    protected void load(ThreadPool.JobContext jc, ImageLoadResult result) {
        if (!isMp4(key.source)) {
            copy(new BitmapRequest(entry(), requestCallback(), config).run(jc), result);
            return;
        }
        Bitmap bitmap = decodeVideoFrame(key.source, key.sampleSize);
        if (bitmap == null) {
            result.setError(new ImageDecodeException("fail to decode video " + key.source));
        } else if (jc.isCancelled()) {
            bitmap.recycle();
        } else {
            result.setImage(new BitmapImage(bitmap));
        }
    }

    /** An mp4 (or 3gp) file starts with its "ftyp" box: 4 bytes of size, then the type. */
    private static boolean isMp4(String path) {
        byte[] head = new byte[8];
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                if (in.read(head) != head.length) {
                    return false;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        return head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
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

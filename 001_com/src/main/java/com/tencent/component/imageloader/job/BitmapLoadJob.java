package com.tencent.component.imageloader.job;

import android.graphics.Bitmap;

import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.cache.image.ImageLoadResult;
import com.tencent.component.ComponentContext;
import com.tencent.component.image.request.BitmapRequest;
import com.tencent.component.image.request.VideoThumbnailRequest;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes a local image file at the key's sample size through BitmapRequest. An mp4 (the
 * recordings' thumbnails) goes through VideoThumbnailRequest.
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
        copy(new VideoThumbnailRequest(ComponentContext.getContext(), entry(), requestCallback()).run(jc), result);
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
}

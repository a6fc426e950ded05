/*
 * Produces a decoded bitmap for an image key whose source is a url. load first asks the callback's
 * disk cache, reading into a pooled buffer; on a miss it downloads the bytes, stores them in the
 * disk cache and decodes them. Both branches decode with the key's sample size and bitmap config.
 * Failures are set on the result object rather than thrown: a failed download sets an error unless
 * the job was cancelled, and a null decode sets a decode error.
 */
package com.tencent.component.imageloader.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.component.cache.common.BufferPool;
import com.tencent.component.cache.image.ImageCacheKey;
import com.tencent.component.cache.image.ImageDecodeException;
import com.tencent.component.cache.image.ImageLoadResult;
import com.tencent.component.image.image.BitmapImage;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an http(s) image: from the disk cache when it holds the url, else downloads it, keeps the
 * bytes in the disk cache and decodes them.
 */
public class NetworkLoadJob extends ImageLoadJob {

    /**
     * Used as both the connect timeout and the per-read timeout, so a slow but steady stream can
     * take longer than this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    public NetworkLoadJob(Context context, ImageCacheKey key, Callback callback) {
        super(key, callback);
    }

    @Override
    protected void load(ThreadPool.JobContext jc, ImageLoadResult result) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = key.sampleSize;
        options.inPreferredConfig = key.config;
        Bitmap bitmap;
        // The buffer comes from the callback's pool and must go back through releaseBuffer; the
        // finally below returns it on every path, including the early return after a failed
        // download.
        BufferPool.Entry buffer = callback.acquireBuffer();
        try {
            // On a hit the cached bytes sit in buffer.data from offset for length bytes, so
            // decoding uses those bounds rather than the whole array.
            if (callback.readFromDiskCache(key, buffer)) {
                bitmap = BitmapFactory.decodeByteArray(buffer.data, buffer.offset, buffer.length, options);
            } else {
                byte[] data = download(jc);
                if (data == null) {
                    // A cancelled job leaves the result without an error, so a cancel is not
                    // reported as a failed download.
                    if (!jc.isCancelled()) {
                        result.setError(new ImageDecodeException("fail to download " + key.source));
                    }
                    return;
                }
                // The bytes are cached before decoding, so bytes that later fail to decode are
                // still stored under the key.
                callback.writeToDiskCache(key, data);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        } finally {
            callback.releaseBuffer(buffer);
        }
        // BitmapFactory returns null rather than throwing for data it cannot decode, so null
        // becomes a decode error here.
        if (bitmap == null) {
            result.setError(new ImageDecodeException("fail to decode " + key.source));
        } else {
            result.setImage(new BitmapImage(bitmap));
        }
    }

    /**
     * Returns the whole body, or null for a non-2xx status or a cancel seen between reads; I/O
     * errors propagate to load.
     */
    private byte[] download(ThreadPool.JobContext jc) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(key.source).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // Integer division groups statuses by class: 200 and 206 give 2 and pass, while 304
            // gives 3 and counts as failure.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                if (jc.isCancelled()) {
                    return null;
                }
                out.write(chunk, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on every exit, including both null returns and any exception.
            conn.disconnect();
        }
    }
}

/*
 * Loads an entry as a streamed GIF image, falling back to a plain BitmapRequest in several cases.
 * The fallback is used when only a cover is wanted, when the file is longer than 10 MB, and when
 * constructing the GIF image throws. Cancellation and already-held images are checked first. The
 * fallback runs in the same job context, so it honours the same cancellation.
 */
package com.tencent.component.image.request;

import android.graphics.Bitmap;

import com.tencent.component.cache.image.ImageEntry;
import com.tencent.component.cache.image.ImageResult;
import com.tencent.component.image.image.GifStreamImage;
import com.tencent.component.image.image.Image;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.File;

public final class GifStreamRequest extends ImageRequest
{
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long MAX_GIF_FILE_LENGTH = 10 * MEGABYTE;

    public GifStreamRequest(ImageEntry imageEntry, ImageRequest.Callback callback, Bitmap.Config preferredConfig)
    {
        super(imageEntry, callback, preferredConfig);
    }

    @Override
    public ImageResult run(ThreadPool.JobContext jc)
    {
        ImageResult result = new ImageResult();

        if (jc.isCancelled())
        {
            return result;
        }

        ImageEntry entry = getImageEntry();
        ImageRequest.Callback callback = getCallback();

        Image image = callback.getExistedImage(entry);
        if (image != null && !image.isRecycled())
        {
            result.setResult(image);
            return result;
        }

        if (entry.mJustCover)
        {
            return requestBitmap(jc);
        }

        final long maxLength = MAX_GIF_FILE_LENGTH;
        if (maxLength > 0)
        {
            File f = new File(entry.mPath);
            // File.length() returns 0 for a missing file, so a missing file passes this check and
            // fails later in the GifStreamImage constructor.
            if (f.length() > maxLength)
            {
                return requestBitmap(jc);
            }
        }

        jc.setMode(1);

        GifStreamImage gif = null;
        try
        {
            gif = new GifStreamImage(entry.mPath, entry.mSampleSize);
        }
        catch (Throwable t)
        {
            result.setException(t);
        }

        // Any exception recorded above is lost here, because the fallback's own result replaces
        // this one.
        if (gif == null)
        {
            result = requestBitmap(jc);
        }
        else
        {
            result.setResult(gif);
        }

        return result;
    }

    /**
     * Builds a BitmapRequest from this request's entry, callback and config, so it repeats the
     * cancellation and held-image checks before decoding.
     */
    private ImageResult requestBitmap(ThreadPool.JobContext jc)
    {
        return new BitmapRequest(getImageEntry(), getCallback(), getPreferredConfig()).run(jc);
    }
}

/*
 * Loads one image entry as a bitmap and stops early whenever the job context reports cancellation.
 * It first tries the image the callback already holds, then the callback's blob cache, then
 * decoding the file at entry.mPath with the entry's sample size. A pooled byte buffer is borrowed
 * from the callback for the blob lookup and is always handed back. A bitmap decoded from the file
 * with a sample size above 1 is compressed and written back into the blob cache, so later runs can
 * skip the file decode.
 */
package com.tencent.component.image.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.component.cache.common.BytesBufferPool;
import com.tencent.component.cache.image.ImageDecodeException;
import com.tencent.component.cache.image.ImageEntry;
import com.tencent.component.cache.image.ImageResult;
import com.tencent.component.image.image.BitmapImage;
import com.tencent.component.image.image.Image;
import com.tencent.component.utils.BitmapUtils;
import com.tencent.component.utils.DecodeUtils;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.File;

public final class BitmapRequest extends ImageRequest
{
    public BitmapRequest(ImageEntry imageEntry, ImageRequest.Callback callback, Bitmap.Config preferredConfig)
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

        // A held image that is already recycled cannot be drawn, so it is ignored and the image is
        // loaded again.
        Image image = callback.getExistedImage(entry);
        if (image != null && !image.isRecycled())
        {
            result.setResult(image);
            return result;
        }

        jc.acquire(1);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getPreferredConfig();
        // Dithering is turned on only for RGB_565, the 16-bit config, where it softens colour
        // banding.
        if (options.inPreferredConfig == Bitmap.Config.RGB_565)
        {
            options.inDither = true;
        }

        Bitmap bitmap = null;

        BytesBufferPool.BytesBuffer buffer = callback.obtainBytesBuffer();
        try
        {
            // inSampleSize is not set yet, so blob bytes are decoded at their stored size; those
            // bytes were already downsampled when the file decode below wrote them.
            boolean hit = callback.getBlobCache(entry, buffer);
            if (jc.isCancelled())
            {
                return result;
            }
            // On a miss, or when the blob bytes fail to decode to a bitmap, control falls through
            // to the file decode.
            if (hit)
            {
                bitmap = DecodeUtils.decode(buffer.data, buffer.offset, buffer.length, options);
                if (bitmap != null)
                {
                    result.setResult(new BitmapImage(bitmap));
                    return result;
                }
            }
        }
        catch (Throwable t)
        {
            // blob cache failure: record it and fall back to decoding the file
            result.setException(t);
        }
        finally
        {
            // Runs on every exit, including the cancelled and successful returns above, so the
            // pooled buffer goes back to the callback.
            callback.recycleBytesBuffer(buffer);
        }

        String filePath = entry.mPath;
        options.inSampleSize = entry.mSampleSize;

        bitmap = null;
        // The file decode outcome supersedes any blob cache failure recorded above.
        result.setException(null);
        try
        {
            bitmap = DecodeUtils.decode(filePath, options);
        }
        catch (Throwable t)
        {
            result.setException(t);
        }

        if (bitmap == null)
        {
            // A decode can return null without throwing; this records an error naming the file and
            // its length so the caller still sees why no image came back.
            if (result.getException() == null)
            {
                File f = new File(filePath);
                result.setException(new ImageDecodeException("fail to decode file "
                        + f.getAbsolutePath() + ", length=" + f.length()));
            }
        }
        else
        {
            if (jc.isCancelled())
            {
                // The bitmap is recycled because no result will reference it.
                bitmap.recycle();
                return result;
            }

            // The bitmap returned by processExif replaces the decoded one and is the one cached
            // and returned.
            bitmap = BitmapUtils.processExif(bitmap, filePath);

            // Only downsampled results are cached: with mSampleSize 4, a 4000x3000 file decodes to
            // about 1000x750, and those smaller bytes are stored, while a sample size of 1 would
            // just duplicate the file.
            if (entry.mSampleSize > 1)
            {
                try
                {
                    // PNG is chosen when the bitmap has alpha so transparency survives; opaque
                    // bitmaps use JPEG.
                    byte[] data = BitmapUtils.compressToBytes(bitmap,
                            bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
                                    : Bitmap.CompressFormat.JPEG);

                    if (jc.isCancelled())
                    {
                        bitmap.recycle();
                        return result;
                    }

                    callback.putBlobCache(entry, data);

                }
                catch (Throwable e)
                {
                    // ignore blob cache exception
                }
            }

            result.setResult(new BitmapImage(bitmap));
        }

        return result;
    }
}

/*
 * Produces a thumbnail bitmap for the video file named by the entry's path. After the usual
 * cancellation and held-image checks, it asks ThumbnailUtils to build a MINI_KIND thumbnail, and
 * if that gives null it looks the file up in the MediaStore external video table. Using the row's
 * id, it then fetches the stored thumbnail. Errors from either step are recorded in the result,
 * and a null bitmap with no error gets an ImageDecodeException naming the file. A thumbnail
 * finished after cancellation is recycled rather than returned.
 */
package com.tencent.component.image.request;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.component.cache.image.ImageDecodeException;
import com.tencent.component.cache.image.ImageEntry;
import com.tencent.component.cache.image.ImageResult;
import com.tencent.component.image.image.BitmapImage;
import com.tencent.component.image.image.Image;
import com.tencent.component.utils.AssertUtil;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.File;

public class VideoThumbnailRequest extends ImageRequest
{
    private static final String FILE_URL_PREFIX = "file://";

    /**
     * Prefixing DISTINCT to the first column makes the query return each id/path pair once.
     */
    private static final String[] PROJECTION_VIDEO = new String[] { "DISTINCT " + MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA };

    /**
     * MINI_KIND is used both for generating a thumbnail and for fetching the stored one.
     */
    private static final int THUMBNAIL_KIND = MediaStore.Video.Thumbnails.MINI_KIND;

    private final Context mContext;

    public VideoThumbnailRequest(Context context, ImageEntry imageEntry, ImageRequest.Callback callback)
    {
        super(imageEntry, callback, null);

        AssertUtil.assertTrue(context != null);

        mContext = context;
    }

    @Override
    public ImageResult run(ThreadPool.JobContext jc)
    {
        ImageResult result = new ImageResult();

        if (jc.isCancelled())
        {
            return result;
        }

        ImageEntry imageEntry = getImageEntry();
        ImageRequest.Callback callback = getCallback();

        Image image = callback.getExistedImage(imageEntry);
        if (image != null && !image.isRecycled())
        {
            result.setResult(image);
            return result;
        }

        jc.acquire(1);

        Bitmap bitmap = null;

        // If createVideoThumbnail throws, the MediaStore fallback is skipped and the exception
        // becomes the result's error.
        try
        {
            bitmap = createVideoThumbnail(imageEntry.mPath);
            if (bitmap == null)
            {
                bitmap = queryVideoThumbnail(imageEntry.mPath);
            }
        }
        catch (Throwable t)
        {
            result.setException(t);
        }

        if (bitmap == null)
        {
            if (result.getException() == null)
            {
                File f = new File(imageEntry.mPath);
                result.setException(new ImageDecodeException("fail to decode file "
                        + f.getAbsolutePath() + ", length=" + f.length()));
            }
        }
        else
        {
            if (jc.isCancelled())
            {
                bitmap.recycle();
            }
            else
            {
                result.setResult(new BitmapImage(bitmap));
            }
        }

        return result;
    }

    private Bitmap createVideoThumbnail(String path)
    {
        // Below FROYO this returns null so that run moves on to the MediaStore lookup.
        if (PlatformUtil.version() < Build.VERSION_CODES.FROYO)
        {
            return null;
        }
        return ThumbnailUtils.createVideoThumbnail(path, THUMBNAIL_KIND);
    }

    private Bitmap queryVideoThumbnail(String path)
    {
        Bitmap thumbnail = null;
        if (PlatformUtil.version() >= Build.VERSION_CODES.ECLAIR)
        {
            Cursor c = null;
            try
            {
                c = queryVideoCursor(path);
                // Only the first matching row is used; the cursor is closed in finally even if
                // getThumbnail throws.
                if (c != null && c.getCount() > 0 && c.moveToFirst())
                {
                    int columnIdx = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    long videoId = c.getLong(columnIdx);
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                            videoId, THUMBNAIL_KIND, null);
                }
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        return thumbnail;
    }

    /**
     * The path is compared with COLLATE NOCASE, so case differences in the stored path still
     * match; the caller must close the returned cursor.
     */
    public Cursor queryVideoCursor(String path)
    {
        String where = MediaStore.Video.Media.DATA + "=? COLLATE NOCASE";
        return mContext
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_VIDEO, where,
                        new String[] { String.valueOf(processPath(path)) }, null);
    }

    private static String processPath(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        if (path.startsWith(FILE_URL_PREFIX))
        {
            path = path.substring(FILE_URL_PREFIX.length());
        }
        if (!path.startsWith(File.separator))
        {
            path = File.separator + path;
        }
        return path;
    }
}

/*
 * Describes one image request and builds an identity string from the path, the file's length and
 * modification time when the file exists, the sample size, the justCover flag, the bitmap config,
 * and the processor's class name and id. equals, hashCode and toBytes all work on that string, so
 * two entries match only when all of these agree. Clip width and height are set afterwards through
 * setExtraOptions and are left out of the identity.
 */
package com.tencent.component.cache.image;

import android.graphics.Bitmap;

import com.tencent.component.utils.AssertUtil;
import com.tencent.component.utils.SecurityUtil;

import java.io.File;

/**
 * 对某个具体的图片缓存项的描述
 * 
 */
public final class ImageEntry {

    public final String mPath;

    public final boolean mJustCover;

    public final Bitmap.Config mImageConfig;

    public final ImageProcessor mProcessor;

    public final int mSampleSize;

    public int mClipWidth = -1;

    public int mClipHeight = -1;

    private final String mSum;

    public ImageEntry(String path, int sampleSize, boolean justCover, Bitmap.Config imageConfig,
            ImageProcessor processor) {
        // The path must be non-null; it seeds the identity string and the File lookup.
        AssertUtil.assertTrue(path != null);

        // Values below 1 become 1, so sample sizes 0 and 1 give the same identity.
        if (sampleSize < 1) {
            sampleSize = 1;
        }

        // 保存决定图片是否相同的所有可选参数
        mPath = path;
        mSampleSize = sampleSize;
        mJustCover = justCover;
        mImageConfig = imageConfig;
        mProcessor = processor;

        // 构造唯一标识
        StringBuilder sum = new StringBuilder(path);
        // A missing file adds no length or time, so the same path produces a different key once
        // the file exists or is rewritten.
        File pathFile = new File(path);
        if (pathFile.exists()) {
            sum.append('-').append(pathFile.length());
            sum.append('-').append(pathFile.lastModified());
        }

        // Example: an existing "/a.png" of 2048 bytes with sample 2, justCover false and a null
        // config gives "/a.png-2048-<mtime>-2-0-null".
        sum.append('-').append(sampleSize);
        sum.append('-').append(justCover ? 1 : 0);
        sum.append('-').append(imageConfig);

        if (processor != null) {
            // Both class name and id are included, so two processors of one class with different
            // ids yield different keys.
            sum.append('-').append(processor.getClass().getName()).append('#').append(processor.id());
        }
        mSum = sum.toString();
    }

    /**
     * A null options resets both clips to -1; clips are outside mSum, so entries differing only in
     * clip are equal.
     */
    final void setExtraOptions(ImageCacheService.Options options) {
        mClipWidth = (options == null ? -1 : options.clipWidth);
        mClipHeight = (options == null ? -1 : options.clipHeight);
    }

    final byte[] toBytes() {
        return SecurityUtil.getBytes(mSum);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof ImageEntry) {
            ImageEntry e = (ImageEntry) o;

            // Identity rests solely on mSum, never on the individual fields.
            result = equalsObject(mSum, e.mSum);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return hashCodeObject(mSum);
    }

    private static boolean equalsObject(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    private static int hashCodeObject(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}

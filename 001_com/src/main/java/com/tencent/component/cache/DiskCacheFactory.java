package com.tencent.component.cache;

import android.content.Context;

import com.tencent.component.cache.common.DiskCache;
import com.tencent.component.utils.StorageUtils;

import java.io.File;

/**
 * Creates the disk caches under the app's cache dir. A version change starts the cache afresh.
 */
public class DiskCacheFactory {

    public static DiskCache create(Context context, String name, int maxEntries, int maxBytes, int version) {
        File dir = new File(StorageUtils.getCachePath(context), name + "_v" + version);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new DiskCache(dir, maxEntries, maxBytes);
    }
}

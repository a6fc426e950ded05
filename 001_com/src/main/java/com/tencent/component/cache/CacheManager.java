/*
 * Gives out the image caches: the memory cache from ImageCacheService and a single
 * FileCacheService for image files, made on first request under double-checked locking. That first
 * request also stores the context isInternal needs, so isInternal returns false until
 * getImageFileCacheService has run.
 */
package com.tencent.component.cache;

import android.content.Context;

import com.tencent.component.cache.file.FileCacheService;
import com.tencent.component.cache.image.ImageCacheService;
import com.tencent.component.utils.StorageUtils;

/**
 * The shared caches of the image loader: decoded images in memory, downloaded image files on
 * storage.
 */
public class CacheManager {

    private static final String IMAGE_FILE_DIR = "image";

    /**
     * Number of files FileCacheService.putFile keeps before deleting the least recently used.
     */
    private static final int IMAGE_FILE_CAPACITY = 500;

    private static volatile FileCacheService sImageFileCache;

    private static volatile Context sContext;

    public static ImageCacheService getImageCacheService(Context context) {
        return ImageCacheService.getInstance(context);
    }

    public static FileCacheService getImageFileCacheService(Context context) {
        if (sImageFileCache == null) {
            synchronized (CacheManager.class) {
                if (sImageFileCache == null) {
                    // Holds the application context where there is one, falling back to the given
                    // context.
                    sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    sImageFileCache = new FileCacheService(sContext, IMAGE_FILE_DIR, IMAGE_FILE_CAPACITY);
                }
            }
        }
        return sImageFileCache;
    }

    public static boolean isExternalAvailable() {
        return StorageUtils.isExternalAvailable();
    }

    /** Whether the path lies in the app's internal storage. */
    public static boolean isInternal(String path) {
        Context context = sContext;
        if (path == null || context == null) {
            return false;
        }
        String dataDir = context.getFilesDir().getParentFile().getAbsolutePath();
        return path.startsWith(dataDir);
    }
}

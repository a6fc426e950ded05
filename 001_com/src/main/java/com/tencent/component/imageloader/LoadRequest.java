/*
 * Holds one image load. ImageLoader builds it, uses it as its own key in the pending map, and
 * fills in the cache name, paths and callbacks as the load proceeds.
 */
package com.tencent.component.imageloader;

import android.text.TextUtils;

import com.tencent.component.cache.image.ImageCacheService;
import com.tencent.component.net.http.download.DownloadListener;
import com.tencent.component.utils.Preconditions;

public final class LoadRequest {
    /**
     * Passed back to DisplayCallback as the url.
     */
    public final String originalUrl;

    /**
     * The normalized source used for cache lookup and download. The constructor requires it to be
     * non-empty.
     */
    public final String location;

    public final ImageLoader.DisplayCallback callback;

    public final ImageLoader.LoadOptions options;

    public String cacheName;

    public String filePath;

    public String resolvedPath;

    public ImageCacheService.LoadCallback imageCallback;

    public DownloadListener downloadCallback;

    public LoadRequest(String location, String originalUrl, ImageLoader.DisplayCallback callback, ImageLoader.LoadOptions options) {
        Preconditions.assertTrue(!TextUtils.isEmpty(location));
        this.location = location;
        this.originalUrl = originalUrl;
        this.callback = callback;
        this.options = options;
    }

    /**
     * Hash and equality cover only the four final fields, so the mutable paths and callbacks set
     * during loading never change a pending entry's key.
     */
    @Override
    public int hashCode() {
        int hashCode = 17;
        hashCode = hashCode * 31 + hashOf(location);
        hashCode = hashCode * 31 + hashOf(originalUrl);
        hashCode = hashCode * 31 + hashOf(callback);
        hashCode = hashCode * 31 + hashOf(options);
        return hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof LoadRequest)) {
            return false;
        }
        LoadRequest mission = (LoadRequest) other;
        return equalsSafe(location, mission.location)
                && equalsSafe(originalUrl, mission.originalUrl)
                && equalsSafe(callback, mission.callback)
                && equalsSafe(options, mission.options);
    }

    private static int hashOf(Object item) {
        return item == null ? 0 : item.hashCode();
    }

    private static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

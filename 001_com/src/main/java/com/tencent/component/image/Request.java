/*
 * Carries one image load. The four final fields, fixed at construction, form its identity; the
 * mutable fields hold the file name, cache and download paths, and the listeners set while the
 * load proceeds.
 */
package com.tencent.component.image;

import com.tencent.component.cache.image.ImageCacheService;
import com.tencent.component.net.http.download.DownloadListener;

/**
 * One load of ImageLoader. Equal loads (same url, original url, listener and options) share one
 * pending entry; the paths and listeners set while it runs don't change that.
 */
public class Request {

    final String url;

    final String origUrl;

    final ImageLoader.ImageLoadListener listener;

    final ImageLoader.Options options;

    String fileName;

    String cachePath;

    ImageCacheService.ImageCacheListener cacheListener;

    String downloadPath;

    DownloadListener downloadListener;

    Request(String url, String origUrl, ImageLoader.ImageLoadListener listener, ImageLoader.Options options) {
        this.url = url;
        this.origUrl = origUrl;
        this.listener = listener;
        this.options = options;
    }

    @Override
    public int hashCode() {
        // Folds the four identity fields with 17 and 31, a null counting as 0, so equal requests
        // always hash alike.
        int h = 17;
        h = h * 31 + hash(url);
        h = h * 31 + hash(origUrl);
        h = h * 31 + hash(listener);
        h = h * 31 + hash(options);
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Request)) {
            return false;
        }
        Request r = (Request) o;
        // Each field is compared with its own class's equals, so listeners and options match only
        // as their classes define.
        return eq(url, r.url) && eq(origUrl, r.origUrl) && eq(listener, r.listener) && eq(options, r.options);
    }

    private static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    private static boolean eq(Object a, Object b) {
        // A null matches only another null.
        return a == null ? b == null : a.equals(b);
    }
}

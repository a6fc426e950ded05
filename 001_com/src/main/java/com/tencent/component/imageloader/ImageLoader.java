/*
 * Loads images for display from a local path, the file cache or the network, and reports the
 * outcome through a DisplayCallback. The synchronous methods only consult caches. getDrawableAsync
 * returns a cached drawable at once, or queues a pool job that picks a source with
 * selectAvailableUrl and runs loadImage. loadImage decodes an existing file, or downloads the URL
 * and decodes the result. Success and failure deliveries go through removePending, which hands
 * back a pending entry only once, so a registered request gets at most one final result. URLs
 * whose files decode badly are counted in decodeFailCounts and are not downloaded again after five
 * failures.
 */
package com.tencent.component.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.component.cache.CacheManager;
import com.tencent.component.cache.file.FileCacheService;
import com.tencent.component.cache.image.ImageCacheService;
import com.tencent.component.cache.image.ImageCacheService.LoadCallback;
import com.tencent.component.net.NetworkManager;
import com.tencent.component.net.http.HttpJob;
import com.tencent.component.net.http.download.DownloadJob;
import com.tencent.component.net.http.download.DownloadListener;
import com.tencent.component.net.http.download.Downloader;
import com.tencent.component.net.http.download.UrlResolver;
import com.tencent.component.net.http.request.RequestParams;
import com.tencent.component.ui.widget.image.processor.DrawableProcessor;
import com.tencent.component.utils.AssetUtil;
import com.tencent.component.utils.Preconditions;
import com.tencent.component.utils.StringUtils;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.component.utils.thread.ThreadPool.Job;
import com.tencent.component.utils.thread.ThreadPool.JobContext;
import com.tencent.component.utils.thread.ThreadPool.Priority;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
    /**
     * The url passed back to each method is the request's originalUrl, which is the location the
     * caller supplied rather than any alternative URL that was used.
     */
    public static interface DisplayCallback {
        public void onFailure(String url, LoadOptions options);

        public void onSuccess(String url, Drawable drawable, final LoadOptions options);

        public void onProgress(String url, final float progress, final LoadOptions options);
    }

    /**
     * Receives a LoadState through notifyResult when one is set.
     */
    public static interface ResultListener {
        public void onResult(LoadRequest request, LoadState state);
    }

    /**
     * Bound to the main Looper and used to post callbacks when LoadOptions.postToMainThread is
     * set.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ImageCacheService imageCache;

    private final Downloader downloader;

    private final FileCacheService fileCache;

    /**
     * Holds in-flight requests, each keyed by itself, and is guarded by synchronizing on the map.
     * LoadRequest equality covers location, originalUrl, callback and options, so two requests for
     * the same URL with different callbacks are tracked separately.
     */
    private final HashMap<LoadRequest, LoadRequest> pendingRequests = new HashMap<LoadRequest, LoadRequest>();

    /**
     * Counts decode failures per URL without a lock, because it is updated from the pool job and
     * from cache and download callbacks. Reaching 5 blocks further downloads of that URL, and a
     * successful decode clears the count.
     */
    private final ConcurrentHashMap<String, Integer> decodeFailCounts = new ConcurrentHashMap<String, Integer>();

    public static class LoadOptions extends ImageCacheService.ImageOptions {
        /**
         * Overrides the loader's default file cache for lookups, download paths and removals; null
         * means the default is used.
         */
        public FileCacheService fileCache;

        /**
         * Applied to every drawable handed out, whether it comes from the synchronous cache
         * lookups or from async delivery.
         */
        public DrawableProcessor drawableProcessor;

        public boolean postToMainThread = false;

        /**
         * Alternative URLs consulted before the main location; the first one with a usable cached
         * copy wins.
         */
        public String[] urls;
    }

    private ResultListener resultListener;

    /**
     * Cache-only lookup that never downloads. It tries each valid entry of options.urls in order
     * and returns the first hit, then falls back to location. For example, with urls {a, b} and
     * only b cached it returns b's drawable. It returns null on a miss or an invalid location.
     */
    public Drawable getDrawable(String location, LoadOptions options) {
        Drawable drawble = null;
        String[] urls = options == null ? null : options.urls;
        if (urls != null) {
            for (String url : urls) {
                if (!isValidUrl(url)) {
                    continue;
                }
                LoadRequest request = createRequest(location, url, null, options);
                drawble = loadFromCache(request, false);
                if (drawble != null) {
                    return drawble;
                }
            }
        }

        if (!isValidUrl(location)) {
            return null;
        }
        LoadRequest request = createRequest(location, location, null, options);
        drawble = loadFromCache(request, false);
        return drawble;
    }

    /**
     * A null callback makes this plain getDrawable. Otherwise a cache hit is returned directly and
     * the callback is not invoked. On a miss it returns null and, unless an equal request is
     * already pending, submits a pool job that delivers the result later through the callback.
     */
    public Drawable getDrawableAsync(final String location, final DisplayCallback callback, final LoadOptions options) {
        if (callback == null) {
            return getDrawable(location, options);
        }
        if (!isValidUrl(location)) {
            return null;
        }

        LoadRequest request = createRequest(location, location, callback, options);
        Drawable drawable = loadFromCache(request, false);
        if (drawable != null) {
            return drawable;
        } else {
            // markPending returns false for a duplicate, so repeated calls with the same location,
            // callback and options start only one job.
            if (markPending(request)) {
                ThreadPool.getInstance().submit(new Job<Object>() {

                    @Override
                    public Object call(JobContext jc) {
                        // Prefers an alternative URL that already has a file on disk over
                        // location; the callback still receives location as its url.
                        String url = selectAvailableUrl(location, options);
                        LoadRequest mission = createRequest(location, url, callback, options);
                        loadImage(mission);
                        return null;
                    }
                });
            }
            return null;
        }
    }

    /**
     * Called from the cached-file decode callbacks in loadImage.
     */
    private void notifyResult(LoadRequest request, LoadState state) {
        if (null != resultListener) {
            resultListener.onResult(request, state);
        }
    }

    /**
     * Looks for a decoded image first at the resolved local path, then at the download path if
     * CacheManager asks for that check. decodeInCurrentThread chooses imageCache.loadNow over
     * imageCache.load. No callback is passed, so only the returned drawable is used.
     * request.filePath is left holding the last path tried.
     */
    private Drawable loadFromCache(LoadRequest request, boolean decodeInCurrentThread) {
        request.filePath = resolveLocalPath(request);

        Drawable drawable;

        if (decodeInCurrentThread) {
            drawable = imageCache.loadNow(request.filePath, request.options);
        } else {
            drawable = imageCache.load(request.filePath, null, request.options);
        }

        if (isDrawableValid(drawable)) {
            return applyProcessor(drawable, request.options);
        }

        // A second chance for network images saved in the download location rather than the cache
        // path.
        if (CacheManager.shouldCheckDownloadPath()) {
            request.filePath = resolveDownloadPath(request, false);
            if (decodeInCurrentThread) {
                drawable = imageCache.loadNow(request.filePath, request.options);
            } else {
                drawable = imageCache.load(request.filePath, null, request.options);
            }
            if (isDrawableValid(drawable)) {
                return applyProcessor(drawable, request.options);
            }
        }

        return null;
    }

    /**
     * Increments atomically with putIfAbsent and replace. A new URL is seeded with 1. Otherwise
     * replace succeeds only if the count is unchanged, and the loop retries if another thread got
     * in between. For example, a stored 2 becomes 3; if another thread moved it to 3 first,
     * replace(url, 2, 3) fails and the next pass makes it 4.
     */
    private void increaseFailCount(String url)
    {
        if (TextUtils.isEmpty(url))
            return;
        while (true)
        {
            Integer count = decodeFailCounts.putIfAbsent(url, Integer.valueOf(1));
            if (count == null || decodeFailCounts.replace(url, count, count + 1))
                return;
        }
    }

    /**
     * An empty URL or one never counted returns zero.
     */
    private int getFailCount(String url)
    {
        if (TextUtils.isEmpty(url))
            return 0;
        Integer count = decodeFailCounts.get(url);
        if (count != null)
            return count;
        return 0;
    }

    private void clearFailCount(String url)
    {
        if (TextUtils.isEmpty(url))
            return;
        decodeFailCounts.remove(url);
    }

    /**
     * Runs on a pool thread and picks one of three paths by request.location. An existing
     * non-empty cached or local file is decoded. An http or https URL without such a file is
     * downloaded, unless it has already failed to decode five times. Anything else fails at once.
     */
    private void loadImage(LoadRequest request) {
        String url = request.location;
        Preconditions.assertTrue(!isBlank(url));
        final boolean highPriority = request.options == null ? true : request.options.highPriority;

        File file;
		Drawable drawable = null;
        // Covers both network URLs already in the file cache and plain local paths.
        if ((file = getCachedFile(request)) != null) {
            // 有本地 cache 直接去解码
            request.filePath = file.getAbsolutePath();
            request.imageCallback = new LoadCallback() {
                final LoadState loadState = new LoadState();

                @Override
                public void onFailure(final String path, final Throwable t) {
                    Logger.e("ImageLoader", "load image cache failed [url:" + url + "|path:" + path + "]", t);
                    deliverFailure(removePending(request));
                    loadState.markFailed(t);
                    notifyResult(request, loadState);
                    FileCacheService cache = getFileCacheFor(request);
                    // An OutOfMemoryError is not blamed on the file, so the file is neither
                    // deleted nor counted. Any other error removes the cache entry, so a network
                    // URL is fetched again next time, and raises the URL's fail count.
                    if (t != null && !(t instanceof OutOfMemoryError)) {
                        Logger.e("ImageLoader", "deocode image failed [url:" + url + "|path:" + path + "]", t);
                        cache.remove(request.cacheName);
                        increaseFailCount(url);
                    }
                }

                @Override
                public void onSuccess(final String path, final Drawable drawable) {
                    // A successful load that yields a null drawable is still reported as a
                    // failure. Success resets the URL's fail count.
                    if (isDrawableValid(drawable)) {
                        deliverDrawable(removePending(request), applyProcessor(drawable, request.options));
                    } else {
                        deliverFailure(removePending(request));
                    }
                    loadState.markDone();
                    notifyResult(request, loadState);
                    clearFailCount(url);
                }

                @Override
                public void onCancelled(final String path) {
                }
            };

            // A drawable returned immediately is delivered at the end of the method. removePending
            // stops this path and imageCallback from both delivering.
            drawable = imageCache.load(request.filePath, request.imageCallback, request.options);
        } else if (URLUtil.isNetworkUrl(url)) {
            // The download target is the cache path, or the download path when the cache gives
            // none.
            request.resolvedPath = resolveLocalPath(request);
            request.downloadCallback = new DownloadListener() {

                @Override
                public void onDownloadError(RequestParams params, HttpJob job) {
                    deliverFailure(removePending(request));
                }

                @Override
                public void onDownloadSucceed(RequestParams params, HttpJob job) {
                    DownloadJob downloadJob = (DownloadJob) job;

                    String resolvePath = request.resolvedPath;
                    // When nothing valid landed at the target path and that path is outside the
                    // cache directories, the downloader's temp file is copied to the download path
                    // (unless a valid file is already there), and decoding uses that path.
                    if (!isFileValid(new File(resolvePath)) && !CacheManager.isCachePath(resolvePath)
                            && downloadJob.getTempFilePath() != null) {
                        // 下载结果不在目标路径时, 拷贝到下载路径
                        resolvePath = resolveDownloadPath(request, false);
                        if (resolvePath != null && !isFileValid(new File(resolvePath)))
                            AssetUtil.copyFile(new File(downloadJob.getTempFilePath()), new File(resolvePath));
                    }

                    final FileCacheService cache = getFileCacheFor(request);
                    cache.update(request.cacheName);
                    // Taken from the download job's options. When set, the cache entry is removed
                    // once decoding succeeds, fails or is cancelled, and memory caching is turned
                    // off below.
                    final boolean cacheOnDisk = downloadJob.getOptions().cacheOnDisk;
                    request.filePath = resolvePath;
                    request.imageCallback = new LoadCallback() {
                        @Override
                        public void onFailure(final String path, final Throwable t) {
                            Logger.e("ImageLoader", "load image cache failed [url:" + url + "|path:" + path
                                    + "]", t);
                            deliverFailure(removePending(request));
                            if (cacheOnDisk) {
                                cache.remove(request.cacheName);
                            }
                            if (t != null && !(t instanceof OutOfMemoryError)) {
                                Logger.e("ImageLoader", "deocode image failed [url:" + url + "|path:" + path
                                        + "]", t);
                                cache.remove(request.cacheName);
                                increaseFailCount(url);
                            }
                        }

                        @Override
                        public void onSuccess(final String path, final Drawable drawable) {
                            if (isDrawableValid(drawable)) {
                                deliverDrawable(removePending(request), applyProcessor(drawable, request.options));
                            } else {
                                deliverFailure(removePending(request));
                            }
                            if (cacheOnDisk) {
                                cache.remove(request.cacheName);
                            }
                            clearFailCount(url);
                        }

                        @Override
                        public void onCancelled(final String path) {
                            if (cacheOnDisk) {
                                cache.remove(request.cacheName);
                            }
                        }
                    };

                    // This writes to the caller's LoadOptions object, so later requests sharing
                    // that object also skip the memory cache.
                    if (cacheOnDisk && request.options != null && request.options.cacheInMemory) {
                        request.options.cacheInMemory = false;
                    }
                    // A drawable returned here is delivered now. Otherwise only imageCallback can
                    // still deliver a result.
                    Drawable drawable = imageCache.load(request.filePath, request.imageCallback, request.options);
                    if (isDrawableValid(drawable)) {
                        deliverDrawable(removePending(request), applyProcessor(drawable, request.options));
                        if (cacheOnDisk) {
                            cache.remove(request.cacheName);
                        }
                    } else {
						Logger.i("ImageLoader", "download finish but drawable is invalid (url:" + params.getUrl() + ")");
                    }
                }

                @Override
                public void onDownloadPaused(RequestParams params) {
                }

                @Override
                public void onDownloadStarted(RequestParams params) {
                }

                @Override
                public void onDownloadFailed(RequestParams params) {
                    deliverFailure(removePending(request));
                }

                // Cancellation drops the pending entry without notifying the callback.
                @Override
                public void onDownloadCanceled(RequestParams params) {
                    removePending(request);
                }

                @Override
                public void onDownloadProgress(String key, long completed, float progress) {
                    // Uses getPending rather than removePending, so the entry stays for the final
                    // result; progress arriving after removal is dropped.
                    deliverProgress(getPending(request), progress);
                }
            };

            // Once a URL has five recorded decode failures, the download is skipped and a failure
            // is delivered until the count is cleared.
            int failCount = getFailCount(url);
            if (failCount < 5)
            {
                downloader.download(url, request.resolvedPath, highPriority ? Priority.HIGH : Priority.NORMAL, request.downloadCallback);
            }
            else
            {
                Logger.e("ImageLoader", "load image failed [" + url + " reach max decode failed time ]");
                deliverFailure(removePending(request));
            }
        } else {
            deliverFailure(removePending(request));
        }

        // Only the cached-file branch sets drawable.
        if (isDrawableValid(drawable)) {
            deliverDrawable(removePending(request), applyProcessor(drawable, request.options));
        }
    }

    /**
     * Returns the first non-blank entry of options.urls that has a valid file on disk, otherwise
     * url unchanged. For example, url "x" with urls {"", "a", "b"}, where a and b are both cached,
     * returns "a".
     */
    private String selectAvailableUrl(String url, LoadOptions options) {
        String[] urls = options == null ? null : options.urls;
        if (urls != null) {
            for (String item : urls) {
                if (!isBlank(item) && getCachedFile(createRequest(null, item, null, null)) != null) {
                    url = item;
                    break;
                }
            }
        }
        return url;
    }

    /**
     * Uses the per-request file cache when one is set, otherwise the loader's own.
     */
    private FileCacheService getFileCacheFor(LoadRequest request) {
        FileCacheService cache = request.options != null ? request.options.fileCache : null;
        return cache == null ? this.fileCache : cache;
    }

    /**
     * Network URLs are looked up in the file cache by cacheName, and other locations are treated
     * as file paths. It returns null unless the result is a regular file of at least one byte, so
     * zero-length files count as missing.
     */
    private File getCachedFile(LoadRequest request) {
        String url = request.location;
        Preconditions.assertTrue(!isBlank(url));

        FileCacheService cache = getFileCacheFor(request);
        File file;
        if (URLUtil.isNetworkUrl(url)) {
            file = cache.getFile(request.cacheName);
        } else {
            file = new File(url);
        }

        if (!isFileValid(file)) {
            return null;
        }
        return file;
    }

    /**
     * For network URLs this is the cache path for cacheName, falling back to the download path
     * when that is blank. For anything else the location itself is the path.
     */
    private String resolveLocalPath(LoadRequest request) {
        String url = request.location;
        Preconditions.assertTrue(!isBlank(url));

        String path = null;
        FileCacheService cache = getFileCacheFor(request);
        boolean isNetworkUrl = URLUtil.isNetworkUrl(url);
        if (isNetworkUrl) {
            path = cache.getPath(request.cacheName);
        } else {
            path = url;
        }

        if (isNetworkUrl && isBlank(path)) {
            return resolveDownloadPath(request, false);
        }
        return path;
    }

    /**
     * Non-network locations are returned as they are; serial is passed through to the file cache.
     */
    private String resolveDownloadPath(LoadRequest request, boolean serial) {
        String url = request.location;
        Preconditions.assertTrue(!isBlank(url));

        String path = null;
        FileCacheService cache = getFileCacheFor(request);
        if (URLUtil.isNetworkUrl(url)) {
            path = cache.getDownloadPath(request.cacheName, serial);
        } else {
            path = url;
        }
        return path;
    }

    /**
     * The normalized url becomes LoadRequest.location, which is used for lookups and downloads,
     * and the caller's location becomes originalUrl, which is passed back in callbacks. The cache
     * name hashes the UrlResolver result when that is non-blank, otherwise the normalized url, so
     * URLs resolving to the same download share a cache file.
     */
    private LoadRequest createRequest(String location, String url, DisplayCallback callback, LoadOptions options) {
        url = normalizePath(url);

        LoadRequest request = null;

        String downloadUrl = UrlResolver.resolve(url);
        String cacheName = null;
        if (isBlank(downloadUrl)) {
            cacheName = computeCacheName(url);
        } else {
            cacheName = computeCacheName(downloadUrl);
        }
        request = new LoadRequest(url, location, callback, options);
        request.cacheName = cacheName;
        return request;
    }

    /**
     * Returns true only for the first caller to register an equal request; null returns false.
     */
    private boolean markPending(final LoadRequest request) {
        if (request == null) {
            return false;
        }

        synchronized (pendingRequests) {
            LoadRequest existsRequest = pendingRequests.get(request);
            if (existsRequest == null) {
                pendingRequests.put(request, request);
            }
            return existsRequest == null;
        }
    }

    private LoadRequest getPending(LoadRequest request) {
        if (request == null)
            return null;
        synchronized (pendingRequests) {
            return pendingRequests.get(request);
        }
    }

    private LoadRequest removePending(final LoadRequest request) {
        if (request == null) {
            return null;
        }
        synchronized (pendingRequests) {
            return pendingRequests.remove(request);
        }
    }

    /**
     * Calls back on the current thread unless postToMainThread is set, in which case it posts to
     * the main Looper. A null request, meaning the entry was already removed, is ignored.
     * deliverDrawable and deliverProgress follow the same rule.
     */
    private void deliverFailure(final LoadRequest request) {
        if (request != null) {
            final LoadOptions options = request.options;
            if (options == null ? true : !options.postToMainThread) {
                request.callback.onFailure(request.originalUrl, options);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onFailure(request.originalUrl, options);
                    }
                });
            }
        }
    }

    private void deliverDrawable(final LoadRequest request, final Drawable drawable) {
        if (request != null) {
            final LoadOptions options = request.options;
            if (options == null ? true : !options.postToMainThread) {
                request.callback.onSuccess(request.originalUrl, drawable, options);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onSuccess(request.originalUrl, drawable, options);
                    }
                });
            }
        }
    }

    private void deliverProgress(final LoadRequest request, final float progress) {
        if (request != null) {
            final LoadOptions options = request.options;
            if (options == null ? true : !options.postToMainThread) {
                request.callback.onProgress(request.originalUrl, progress, options);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onProgress(request.originalUrl, progress, options);
                    }
                });
            }
        }
    }

    private static Drawable applyProcessor(Drawable drawable, LoadOptions options) {
        DrawableProcessor processor = options == null ? null : options.drawableProcessor;
        return processor != null ? processor.process(drawable) : drawable;
    }

    private static String normalizePath(String path) {
        if (isBlank(path)) {
            return null;
        }
        if (!URLUtil.isNetworkUrl(path)) {
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }

            if (!path.startsWith(File.separator)) {
                path = File.separator + path;
            }
        }
        return path;
    }

    /**
     * Falls back to the decimal String.hashCode when StringUtils.hash yields a blank result.
     */
    private static String computeCacheName(String url) {
        if (isBlank(url)) {
            return null;
        }

        String fn = StringUtils.hash(url);
        if (isBlank(fn)) {
            fn = String.valueOf(url.hashCode());
        }

        return fn;
    }

    private static boolean isDrawableValid(Drawable drawable) {
        return drawable != null;
    }

    private static boolean isFileValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * A URL is usable when it is non-empty both before and after normalizePath.
     */
    private static boolean isValidUrl(String url) {
        return !isBlank(url) && !isBlank(normalizePath(url));
    }

    private static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Takes the shared image cache, file cache and downloader for this context.
     */
    public ImageLoader(Context context) {
        imageCache = CacheManager.getImageCacheService(context);
        fileCache = CacheManager.getFileCacheService(context);
        downloader = NetworkManager.getDownloader(context);
    }

    private static volatile ImageLoader instance;

    /**
     * Double-checked locking on the volatile field. The first call's application context is kept,
     * so context arguments in later calls are ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (null != instance)
            return instance;
        synchronized (ImageLoader.class) {
            if (null != instance) {
                return instance;
            }
            instance = new ImageLoader(context.getApplicationContext());
            return instance;
        }
    }
}

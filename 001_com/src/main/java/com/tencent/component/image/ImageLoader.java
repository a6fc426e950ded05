/*
 * Loads images for a URL or local path through an image cache service, downloading network URLs
 * into a file cache when no valid file exists and then decoding that file through the image cache.
 * The public loadImage calls first try a non-blocking cache lookup. On a miss with a listener, the
 * request is registered in a pending map, and a pool job picks a preferred local URL that has a
 * valid file, swaps the registered request for the rewritten one and runs loadImageAsync. Results
 * reach ImageLoadListener either directly or posted to the main thread, and a per-URL counter of
 * decode failures stops further downloads.
 */
package com.tencent.component.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.component.cache.CacheManager;
import com.tencent.component.cache.file.FileCacheService;
import com.tencent.component.cache.image.ImageCacheService;
import com.tencent.component.net.NetworkManager;
import com.tencent.component.net.http.AsyncHttpResult;
import com.tencent.component.net.http.download.DownloadListener;
import com.tencent.component.net.http.download.DownloadRequest;
import com.tencent.component.net.http.download.DownloadResult;
import com.tencent.component.net.http.download.Downloader;
import com.tencent.component.net.http.request.AsyncHttpRequest;
import com.tencent.component.ui.widget.image.processor.ImageProcessor;
import com.tencent.component.utils.AssertUtil;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.StringUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pending requests live in one map guarded by its own monitor, and the decode-failure counter is a
 * concurrent map updated without locks. getInstance keeps a process-wide instance, but the
 * constructor is public, so separate loaders with separate pending maps can exist.
 */
public class ImageLoader
{
    private static final String TAG = "ImageLoader";

    private static final String FILE_URL_PREFIX = "file://";

    /**
     * Once a URL has this many recorded decode failures, loadImageAsync skips its download and
     * reports failure. A successful decode resets the count.
     */
    private static final int MAX_DECODE_FIALED_TIME = 5;

    /**
     * Adds loader-only settings to the image cache options. The same instance goes to the cache
     * and back to every listener callback, and loadImageAsync may clear its tryStream flag, so
     * requests that share one Options object share that change.
     */
    public static class Options extends ImageCacheService.Options
    {
        public static final boolean DEFAULT_USE_MAIN_THREAD = false;

        /**
         * When true, listener callbacks are posted to the main looper. Otherwise they run on
         * whatever thread produced the result.
         */
        public boolean useMainThread = DEFAULT_USE_MAIN_THREAD;

        /**
         * Candidates tried before the main URL. loadImage(String, Options) returns the first
         * cached drawable among them, and chooseProperUrl picks the first one whose file exists
         * and is non-empty.
         */
        public String[] preferLocalUrls;

        /**
         * Applied by processImage to every drawable handed out, including synchronous cache hits.
         */
        public ImageProcessor extraProcessor;

        /**
         * Replaces the loader's default file cache for locating, registering and deleting this
         * request's downloaded file.
         */
        public FileCacheService fileCache;

        public Object obj;//extra obj
    }

    /**
     * Called only from the branch of loadImageAsync where the image file already existed before
     * loading. Downloaded images are not reported.
     */
    public static interface ReportHandler
    {
        void handleDecodeReport(Request request, Result result);
    }

    public static interface ImageLoadListener
    {
        void onImageFailed(String url, Options options);

        void onImageCanceled(String url, Options options);

        void onImageLoaded(String url, Drawable drawable, Options options);

        void onImageProgress(String url, float progress, Options options);
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed loader to
     * other threads.
     */
    private static volatile ImageLoader sInstance;

    private final ImageCacheService mImageCache;

    private final FileCacheService mFileCache;

    private final Downloader mImageDownloader;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each in-flight request to itself, so a lookup with an equal request returns the
     * registered instance, whose listener and options receive the callbacks. Guarded by
     * synchronizing on the map. Removal decides who is notified: the notify methods ignore null,
     * so only the caller that actually removes an entry reports its outcome.
     */
    private final HashMap<Request, Request> mPendingRequests = new HashMap<Request, Request>();

    /**
     * Decode failures per request URL, read before each download and cleared after a successful
     * decode.
     */
    private final ConcurrentHashMap<String,Integer> mDecodeFailedCounter = new ConcurrentHashMap<String, Integer>();

    private ReportHandler mReportHandler;

    public ImageLoader(Context context)
    {
        mImageCache = CacheManager.getImageCacheService(context);
        mFileCache = CacheManager.getImageFileCacheService(context);
        mImageDownloader = NetworkManager.getImageDownloader(context);
    }

    /**
     * Cache lookup only: tries each preferLocalUrls entry, then url, with the cache's non-blocking
     * get, and never downloads. Returns null on a miss or when every URL is empty.
     */
    public Drawable loadImage(String url, Options options)
    {
        String[] localUrls = options == null ? null : options.preferLocalUrls;
        if (localUrls != null)
        {
            for (String locUrl : localUrls)
            {
                if (checkIncomingUrl(locUrl))
                {
                    final Request request = generateRequest(url, locUrl, null, options);
                    Drawable drawable = this.loadImageSync(request, false);
                    if (drawable != null)
                    {
                        return drawable;
                    }
                }
            }
        }

        Drawable image = null;
        if (checkIncomingUrl(url))
        {
            final Request request = generateRequest(url, url, null, options);
            image = this.loadImageSync(request, false);
        }

        return image;
    }

    public Drawable loadImage(final String url, final ImageLoadListener listener)
    {
        return loadImage(url, listener, null);
    }

    /**
     * Returns a cached drawable at once without calling the listener. On a miss it registers the
     * request. If an equal request is already pending, nothing more happens and this listener gets
     * no callbacks. Otherwise the drawable is loaded asynchronously and null is returned.
     */
    public Drawable loadImage(final String url, final ImageLoadListener listener, final Options options)
    {
        // Without a listener nobody could be notified, so only the cache lookup runs.
        if (listener == null) { return loadImage(url, options); }
        Drawable image = null;
        if (checkIncomingUrl(url))
        {
            final Request request = generateRequest(url, url, listener, options);
            image = this.loadImageSync(request, false);
            if (image == null) //loading
            {
                if (this.addPendingRequest(request))
                {
                    ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {

                        @Override
                        public Object run(ThreadPool.JobContext jc)
                        {
                            // chooseProperUrl checks files on disk, and here that happens on the
                            // pool thread rather than the caller's.
                            String proUrl = chooseProperUrl(url, options);
                            final Request registered = request;
                            final Request request = generateRequest(url, proUrl, listener, options);
                            // If cancel removed the registered request before this job ran, the
                            // swap fails and nothing loads, so a cancelled load never starts.
                            if (replacePendingRequest(registered, request))
                            {
                                loadImageAsync(request);
                            }
                            return null;
                        }

                    });
                }
            }
        }

        return image;
    }

    public Drawable loadImageSync(String url)
    {
        return loadImageSync(url, null);
    }

    /**
     * Resolves a preferred local URL, then does a blocking cache read through getSync. Never
     * downloads and never notifies.
     */
    public Drawable loadImageSync(String url, Options options)
    {
        Drawable image = null;
        String actualUrl = chooseProperUrl(url, options);
        if (checkIncomingUrl(actualUrl))
        {
            final Request request = generateRequest(url, actualUrl, null, options);
            image = this.loadImageSync(request, true);
        }

        return image;
    }

    /**
     * Rebuilds a request from the same inputs to find the pending one. cancelRequests and
     * notifyImageCanceled both accept null, so cancelling something that is not pending does
     * nothing.
     */
    public void cancel(String url, ImageLoadListener listener, Options options)
    {
        String actualUrl = chooseProperUrl(url, options);
        if (checkIncomingUrl(actualUrl))
        {
            final Request request = generateRequest(url, actualUrl, listener, options);
            Request pendingRequest = this.removePendingRequest(request);
            this.cancelRequests(pendingRequest);
            this.notifyImageCanceled(pendingRequest);
        }
    }

    /**
     * Drains the pending map in one step, then stops each started download or decode and sends
     * onImageCanceled. collectPendingRequest returns null when nothing is pending.
     */
    public void cancel()
    {
        Collection<Request> pendingRequests = this.collectPendingRequest(null);
        if (pendingRequests != null)
        {
            LogUtil.i(TAG, "cancel all request");
            for (Request r : pendingRequests)
            {
                this.cancelRequests(r);
                this.notifyImageCanceled(r);
            }
        }
    }

    public void clear(String url)
    {
        this.clear(url, null);
    }

    /**
     * Evicts the cache entry at the path getImagePath computes for this URL. Nothing is notified,
     * so origUrl is left null.
     */
    public void clear(final String url, final Options options)
    {
        if (checkIncomingUrl(url))
        {
            final Request request = generateRequest(null, url, null, options);
            String urlPath = getImagePath(request);
            mImageCache.clear(urlPath);
        }
    }

    /**
     * Cancels every pending load before emptying the image cache, so no listener receives a result
     * after the clear.
     */
    public void clear()
    {
        this.cancel();
        mImageCache.clear();
    }

    public File getImageFile(String url)
    {
        return getImageFile(url, null);
    }

    /**
     * Returns the existing non-empty file: the cached download for a network URL, or the
     * normalised local path otherwise. Returns null when it is missing or has zero length.
     */
    public File getImageFile(String url, Options options)
    {
        File file = null;
        if (checkIncomingUrl(url))
        {
            final Request request = generateRequest(null, url, null, options);
            file = this.getImageFile(request);
        }
        return file;
    }

    public void removeImageFile(String url)
    {
        removeImageFile(url, null);
    }

    public void removeImageFile(String url, Options options)
    {
        // Only network URLs have an entry in the file cache, so local files are never deleted
        // here.
        if (checkIncomingUrl(url) && URLUtil.isNetworkUrl(url))
        {
            Request request = generateRequest(null, url, null, options);
            FileCacheService cache = getImageFileCache(request);
            cache.deleteFile(request.fileName);
        }
    }

    public void setReportHandler(ReportHandler handler)
    {
        mReportHandler = handler;
    }

    private void handleDecodeReport(Request request, Result result)
    {
        // Read once into a local so that setReportHandler(null) on another thread cannot null it
        // between the check and the call.
        ReportHandler handler = mReportHandler;
        if (handler != null)
        {
            handler.handleDecodeReport(request, result);
        }
    }

    /**
     * Tries the primary cache path, then the one from getImagePath(request, false) if external
     * storage is available. request.cachePath ends up holding the last path tried. When syncIO is
     * false the cache get is given no listener, so a miss just returns null.
     */
    private Drawable loadImageSync(Request request, boolean syncIO)
    {
        Drawable drawable = null;
        request.cachePath = getImagePath(request);

        Drawable imageDrawable = syncIO ? mImageCache.getSync(request.cachePath, request.options) : mImageCache.get(request.cachePath, null, request.options);
        if (isDrawableValid(imageDrawable))
        {
            drawable = processImage(imageDrawable, request.options);
        }
        else if (CacheManager.isExternalAvailable())
        {
            request.cachePath = getImagePath(request, false);
            Drawable exteranlImageDrawable = syncIO ? mImageCache.getSync(request.cachePath, request.options) : mImageCache.get(request.cachePath, null, request.options);
            if (isDrawableValid(exteranlImageDrawable))
            {
                drawable = processImage(exteranlImageDrawable, request.options);
            }
        }

        return drawable;
    }

    /**
     * Each listener exists only if loadImageAsync reached that stage, so only operations that were
     * actually started are cancelled.
     */
    private void cancelRequests(Request request)
    {
        if (request != null)
        {
            if (request.downloadListener != null)
            {
                LogUtil.i(TAG, "cancel request " + request.url);
                mImageDownloader.cancel(request.url, request.downloadPath, request.downloadListener);
            }

            if (request.cacheListener != null)
            {
                mImageCache.cancel(request.cachePath, request.cacheListener, request.options);
            }
        }
    }

    /**
     * Increments without a lock. putIfAbsent stores 1 on the first failure. Otherwise replace
     * succeeds only if no other thread changed the value, and the loop retries if one did.
     * Example: stored 2, so replace(url, 2, 3) stores 3. If another thread stored 3 first, the
     * next pass reads 3 and stores 4.
     */
    private void addDecodeFailedTime(String url)
    {
        if(!TextUtils.isEmpty(url))
        {
            while (true)
            {
                Integer time = mDecodeFailedCounter.putIfAbsent(url, Integer.valueOf(1));
                if (time == null || mDecodeFailedCounter.replace(url, time, time + 1))
                    return;
            }
        }

    }

    /**
     * Zero for empty URLs and for URLs with no recorded failures.
     */
    private int getCurrentDecodeFailedTime(String url)
    {
        int time = 0;
        if(!TextUtils.isEmpty(url))
        {
            Integer temp = mDecodeFailedCounter.get(url);
            if(temp != null)
            {
               time = temp.intValue();
            }
        }

        return time;
    }

    private void clearDecodeFailedTime(String url)
    {
        if(!TextUtils.isEmpty(url))
        {
            mDecodeFailedCounter.remove(url);
        }
    }

    /**
     * Has three branches. An existing file is decoded through the image cache, a network URL
     * without a file is downloaded and then decoded, and anything else fails at once. Every
     * outcome goes through removePendingRequest, so a request cancelled in the meantime gets no
     * result callback.
     */
    private void loadImageAsync(final Request request)
    {
        final String url = request.url;

        AssertUtil.assertTrue(!isEmpty(url));

        // Defaults to high when no options are given, and only affects the download branch.
        final boolean highPriority = request.options == null ? true : request.options.priority;

        Drawable drawable = null;
        // Checks the file cache for a network URL, or the file itself for a local path.
        File urlPath = getImageFile(request); //check if in cache
        if (urlPath != null)
        {
            request.cachePath = urlPath.getAbsolutePath();
            request.cacheListener = new ImageCacheService.ImageCacheListener() {
                // One Result per listener, filled in and passed to the report handler after the
                // decode finishes.
                final Result result = new Result();

                @Override
                public void onCanceled(String path)
                {

                }

                @Override
                public void onFailed(String path, Throwable throwable)
                {
                    LogUtil.e(TAG, "load image cache failed [url:" + url + "|path:" + path + "]", throwable);
                    notifyImageFailed(removePendingRequest(request));
                    result.setFailed(throwable);
                    handleDecodeReport(request, result);
                    FileCacheService fileCache = getImageFileCache(request);
                    // A null throwable or an out-of-memory error is not blamed on the file: the
                    // file is kept and the failure count is left alone.
                    if(throwable == null || (throwable instanceof OutOfMemoryError))
                    {
                        return;
                    }

                    LogUtil.e(TAG, "deocode image failed [url:" + url + "|path:" + path + "]", throwable);
                    // Deleting the file forces a fresh download next time. Counting the failure
                    // lets the download branch give up after MAX_DECODE_FIALED_TIME attempts.
                    fileCache.deleteFile(request.fileName);
                    addDecodeFailedTime(url);
                }

                @Override
                public void onSucceed(String path, Drawable drawable)
                {
                    if (isDrawableValid(drawable))
                        notifyImageLoaded(removePendingRequest(request), processImage(drawable, request.options));
                    else
                        notifyImageFailed(removePendingRequest(request));
                    result.setSucceed();
                    handleDecodeReport(request, result);
                    clearDecodeFailedTime(url);
                }
            };
            // A drawable returned here synchronously is delivered at the end of the method.
            // Because delivery goes through removePendingRequest, the listener is notified at most
            // once even if the cache listener also fires.
            drawable = mImageCache.get(request.cachePath, request.cacheListener, request.options);

        }
        else if (URLUtil.isNetworkUrl(url))
        {
            // The download target is the primary path for the request's hashed file name.
            request.downloadPath = getImagePath(request);
            request.downloadListener = new DownloadListener() {

                @Override
                public void onRequestCanceled(AsyncHttpRequest req)
                {
                    // Removes the request without notifying; cancel itself sends onImageCanceled.
                    removePendingRequest(request);
                }

                @Override
                public void onRequestTimeout(AsyncHttpRequest req)
                {
                    notifyImageFailed(removePendingRequest(request));
                }

                @Override
                public void onRequestFailed(AsyncHttpRequest req, AsyncHttpResult result)
                {
                    notifyImageFailed(removePendingRequest(request));
                }

                @Override
                public void onRequestSuccess(AsyncHttpRequest req, AsyncHttpResult result)
                {
                    final DownloadResult downloadResult = (DownloadResult) result;
                    String cachFile = request.downloadPath;
                    File in = new File(cachFile);
                    // If the file at the download path is missing or empty,
                    // CacheManager.isInternal is false for that path and the result has a path,
                    // the image is read from the path given by getImagePath(request, false). The
                    // downloaded file is copied there unless a valid copy already exists.
                    if (!isFileValid(in) && !CacheManager.isInternal(cachFile) && downloadResult.getPath() != null)
                    {
                        cachFile = getImagePath(request, false);

                        if (cachFile != null)
                        {
                            final File ex = new File(cachFile);
                            if (!isFileValid(ex))
                            {
                                FileUtil.copyFiles(new File(downloadResult.getPath()), new File(cachFile));
                            }
                        }
                    }

                    final FileCacheService fileCache = getImageFileCache(request);
                    // Registers the file with the file cache under the request's hashed name.
                    fileCache.putFile(request.fileName);
                    // When the download result is marked noCache, the file is deleted after it is
                    // decoded, cancelled or fails.
                    final boolean noCache = downloadResult.getContent().noCache;

                    request.cachePath = cachFile;
                    request.cacheListener = new ImageCacheService.ImageCacheListener() {
                        @Override
                        public void onCanceled(String path)
                        {
                            // remove tmp file.
                            if (noCache)
                            {
                                fileCache.deleteFile(request.fileName);
                            }
                        }

                        @Override
                        public void onFailed(String path, Throwable throwable)
                        {
                            LogUtil.e(TAG, "load image cache failed [url:" + url + "|path:" + path + "]", throwable);
                            notifyImageFailed(removePendingRequest(request));
                            if (noCache)
                            {
                                fileCache.deleteFile(request.fileName);
                            }

                            if(throwable == null || (throwable instanceof OutOfMemoryError))
                            {
                                return;
                            }

                            LogUtil.e(TAG, "deocode image failed [url:" + url + "|path:" + path + "]", throwable);
                            fileCache.deleteFile(request.fileName);
                            addDecodeFailedTime(url);
                        }

                        @Override
                        public void onSucceed(String path, Drawable drawable)
                        {
                            if (isDrawableValid(drawable))
                                notifyImageLoaded(removePendingRequest(request), processImage(drawable, request.options));
                            else
                                notifyImageFailed(removePendingRequest(request));
                            if (noCache)
                            {
                                fileCache.deleteFile(request.fileName);
                            }

                            clearDecodeFailedTime(url);
                        }
                    };

                    // For noCache downloads this clears tryStream on the caller's Options object,
                    // which affects later requests that share it.
                    if (noCache)
                    {
                        if (request.options != null && request.options.tryStream)
                        {
                            request.options.tryStream = false;
                        }
                    }

                    // A synchronous hit is delivered here. Otherwise the cache listener above
                    // handles the result.
                    final Drawable d = mImageCache.get(request.cachePath, request.cacheListener, request.options);
                    if (isDrawableValid(d))
                    {
                        notifyImageLoaded(removePendingRequest(request), processImage(d, request.options));
                        if (noCache)
                        {
                            fileCache.deleteFile(request.fileName);
                        }
                    }
                    else
                    {
                        // Nothing is sent to the listener here, because the cache listener still
                        // reports the outcome.
                        LogUtil.i(TAG, "download finish but drawable is invalid (url:"+req.getUrl()+")");
                    }
                }

                @Override
                public void onDownloadProgress(String url, long totalSize, float percent)
                {
                    // Uses get rather than remove because the request is still in flight. Progress
                    // for a request that was cancelled or finished is dropped.
                    notifyImageProgress(getPendingRequest(request), percent);
                }

                @Override
                public void onRequestStart(AsyncHttpRequest req)
                {
                }

                @Override
                public void onRequestEnqueque(AsyncHttpRequest req)
                {
                }
            };
            // Example: after five recorded decode failures the count is 5, which is not below
            // MAX_DECODE_FIALED_TIME. The download is skipped and onImageFailed fires.
            int currentFailedTime = getCurrentDecodeFailedTime(url);
            if(currentFailedTime < MAX_DECODE_FIALED_TIME)
            {
                mImageDownloader.download(url, request.downloadPath, highPriority ? ThreadPool.Priority.HIGH : ThreadPool.Priority.NORMAL, request.downloadListener);
            }
            else
            {
                LogUtil.e(TAG, "load image failed [" + url + " reach max decode failed time ]");
                notifyImageFailed(removePendingRequest(request));
            }

        }
        else
        {
            // A local path with no valid file on disk.
            notifyImageFailed(removePendingRequest(request));
        }

        // Only the existing-file branch can set drawable. The download branch delivers through its
        // listener.
        if (isDrawableValid(drawable))
        {
            notifyImageLoaded(removePendingRequest(request), processImage(drawable, request.options));
        }

    }

    /**
     * Returns the first preferLocalUrls entry whose file exists and is non-empty, or url
     * unchanged. The probe request has no options, so a network entry is checked against the
     * loader's default file cache, not options.fileCache.
     */
    private String chooseProperUrl(String url, Options options)
    {
        String[] localUrls = options == null ? null : options.preferLocalUrls;
        if (localUrls != null)
        {
            for (String locUrl : localUrls)
            {
                if (isEmpty(locUrl))
                {
                    continue;
                }
                final Request request = generateRequest(null, locUrl, null, null);
                if (getImageFile(request) != null)
                {
                    url = locUrl;
                    break;
                }
            }
        }

        return url;
    }

    /**
     * options.fileCache wins when set. Otherwise the loader's own file cache is used.
     */
    private FileCacheService getImageFileCache(Request request)
    {
        FileCacheService cache = request.options != null ? request.options.fileCache : null;
        if (cache == null)
        {
            cache = mFileCache;
        }
        return cache;
    }

    private File getImageFile(Request request)
    {
        final String url = request.url;
        AssertUtil.assertTrue(!isEmpty(url));
        File path = null;
        FileCacheService cache = getImageFileCache(request);
        if (URLUtil.isNetworkUrl(url))
        {
            path = cache.getFile(request.fileName);
        }
        else
        {
            path = new File(url);
        }

        return isFileValid(path) ? path : null;
    }

    /**
     * For a network URL, asks the file cache for the path of the hashed name. If that path is
     * empty, it retries with getImagePath(request, false). A local path is returned as it is.
     */
    private String getImagePath(Request request)
    {
        final String url = request.url;
        AssertUtil.assertTrue(!isEmpty(url));

        String path = null;
        FileCacheService cache = getImageFileCache(request);
        if (URLUtil.isNetworkUrl(url))
        {
            path = cache.getPath(request.fileName);
        }
        else
        {
            path = url;
        }
        boolean network = URLUtil.isNetworkUrl(url);
        return (network && isEmpty(path)) ? getImagePath(request, false) : path;
    }

    /**
     * The flag is passed straight to the file cache's getPath. Local paths ignore it.
     */
    private String getImagePath(Request request, boolean filesDir)
    {
        final String url = request.url;
        AssertUtil.assertTrue(!isEmpty(url));

        String path = null;
        FileCacheService cache = getImageFileCache(request);
        if (URLUtil.isNetworkUrl(url))
        {
            path = cache.getPath(request.fileName, filesDir);
        }
        else
        {
            path = url;
        }

        return path;
    }

    /**
     * Normalises the URL and derives a key with DownloadRequest.generateUrlKey, using the URL
     * itself when the key is empty. The key is hashed into the file name shared by downloads,
     * lookups and deletes. Listeners receive origUrl, which callers that notify nobody leave null.
     */
    private Request generateRequest(String origUrl, String actualUrl, ImageLoadListener listener, Options options)
    {
        actualUrl = processUrl(actualUrl);
        String urlKey = DownloadRequest.generateUrlKey(actualUrl);
        if (isEmpty(urlKey))
        {
            urlKey = actualUrl;
        }
        Request request = new Request(actualUrl, origUrl, listener, options);
        request.fileName = generateFileName(urlKey);
        return request;
    }

    /**
     * Returns false if an equal request is already pending. The existing entry is kept, so only
     * the first caller's listener will be notified.
     */
    private boolean addPendingRequest(Request request)
    {
        boolean ok = false;
        if (request != null)
        {
            synchronized (mPendingRequests)
            {
                Request pendingRequest = mPendingRequests.get(request);
                if (pendingRequest == null)
                {
                    mPendingRequests.put(request, request);
                }
                ok = (pendingRequest == null);
            }
        }
        return ok;
    }

    /**
     * The check and the swap happen under one lock, so a concurrent cancel either removes the old
     * entry first, which stops the load, or finds the new one.
     */
    private boolean replacePendingRequest(Request oldRequest, Request newRequest)
    {
        synchronized (mPendingRequests)
        {
            if (mPendingRequests.remove(oldRequest) == null)
            {
                return false;
            }
            mPendingRequests.put(newRequest, newRequest);
            return true;
        }
    }

    private Request getPendingRequest(Request request)
    {
        if(request == null)
            return null;
        else
            synchronized (mPendingRequests)
            {
                return mPendingRequests.get(request);
            }
    }

    private Request removePendingRequest(Request request)
    {
        if(request == null)
            return null;
        else
            synchronized (mPendingRequests)
            {
                return mPendingRequests.remove(request);
            }
    }

    /**
     * Returns all pending requests and empties the map. Returns null when nothing is pending and
     * out is null. A supplied out is cleared first.
     */
    private Collection<Request> collectPendingRequest(Collection<Request> out)
    {
        synchronized (mPendingRequests)
        {
            if (out != null)
            {
                out.clear();
            }

            if (!mPendingRequests.isEmpty())
            {
                if (out == null)
                {
                    out = new ArrayList<Request>(mPendingRequests.values());
                }
                else
                {
                    out.addAll(mPendingRequests.values());
                }
                mPendingRequests.clear(); // just clear
            }

            return out;
        }
    }

    /**
     * The request passed in is normally the one just removed from the pending map. Null means it
     * was already finished or cancelled, so nothing is sent.
     */
    private void notifyImageCanceled(final Request request)
    {
        if (request != null)
        {
            final Options options = request.options;
            final boolean useMainThread = options == null ? false : options.useMainThread;
            if (!useMainThread)
            {
                request.listener.onImageCanceled(request.origUrl, options);
            }
            else
            {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        request.listener.onImageCanceled(request.origUrl, options);
                    }
                });
            }
        }
    }

    /**
     * Same threading rule as notifyImageCanceled. Listeners receive origUrl, not the rewritten
     * URL.
     */
    private void notifyImageFailed(final Request request)
    {
        if (request != null)
        {
            final Options options = request.options;
            final boolean useMainThread = options == null ? false : options.useMainThread;
            if (!useMainThread)
            {
                request.listener.onImageFailed(request.origUrl, options);
            }
            else
            {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        request.listener.onImageFailed(request.origUrl, options);
                    }
                });
            }
        }
    }

    /**
     * The drawable has already been through processImage when it reaches this method.
     */
    private void notifyImageLoaded(final Request request, final Drawable drawable)
    {
        if (request != null)
        {
            final Options options = request.options;
            final boolean useMainThread = options == null ? false : options.useMainThread;
            if (!useMainThread)
            {
                request.listener.onImageLoaded(request.origUrl, drawable, options);
            }
            else
            {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        request.listener.onImageLoaded(request.origUrl, drawable, options);
                    }
                });
            }
        }
    }

    /**
     * Called with the still-pending request, so progress can arrive many times before the final
     * callback.
     */
    private void notifyImageProgress(final Request request, final float progress)
    {
        if (request != null)
        {
            final Options options = request.options;
            final boolean useMainThread = options == null ? false : options.useMainThread;
            if (!useMainThread)
            {
                request.listener.onImageProgress(request.origUrl, progress, options);
            }
            else
            {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        request.listener.onImageProgress(request.origUrl, progress, options);
                    }
                });
            }
        }
    }

    /**
     * Returns the drawable unchanged when no extraProcessor is set.
     */
    private static Drawable processImage(Drawable drawable, Options options)
    {
        if (options != null && options.extraProcessor != null)
        {
            drawable = options.extraProcessor.doProcess(drawable);
        }
        return drawable;
    }

    /**
     * processUrl returns null only for empty input, so this amounts to a non-empty check.
     */
    private static boolean checkIncomingUrl(String url)
    {
        return !isEmpty(url) && !isEmpty(processUrl(url));
    }

    private static String processUrl(String url)
    {
        if (isEmpty(url))
        {
            return null;
        }

        if (!URLUtil.isNetworkUrl(url))
        {
            String path = url;
            if (path.startsWith(FILE_URL_PREFIX))
            {
                path = path.substring(FILE_URL_PREFIX.length());
            }
            if (!path.startsWith(File.separator))
            {
                path = File.separator + path;
            }

            url = path;
        }

        return url;
    }

    /**
     * Uses StringUtils.hash, falling back to String.hashCode in decimal when the hash is empty.
     */
    private static String generateFileName(String url)
    {
        if (isEmpty(url))
        {
            return null;
        }

        String fileName = StringUtils.hash(url);
        if (isEmpty(fileName))
        {
            fileName = String.valueOf(url.hashCode());
        }

        return fileName;
    }

    private static boolean isDrawableValid(Drawable drawable)
    {
        return (drawable != null);
    }

    private static boolean isFileValid(File file)
    {
        // Zero-length files count as missing, so an empty download is treated as absent and
        // fetched again.
        return (file != null && file.isFile() && file.length() > 0);
    }

    private static boolean isEmpty(String s)
    {
        return (s == null || s.length() == 0);
    }

    /**
     * Double-checked locking on the class. The application context is used rather than the
     * caller's context.
     */
    public static ImageLoader getInstance(Context appContext)
    {
        if (sInstance != null)
        {
            return sInstance;
        }

        synchronized (ImageLoader.class)
        {

            if (sInstance != null)
            {
                return sInstance;
            }

            sInstance = new ImageLoader(appContext.getApplicationContext());

            return sInstance;
        }
    }
}

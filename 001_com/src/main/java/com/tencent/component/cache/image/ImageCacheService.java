/*
 * Turns an image URL or file path plus decode options into a Drawable, answering from a memory
 * cache when it can and otherwise running a load job on a thread pool. load and loadNow first map
 * the request to an ImageCacheKey through keyMap, so the sample size, which needs a bounds decode,
 * is worked out once per request. On a miss, load registers the callback under that key, and only
 * the first waiting callback submits a loader; its Future goes into pendingTasks. When the loader
 * ends, its listener transforms, caches and tracks the bitmap and tells every waiting callback.
 * Loaders reach the memory cache, the lazily created disk cache and a shared buffer pool only
 * through loaderCallback.
 */
package com.tencent.component.cache.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.cache.DiskCacheFactory;
import com.tencent.component.cache.common.BufferPool;
import com.tencent.component.cache.common.DiskCache;
import com.tencent.component.cache.common.LruCache;
import com.tencent.component.cache.common.LruMap;
import com.tencent.component.uri.UriParser;
import com.tencent.component.image.image.BitmapImage;
import com.tencent.component.imageloader.image.CacheableBitmap;
import com.tencent.component.imageloader.job.BitmapLoadJob;
import com.tencent.component.imageloader.job.GifLoadJob;
import com.tencent.component.imageloader.job.ImageLoadJob;
import com.tencent.component.imageloader.job.NetworkLoadJob;
import com.tencent.component.utils.AndroidVersion;
import com.tencent.component.utils.BitmapUtils;
import com.tencent.component.utils.CrashReporter;
import com.tencent.component.utils.Preconditions;
import com.tencent.component.utils.StorageUtils;
import com.tencent.component.utils.StringUtils;
import com.tencent.component.utils.collections.MultiHashMap;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.Future;
import com.tencent.component.utils.thread.JobListener;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ImageCacheService
{
  private static volatile ImageCacheService sInstance;
  /**
   * Static, so every loader thread acquires and releases buffers from this one pool through
   * loaderCallback.
   */
  private static final BufferPool bufferPool = new BufferPool(4, 204800);
  /**
   * Bounds decoded by decodeBounds, keyed by path, length and modification time, so a rewritten
   * file misses and is decoded again.
   */
  private static final LruCache<FileKey, BitmapFactory.Options> optionsCache = new LruCache(1000);
  static final HybridImageCache.Holder<ImageCacheKey> defaultHandler = new HybridImageCache.Holder<ImageCacheKey>()
  {
  };
  private final ThreadPool threadPool;
  private final Context context;
  private final HybridImageCache<ImageCacheKey> memoryCache;
  /**
   * Created on first disk read or write by initDiskCache; volatile so the unsynchronized null
   * checks in readFromDiskCache and writeToDiskCache see a finished instance.
   */
  private volatile DiskCache diskCache;
  /**
   * Serialises lookup and put on diskCache; the key building and prefix check run outside it.
   */
  private final Object diskLock = new Object();

  /**
   * Remembers the key computed for a request; load drops an entry whose cached bitmap is gone or
   * recycled, so the next request computes a fresh key.
   */
  private final LruMap<RequestKey, ImageCacheKey> keyMap = new LruMap(500);
  /**
   * One Future per key whose loader is still running, guarded by its own monitor; cancel and
   * cancelPending take futures from here to stop loads.
   */
  private final HashMap<ImageCacheKey, Future<?>> pendingTasks = new HashMap();
  /**
   * Callbacks waiting for each key, guarded by its own monitor; a load's onEnd removes and
   * notifies all of them at once, including ones added while it ran.
   */
  private final MultiHashMap<ImageCacheKey, LoadCallback> callbacks = new MultiHashMap();

  /**
   * Byte budgets for computeSampleSize: decodeBudget caps the decode, smallDecodeBudget decides
   * whether a coarser sample may step back down.
   */
  private final int decodeBudget;
  private final int smallDecodeBudget;
  /**
   * The loaders' only route to the memory cache, the disk cache and the buffer pool.
   */
  private final ImageLoadJob.Callback loaderCallback = new ImageLoadJob.Callback()
  {
    @Override
    public CacheableBitmap getFromMemory(ImageCacheKey key)
    {
      return ImageCacheService.this.memoryCache.get(key);
    }

    @Override
    public boolean readFromDiskCache(ImageCacheKey key, BufferPool.Entry buffer)
    {
      return ImageCacheService.this.readFromDiskCache(key, buffer);
    }

    @Override
    public void writeToDiskCache(ImageCacheKey key, byte[] data)
    {
      ImageCacheService.this.writeToDiskCache(key, data);
    }

    @Override
    public BufferPool.Entry acquireBuffer()
    {
      return ImageCacheService.bufferPool.acquire();
    }

    @Override
    public void releaseBuffer(BufferPool.Entry buffer)
    {
      ImageCacheService.bufferPool.release(buffer);
    }
  };

  private ImageCacheService(Context context) {
    // The application context is kept so the singleton holds no Activity.
    this.context = context.getApplicationContext();

    this.threadPool = ThreadPool.getInstance();

    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    // getMemoryClass needs API level 5; older systems, and a non-positive answer, fall back to 16.
    int memoryClass = AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.ECLAIR ? am.getMemoryClass() : 16;

    if (memoryClass <= 0) {
      memoryClass = 16;
    }

    // The two limits are a quarter and 35% of the memory class in bytes; for 64 that is 16777216
    // and 23488102.
    this.memoryCache = new HybridImageCache((int)(memoryClass * 1048576 * 0.25F), (int)(memoryClass * 1048576 * 0.35F));

    int maxDecodeSize = (int)(memoryClass * 1048576 * 0.2F);

    // With memoryClass 16, 20% is 3355443 bytes, so the 10485760 floor applies; with 64 it is
    // 13421772 and the floor does not.
    maxDecodeSize = Math.max(maxDecodeSize, 10485760);
    this.decodeBudget = maxDecodeSize;
    maxDecodeSize = (int)(memoryClass * 1048576 * 0.0625F);
    // For 64 this is 4194304; for 16 it is 1048576, raised to the floor of 2097152.
    this.smallDecodeBudget = Math.max(maxDecodeSize, 2097152);
  }

  /**
   * Returns the drawable only on a memory hit through an already mapped key; otherwise returns
   * null, and with a callback the result arrives later on a pool thread.
   */
  public Drawable load(final String url, final LoadCallback callback, final ImageOptions options) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    final RequestKey requestKey = buildKey(url, options);
    ImageCacheKey cacheKey = this.keyMap.get(requestKey);
    CacheableBitmap cacheableBitmap;
    if (cacheKey != null) {
      cacheableBitmap = this.memoryCache.get(cacheKey);
      if (isUsable(cacheableBitmap)) {
        return toDrawable(cacheKey, cacheableBitmap);
      }
      this.keyMap.remove(requestKey);
    }

    // Without a callback a miss starts no load at all.
    if (callback == null) {
      return null;
    }

    // Null options count as high priority, matching the ImageOptions default.
    final boolean highPriority = options == null ? true : options.highPriority;
    ThreadPool.getInstance().submit(new ThreadPool.Job<Object>()
    {
      @Override
      public Object run(ThreadPool.JobContext jc) {
        jc.acquire(0);

        // The key is built on the pool thread because createImageKey may decode file bounds.
        ImageCacheKey existingKey = ImageCacheService.this.keyMap.get(requestKey);
        ImageCacheKey cacheKey = existingKey != null ? existingKey : ImageCacheService.this.createImageKey(requestKey.url, options);

        // A missing or empty local file fails at once, before the key is stored, so nothing about
        // it is cached.
        if (ImageCacheService.isLocalFile(requestKey.url) && !ImageCacheService.isExistingFile(requestKey.url)) {
          Throwable exception = new FileNotFoundException("file " + requestKey.url + " doesn't exist or is not a file!");
          ImageCacheService.this.handleException(exception);
          ImageCacheService.this.notifyFailure(cacheKey, callback, exception);

          return null;
        }

        if (existingKey == null)
        {
          ImageCacheService.this.keyMap.put(requestKey, cacheKey);
        }
        // Checked again because another request may have filled the cache since the caller's
        // check.
        CacheableBitmap cacheableBitmap = ImageCacheService.this.memoryCache.get(cacheKey);
        if (ImageCacheService.isUsable(cacheableBitmap)) {
          ImageCacheService.this.notifySuccess(cacheKey, callback, ImageCacheService.toDrawable(cacheKey, cacheableBitmap));
        }
        else if (ImageCacheService.this.addCallback(cacheKey, callback))
        {
          // only the first callback for a key starts a load job
          final ImageCacheKey finalKey = cacheKey;
          Future future = ImageCacheService.this.threadPool.submit(ImageCacheService.this.createLoader(cacheKey), new JobListener<ImageLoadResult>()
          {
            @Override
            public void onStart(Future<ImageLoadResult> future) {
            }

            @Override
            public void onEnd(Future<ImageLoadResult> future)
            {
              // Removed first, so a cancel arriving after this point finds no future to stop.
              synchronized (ImageCacheService.this.pendingTasks) {
                ImageCacheService.this.pendingTasks.remove(finalKey);
              }
              ImageLoadResult result = future.get();
              CacheableBitmap cacheableBitmap = result == null ? null : ImageCacheService.this.applyTransform(result.getImage(), finalKey);

              // Takes every callback waiting on the key, not only the one that started the load.
              Collection callbacks = ImageCacheService.this.removeCallbacks(finalKey, null);

              // Logs and reports the loader's error; on OutOfMemoryError this also empties the
              // memory cache.
              if (result != null)
                ImageCacheService.this.handleException(result.getError());
              if (!ImageCacheService.isUsable(cacheableBitmap)) {
                // A cancelled load notifies nobody here: cancel and cancelPending have already
                // removed its callbacks and told them onCancelled.
                if (!future.isCancelled()) {
                  ImageCacheService.this.notifyFailure(finalKey, callbacks, result != null ? result.getError() : null);
                }

              }
              else
              {
                // A usable result is cached even when the future was cancelled, so a later request
                // can hit it.
                ImageCacheService.this.memoryCache.put(finalKey, cacheableBitmap);
                ImageCacheService.this.trackBitmap(cacheableBitmap);

                if (!future.isCancelled())
                  ImageCacheService.this.notifySuccess(finalKey, callbacks, ImageCacheService.toDrawable(finalKey, cacheableBitmap));
              }
            }
          }
          , highPriority ? ThreadPool.Priority.HIGH : ThreadPool.Priority.NORMAL);

          // Recorded so cancel and cancelPending can stop the loader.
          synchronized (ImageCacheService.this.pendingTasks) {
            ImageCacheService.this.pendingTasks.put(cacheKey, future);
          }
        }
        return null;
      }
    }
    , highPriority ? ThreadPool.Priority.HIGH : ThreadPool.Priority.NORMAL);

    return null;
  }

  /**
   * Loads on the calling thread with the default job context; no callbacks, no pendingTasks entry,
   * and the bitmap is not passed to ImageTracker.
   */
  public Drawable loadNow(String url, ImageOptions options)
  {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    RequestKey requestKey = buildKey(url, options);
    ImageCacheKey existingKey = this.keyMap.get(requestKey);
    ImageCacheKey cacheKey = existingKey != null ? existingKey : createImageKey(url, options);

    CacheableBitmap cacheableBitmap = this.memoryCache.get(cacheKey);
    if (isUsable(cacheableBitmap)) {
      return toDrawable(cacheKey, cacheableBitmap);
    }

    // Unlike load, a missing file just returns null; nothing is reported.
    if (isLocalFile(url) && !isExistingFile(url)) {
      return null;
    }

    if (existingKey == null) {
      this.keyMap.put(requestKey, cacheKey);
    }

    ImageLoadJob loadJob = createLoader(cacheKey);
    ImageLoadResult loadResult = loadJob.call(ThreadPool.defaultContext);
    cacheableBitmap = loadResult == null ? null : applyTransform(loadResult.getImage(), cacheKey);
    if (isUsable(cacheableBitmap)) {
      this.memoryCache.put(cacheKey, cacheableBitmap);
    }
    // Null when loading or transforming gave nothing usable.
    return toDrawable(cacheKey, cacheableBitmap);
  }

  public void cancelPending() {
    // Callbacks are taken before the futures are cancelled, so a loader ending meanwhile finds
    // none to notify and each callback hears only onCancelled.
    MultiHashMap<ImageCacheKey, LoadCallback> callbacks = takeCallbacks(null);
    ArrayList<Future> pendings = null;
    synchronized (this.pendingTasks) {
      if (!this.pendingTasks.isEmpty()) {
        pendings = new ArrayList<Future>(this.pendingTasks.values());
        this.pendingTasks.clear();
      }
    }

    if (pendings != null) {
      // Futures are cancelled outside the pendingTasks lock so their listeners can take it in
      // onEnd.
      for (Future future : pendings) {
        if (future != null) {
          future.cancel();
        }
      }
    }

    if (callbacks != null)
      for (ImageCacheKey key : callbacks.keySet()) {
        if (key != null)
          notifyCancelled(key, callbacks.get(key));
      }
  }

  public void clearAll()
  {
    cancelPending();
    // Pending loads are cancelled first so none can put a bitmap back after the clear.
    this.memoryCache.clear();
  }

  /**
   * The image loader's form of load: options in its terms, and a listener told on a pool thread.
   * Returns the drawable at once on a memory hit.
   */
  public Drawable get(String path, ImageCacheListener listener, Options options)
  {
    // A null listener means no callback, so a miss returns null and starts no load.
    return load(path, listener == null ? null : new ListenerCallback(listener), toImageOptions(options));
  }

  /**
   * The image loader's form of loadNow: decodes on the calling thread.
   */
  public Drawable getSync(String path, Options options)
  {
    return loadNow(path, toImageOptions(options));
  }

  /**
   * The listener is told onCanceled and hears nothing more of the load; the load itself stops
   * when no other listener waits for it.
   */
  public void cancel(String path, ImageCacheListener listener, Options options)
  {
    if (TextUtils.isEmpty(path) || listener == null) {
      return;
    }
    // Finds the key only once load's pool job has stored it; before that this returns without
    // calling onCanceled.
    ImageCacheKey cacheKey = this.keyMap.get(buildKey(path, toImageOptions(options)));
    if (cacheKey == null) {
      return;
    }
    LoadCallback callback = new ListenerCallback(listener);
    boolean last;
    synchronized (this.callbacks) {
      // A fresh wrapper can remove the stored one because ListenerCallback equality is listener
      // identity.
      if (!this.callbacks.remove(cacheKey, callback)) {
        return;
      }
      // Decided inside the lock so a callback added concurrently is counted.
      last = this.callbacks.valueCount(cacheKey) == 0;
    }
    if (last) {
      Future<?> future;
      synchronized (this.pendingTasks) {
        future = this.pendingTasks.remove(cacheKey);
      }
      if (future != null) {
        future.cancel();
      }
    }
    // Told on the calling thread, after the loader has been cancelled if it was the last listener.
    callback.onCancelled(cacheKey.source);
  }

  /**
   * Drops the decoded images of the file at path from memory, whatever options decoded them.
   */
  public void clear(final String path)
  {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    this.memoryCache.remove(new HybridImageCache.KeyFilter<ImageCacheKey>() {
      @Override
      public boolean accept(ImageCacheKey key) {
        // Matches on the source only, so entries with any sample size, config or transformer are
        // dropped.
        return path.equals(key.source);
      }
    });
  }

  public void clear()
  {
    // Same as clearAll: pending loads cancelled, memory cache emptied.
    clearAll();
  }

  /**
   * clipWidth and clipHeight bound the decoded size; justCover keeps the image at least as large
   * as that box on both sides.
   */
  private static ImageOptions toImageOptions(Options options)
  {
    if (options == null) {
      return null;
    }
    ImageOptions out = new ImageOptions();
    // Only the Options fields are read here, apart from useDiskCache and transformer, which
    // Options inherits; width, height and the other inherited fields are ignored.
    out.width = options.clipWidth;
    out.height = options.clipHeight;
    out.approximate = options.justCover;
    out.config = options.imageConfig;
    out.highPriority = options.priority;
    // tryStream becomes cacheInMemory, which changes RequestKey equality.
    out.cacheInMemory = options.tryStream;
    out.useDiskCache = options.useDiskCache;
    out.transformer = options.transformer;
    return out;
  }

  /**
   * Wraps an ImageCacheListener; equal to every wrapper of the same listener, so cancel finds it.
   */
  private static final class ListenerCallback implements LoadCallback
  {
    final ImageCacheListener listener;

    ListenerCallback(ImageCacheListener listener) {
      this.listener = listener;
    }

    @Override
    public void onCancelled(String url) {
      this.listener.onCanceled(url);
    }

    @Override
    public void onSuccess(String url, Drawable drawable) {
      this.listener.onSucceed(url, drawable);
    }

    @Override
    public void onFailure(String url, Throwable error) {
      this.listener.onFailed(url, error);
    }

    @Override
    public boolean equals(Object o) {
      // Identity of the wrapped listener, with hashCode to match, so two wrappers of one listener
      // are one callback in the MultiHashMap.
      return (o instanceof ListenerCallback) && ((ListenerCallback)o).listener == this.listener;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(this.listener);
    }
  }

  /**
   * Logs and reports e to the crash reporter; for OutOfMemoryError it empties the memory cache and
   * asks for garbage collection twice, returning true.
   */
  private boolean handleException(Throwable e)
  {
    boolean outOfMemory = false;
    if (e != null) {
      Logger.e("ImageCacheService", "handle exception, thread=" + Thread.currentThread().getId(), e);

      CrashReporter.report(this.context, e);

      if ((e instanceof OutOfMemoryError)) {
        outOfMemory = true;
        this.memoryCache.clear();
        System.gc();
        System.gc();
      }
    }
    return outOfMemory;
  }

  /**
   * Every callback is given the key's source, the string the caller passed in; null callbacks in
   * the collection are skipped.
   */
  private void notifySuccess(ImageCacheKey cacheKey, Collection<LoadCallback> callbacks, Drawable drawable)
  {
    if ((cacheKey != null) && (callbacks != null)) {
      String url = cacheKey.source;

      for (LoadCallback callback : callbacks)
        if (callback != null)
          callback.onSuccess(url, drawable);
    }
  }

  private void notifySuccess(ImageCacheKey cacheKey, LoadCallback callback, Drawable drawable)
  {
    if ((cacheKey != null) && (callback != null)) {
      String url = cacheKey.source;
      callback.onSuccess(url, drawable);
    }
  }

  private void notifyFailure(ImageCacheKey cacheKey, Collection<LoadCallback> callbacks, Throwable exception)
  {
    if ((cacheKey != null) && (callbacks != null)) {
      String url = cacheKey.source;

      for (LoadCallback callback : callbacks)
        if (callback != null)
          callback.onFailure(url, exception);
    }
  }

  private void notifyFailure(ImageCacheKey cacheKey, LoadCallback callback, Throwable exception)
  {
    if ((cacheKey != null) && (callback != null)) {
      String url = cacheKey.source;
      callback.onFailure(url, exception);
    }
  }

  private void notifyCancelled(ImageCacheKey cacheKey, Collection<LoadCallback> callbacks)
  {
    if ((cacheKey != null) && (callbacks != null)) {
      String url = cacheKey.source;

      for (LoadCallback callback : callbacks)
        if (callback != null)
          callback.onCancelled(url);
    }
  }

  /**
   * True only when the key had no waiting callback before this one, which is the signal to start a
   * loader; a null callback is not added and returns false.
   */
  private boolean addCallback(ImageCacheKey cacheKey, LoadCallback callback) {
    if (callback == null) {
      return false;
    }

    synchronized (this.callbacks) {
      boolean first = this.callbacks.valueCount(cacheKey) == 0;
      this.callbacks.add(cacheKey, callback);
      return first;
    }
  }

  /**
   * With a null output, returns the removed collection itself, which may be null; otherwise output
   * is cleared, filled and returned.
   */
  private Collection<LoadCallback> removeCallbacks(ImageCacheKey cacheKey, Collection<LoadCallback> output)
  {
    Collection callbacks;
    synchronized (this.callbacks) {
      callbacks = this.callbacks.remove(cacheKey);
    }

    if (output != null) {
      output.clear();
      if (callbacks != null) {
        output.addAll(callbacks);
      }
      return output;
    }

    return callbacks;
  }

  /**
   * Moves all waiting callbacks out under one lock; with a null output and nothing waiting it
   * returns null.
   */
  private MultiHashMap<ImageCacheKey, LoadCallback> takeCallbacks(MultiHashMap<ImageCacheKey, LoadCallback> output)
  {
    synchronized (this.callbacks) {
      if (output != null) {
        output.clear();
      }

      if (!this.callbacks.isEmpty()) {
        if (output == null) {
          output = new MultiHashMap();
        }

        output.putAll(this.callbacks);

        this.callbacks.clear();
      }

      return output;
    }
  }

  /**
   * Picks a power-of-two sample for a local file. For a 4000x3000 image bounded to 1000x1000
   * without approximate, scale is sqrt(4*3)=3.46, rounded up to sample 4; with approximate it uses
   * the looser side, 3000/1000=3, also giving 4.
   */
  private int computeSampleSize(String filePath, ImageOptions options) {
    int maxWidth = options == null ? -1 : options.width;
    int maxHeight = options == null ? -1 : options.height;
    boolean approximate = options == null ? false : options.approximate;
    // A missing or non-positive bound means that side is unbounded.
    maxWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
    maxHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;

    BitmapFactory.Options boundsOptions = decodeBounds(filePath);
    // When the bounds cannot be read, the file is decoded at full size.
    if (boundsOptions == null) {
      return 1;
    }

    int actualWidth = boundsOptions.outWidth;
    int actualHeight = boundsOptions.outHeight;

    float scale = 1.0F;

    if ((actualWidth > maxWidth) || (actualHeight > maxHeight)) {
      float larger;
      float smaller;
      // Comparing cross products picks the side whose limit is less tight, so scaling by it leaves
      // the other side at or above its limit.
      if (maxWidth * actualHeight > maxHeight * actualWidth) {
        larger = actualWidth;
        smaller = maxWidth;
      } else {
        larger = actualHeight;
        smaller = maxHeight;
      }

      if (approximate)
        scale = larger / smaller;
      else {
        // geometric mean of the width and height ratios, or the bounded side's ratio when only one
        // side is bounded
        scale = (maxWidth == Integer.MAX_VALUE) || (maxHeight == Integer.MAX_VALUE) ? Math.max((float)actualWidth / maxWidth, (float)actualHeight / maxHeight) : (float)Math.sqrt(((float)actualWidth / maxWidth) * ((float)actualHeight / maxHeight));
      }

      if (scale < 1.0F) {
        scale = 1.0F;
      }
    }

    // Smallest power with 2^power >= scale: scale 3.46 gives power 2, sample 4; scale 1 gives
    // power 0.
    int powerOfTwo = 0;
    while (scale > 1 << powerOfTwo) {
      powerOfTwo++;
    }

    if (powerOfTwo > 0) {
      // For scale 3 and sample 4 the overshoot is 1.33, above 1.2, so the power steps down one if
      // the image at sample 4 fits smallDecodeBudget; for 4000x3000 that is 12000000 bytes, which
      // does not fit.
      float neighborOverScale = (1 << powerOfTwo) / scale;
      if ((neighborOverScale > 1.2F) && (fitsInBudget(actualWidth, actualHeight, 1 << powerOfTwo, this.smallDecodeBudget)))
      {
        powerOfTwo--;
      }
    }

    // Raises the sample until the decode fits decodeBudget, which bounds the memory of very large
    // images however small the requested scale.
    while (!fitsInBudget(actualWidth, actualHeight, 1 << powerOfTwo, this.decodeBudget)) {
      powerOfTwo++;
    }

    return 1 << powerOfTwo;
  }

  /**
   * Budget of zero or less always fits. Pixels are w*h/ratio at 4 bytes each, so 4000x3000 at
   * ratio 4 costs 12000000 bytes, compared with the smaller of the memory cache's size() and the
   * budget.
   */
  private boolean fitsInBudget(int w, int h, float ratio, int budget)
  {
    if (budget <= 0) {
      return true;
    }

    ratio = ratio < 1.0F ? 1.0F : ratio;
    int pixels = (int)(w * h / ratio);

    int budgetCap = Math.min(this.memoryCache.size(), budget);
    return pixels * 4 <= budgetCap;
  }

  private static RequestKey buildKey(String url, ImageOptions options)
  {
    return new RequestKey(url, options);
  }

  /**
   * Builds the cache key from the request; this may read file bounds, so load calls it on a pool
   * thread.
   */
  private ImageCacheKey createImageKey(String url, ImageOptions options)
  {
    BitmapTransformer transformer = options == null ? ImageOptions.defaultTransformer : options.transformer;
    boolean useDiskCache = options == null ? true : options.useDiskCache;

    Bitmap.Config config = options == null ? ImageOptions.defaultConfig : options.config;

    // With the disk cache on this is always true; with it off, it is false for network URLs and
    // GIFs.
    boolean useAlpha = !useDiskCache ? !isNotCacheable(url) : useDiskCache;
    // Network images keep sample 1; only local files are measured.
    int sampleSize = isLocalFile(url) ? computeSampleSize(url, options) : 1;

    ImageCacheKey cacheKey = new ImageCacheKey(url, sampleSize, useAlpha, config, transformer);
    cacheKey.setSize(options);
    return cacheKey;
  }
  private ImageLoadJob createLoader(ImageCacheKey cacheKey) {
    // Network schemes get NetworkLoadJob; a GIF whose key has useAlpha false gets GifLoadJob;
    // anything else is decoded by BitmapLoadJob, each with the key's config.
    return isNetworkUrl(cacheKey.source) ? new NetworkLoadJob(this.context, cacheKey, this.loaderCallback) : (!cacheKey.useAlpha) && (isGif(cacheKey.source)) ? new GifLoadJob(cacheKey, this.loaderCallback, cacheKey.config) : new BitmapLoadJob(cacheKey, this.loaderCallback, cacheKey.config);
  }

  private static Drawable toDrawable(ImageCacheKey cacheKey, CacheableBitmap cacheableBitmap)
  {
    // Null for a missing or recycled bitmap, so callers may pass a failed load straight through.
    return !isUsable(cacheableBitmap) ? null : cacheableBitmap.toDrawable(cacheKey);
  }

  /**
   * Only BitmapImage results are transformed; other images, a null key or no transformer return
   * the input unchanged.
   */
  private CacheableBitmap applyTransform(CacheableBitmap input, ImageCacheKey cacheKey) {
    if ((input == null) || (cacheKey == null)) {
      return input;
    }

    BitmapTransformer transformer = cacheKey.transformer;
    if (transformer == null) {
      return input;
    }

    if (!(input instanceof BitmapImage)) {
      return input;
    }

    Bitmap bitmap = ((BitmapImage)input).getBitmap();
    int oldw = bitmap.getWidth();
    int oldh = bitmap.getHeight();

    Bitmap output = null;
    try {
      output = transformer.transformBitmap(bitmap, true);
    } catch (Throwable e) {
      // A throwing transformer is reported and the untransformed image is used.
      handleException(e);
    }

    if ((output == null) || (output == bitmap)) {
      return input;
    }

    // keep the size of the original bitmap
    BitmapImage image = new BitmapImage(output);
    image.getSize().width = oldw;
    image.getSize().height = oldh;
    return image;
  }

  /**
   * Called only on the asynchronous path, after the bitmap is in the memory cache.
   */
  private void trackBitmap(CacheableBitmap cacheableBitmap) {
    if (isUsable(cacheableBitmap))
      ImageTracker.getInstance(this.context).track(cacheableBitmap);
  }

  private static boolean isLocalFile(String url)
  {
    // Anything that does not parse as a network scheme counts as local, including unparseable
    // strings.
    return !isNetworkUrl(url);
  }

  private static boolean isNotCacheable(String url)
  {
    return (isNetworkUrl(url)) || (isGif(url));
  }

  private static boolean isGif(String path) {
    BitmapFactory.Options options = decodeBounds(path);
    // Detection uses the decoded MIME type, not the file extension.
    return options != null ? "image/gif".equalsIgnoreCase(options.outMimeType) : false;
  }

  private static boolean isNetworkUrl(String url)
  {
    UriParser.ParsedUri parsed = UriParser.parse(url);
    return (parsed != null) && (UriParser.isNetworkScheme(parsed.scheme));
  }

  private static BitmapFactory.Options decodeBounds(String path)
  {
    // The FileKey reads the file's length and modification time, so this lookup touches the file
    // system even on a hit.
    FileKey key = new FileKey(path);
    BitmapFactory.Options options = optionsCache.get(key);
    if (options == null) {
      options = new BitmapFactory.Options();
      options.inPreferredConfig = ImageOptions.defaultConfig;
      try
      {
        BitmapUtils.decodeFileBounds(path, options);
        optionsCache.put(key, options);
      }
      catch (Throwable e) {
        // Failures return null and are not cached, so the next call tries again.
        e.printStackTrace();
        options = null;
      }
    }
    return options;
  }

  private static boolean isUsable(CacheableBitmap cacheableBitmap) {
    return (cacheableBitmap != null) && (!cacheableBitmap.isRecycled());
  }

  private static boolean isExistingFile(String file) {
    boolean result = false;
    if (!TextUtils.isEmpty(file)) {
      File f = new File(file);
      // An empty file counts as missing.
      result = (f.isFile()) && (f.length() > 0L);
    }
    return result;
  }

  /**
   * Synchronized on the service with a second null check, so concurrent first uses create only one
   * disk cache.
   */
  private synchronized void initDiskCache(Context context)
  {
    if (this.diskCache == null)
      this.diskCache = DiskCacheFactory.create(context, !StorageUtils.isExternal(context) ? "img_" + StringUtils.hash(StorageUtils.getCachePath(context)) : "img", 2500, 104857600, 1);
  }

  private boolean readFromDiskCache(ImageCacheKey key, BufferPool.Entry buffer)
  {
    if (key == null) {
      return false;
    }

    if (this.diskCache == null) {
      initDiskCache(this.context);
      if (this.diskCache == null) {
        return false;
      }
    }

    byte[] prefix = key.keyBytes();
    // Entries are found by a 64-bit hash of the key bytes, so two keys can collide; the prefix
    // check below tells them apart.
    long keyHash = StringUtils.hashToLong(prefix);
    try
    {
      DiskCache.Lookup lookup = new DiskCache.Lookup();
      lookup.key = keyHash;
      lookup.data = buffer.data;
      synchronized (this.diskLock) {
        if (!this.diskCache.lookup(lookup)) {
          return false;
        }
      }
      // the stored entry must start with the key bytes
      if (hasPrefix(prefix, lookup.data)) {
        // The lookup may have filled a different array, so the buffer takes it; with a 40-byte
        // prefix and a 1040-byte entry, offset is 40 and length 1000.
        buffer.data = lookup.data;
        buffer.offset = prefix.length;
        buffer.length = lookup.size - prefix.length;
        return true;
      }
    } catch (IOException e) {
    }
    // A miss, a colliding entry or an IOException all read as not cached.
    return false;
  }

  private void writeToDiskCache(ImageCacheKey key, byte[] data) {
    if ((key == null) || (data == null)) {
      return;
    }

    if (this.diskCache == null) {
      initDiskCache(this.context);
      if (this.diskCache == null) {
        return;
      }
    }

    // entries are stored as the key bytes followed by the image data
    byte[] prefix = key.keyBytes();
    // The same hash as readFromDiskCache, so a later lookup finds this entry.
    long keyHash = StringUtils.hashToLong(prefix);
    ByteBuffer buffer = ByteBuffer.allocate(prefix.length + data.length);
    buffer.put(prefix);
    buffer.put(data);
    synchronized (this.diskLock) {
      try {
        // A failed write is ignored; the image is simply loaded again next time.
        this.diskCache.put(keyHash, buffer.array());
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Data shorter than the prefix never matches.
   */
  private static boolean hasPrefix(byte[] prefix, byte[] data) {
    int len = prefix.length;
    if (data.length < len) {
      return false;
    }
    for (int i = 0; i < len; i++) {
      if (prefix[i] != data[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Double-checked creation on the volatile sInstance; the context matters only on the first call.
   */
  public static ImageCacheService getInstance(Context context)
  {
    if (sInstance != null) {
      return sInstance;
    }

    synchronized (ImageCacheService.class) {
      if (sInstance != null) {
        return sInstance;
      }
      sInstance = new ImageCacheService(context);
      return sInstance;
    }
  }

  /**
   * Identifies a file's contents by path, length and modification time; a missing file reads as
   * length 0 and time 0.
   */
  static final class FileKey
  {
    private final String path;
    private final long length;
    private final long lastModified;

    public FileKey(String path)
    {
      Preconditions.checkArgument(path != null);

      this.path = path;

      File file = new File(path);
      this.length = file.length();
      this.lastModified = file.lastModified();
    }

    @Override
    public int hashCode()
    {
      int result = 17;
      result = result * 31 + this.path.hashCode();
      result = result * 31 + (int)(this.length ^ this.length >>> 32);
      result = result * 31 + (int)(this.lastModified ^ this.lastModified >>> 32);
      return result;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) {
        return true;
      }
      if ((o == null) || (!(o instanceof FileKey))) {
        return false;
      }
      FileKey other = (FileKey)o;
      return (this.path.equals(other.path)) && (this.length == other.length) && (this.lastModified == other.lastModified);
    }
  }

  /**
   * Equality covers every option that changes the decoded image; highPriority is left out so
   * priority alone never splits entries.
   */
  static final class RequestKey
  {
    final String url;
    final int width;
    final int height;
    final boolean approximate;
    final boolean useDiskCache;
    final boolean cacheInMemory;
    final Bitmap.Config config;
    final String transformKey;

    public RequestKey(String url, ImageCacheService.ImageOptions options)
    {
      // Callers check for an empty url first, so this throws only when they are bypassed.
      Preconditions.checkArgument(!TextUtils.isEmpty(url));

      this.url = url;
      this.width = (options == null ? -1 : options.width);
      this.height = (options == null ? -1 : options.height);
      this.approximate = (options == null ? false : options.approximate);
      this.useDiskCache = (options == null ? true : options.useDiskCache);
      this.cacheInMemory = (options == null ? false : options.cacheInMemory);
      this.config = (options == null ? ImageCacheService.ImageOptions.defaultConfig : options.config);

      BitmapTransformer transformer = options == null ? ImageCacheService.ImageOptions.defaultTransformer : options.transformer;

      // Transformers compare by class name plus their own key, so separate instances with the same
      // key share one entry.
      this.transformKey = (transformer == null ? null : transformer.getClass().getName() + "#" + transformer.getKey());
    }

    @Override
    public boolean equals(Object o)
    {
      if ((o == null) || (!(o instanceof RequestKey))) {
        return false;
      }

      RequestKey other = (RequestKey)o;
      return (safeEquals(this.url, other.url)) && (this.width == other.width) && (this.height == other.height) && (this.approximate == other.approximate) && (this.useDiskCache == other.useDiskCache) && (this.cacheInMemory == other.cacheInMemory) && (safeEquals(this.config, other.config)) && (safeEquals(this.transformKey, other.transformKey));
    }

    @Override
    public int hashCode()
    {
      int result = 17;
      result = result * 31 + safeHash(this.url);
      result = result * 31 + this.width;
      result = result * 31 + this.height;
      result = result * 31 + (this.approximate ? 1 : 0);
      result = result * 31 + (this.useDiskCache ? 1 : 0);
      result = result * 31 + (this.cacheInMemory ? 1 : 0);
      result = result * 31 + safeHash(this.config);
      result = result * 31 + safeHash(this.transformKey);
      return result;
    }

    private static boolean safeEquals(Object x, Object y)
    {
      return x == null ? y == null : x.equals(y);
    }

    private static int safeHash(Object x)
    {
      return x == null ? 0 : x.hashCode();
    }
  }

  /**
   * Defaults here equal the null-options defaults used throughout, except that RequestKey and
   * createImageKey read them field by field.
   */
  public static class ImageOptions
    implements Cloneable
  {
    public static final Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;

    public static final BitmapTransformer defaultTransformer = null;

    public int width = -1;
    public int height = -1;
    public boolean approximate = false;
    public boolean highPriority = true;
    public boolean useDiskCache = true;
    public boolean cacheInMemory = false;

    public Bitmap.Config config = defaultConfig;
    public BitmapTransformer transformer = defaultTransformer;

    /**
     * Identity equality and hash, and final, so two option objects with equal fields are still
     * distinct.
     */
    @Override
    public final int hashCode() {
      return super.hashCode();
    }
    @Override
    public final boolean equals(Object object) {
      return super.equals(object);
    }

    /**
     * A field-by-field clone, so the copy shares the transformer; returns null only if cloning
     * throws.
     */
    public final ImageOptions copy() {
      ImageOptions src = null;
      try {
        src = (ImageOptions)clone();
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
      return src;
    }
  }

  /**
   * Options in the image loader's terms (see toImageOptions).
   */
  public static class Options extends ImageOptions
  {
    /**
     * Its fields map onto ImageOptions in toImageOptions, and justCover defaults to true where
     * approximate defaults to false.
     */
    public static final Bitmap.Config DEFAULT_IMAGE_CONFIG = defaultConfig;

    public int clipWidth = -1;
    public int clipHeight = -1;
    public boolean justCover = true;
    public Bitmap.Config imageConfig = DEFAULT_IMAGE_CONFIG;
    public boolean priority = true;
    public boolean tryStream = false;
  }

  /**
   * ListenerCallback maps LoadCallback calls onto these methods.
   */
  public interface ImageCacheListener
  {
    void onCanceled(String path);

    void onFailed(String path, Throwable throwable);

    void onSucceed(String path, Drawable drawable);
  }

  /**
   * For load, onSuccess and onFailure run on pool threads; onCancelled runs on the thread that
   * called cancel or cancelPending.
   */
  public static abstract interface LoadCallback
  {
    public abstract void onCancelled(String url);

    public abstract void onSuccess(String url, Drawable drawable);

    public abstract void onFailure(String url, Throwable error);
  }
}

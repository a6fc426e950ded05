/*
 * Binds an ExtendImageView to ImageLoader so that the view shows a default image while a URL
 * loads, the loaded image (optionally animated) when it arrives, and a fail image when loading
 * fails. AsyncImageableImpl keeps the current URL in mUrl. setAsyncImageUrl starts a request and
 * uses the loader's synchronous result first; otherwise it waits for WeakImageLoadListener
 * callbacks, which are dropped once mUrl no longer matches the URL they report. Each state change
 * updates imageStatus and is forwarded to the public and internal AsyncImageListener.
 * AsyncExtendOptions holds per-view settings that are filled into the loader options for each new
 * request.
 */
package com.tencent.component.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.component.annotation.PluginApi;
import com.tencent.component.cache.file.FileCacheService;
import com.tencent.component.image.ImageLoader;
import com.tencent.component.utils.AssertUtil;
import com.tencent.component.utils.DebugUtil;
import com.tencent.component.utils.log.LogUtil;

import java.lang.ref.WeakReference;

public interface AsyncImageable {

    /**
     * Callbacks receive the owner passed to AsyncImageableImpl's constructor, or the impl itself
     * when that owner is null; onImageProgress only comes from asynchronous loader callbacks,
     * never from a synchronous cache hit.
     */
    interface AsyncImageListener {

        @PluginApi(since = 4)
        void onImageStarted(AsyncImageable asyncOwner);

        @PluginApi(since = 4)
        void onImageProgress(AsyncImageable asyncOwner, float current);

        @PluginApi(since = 4)
        void onImageFailed(AsyncImageable asyncOwner);

        @PluginApi(since = 4)
        void onImageLoaded(AsyncImageable asyncOwner);
    }

    public static final String TAG = "AsyncImageable";

    /**
     * Values stored in imageStatus: INIT when a new URL is accepted, STARTED when a request
     * begins, LOADING on each progress callback, and finally LOADED or FAILED.
     */
    public static final int IMAGE_STATUS_INIT = 0;
    public static final int IMAGE_STATUS_STARTED = 1;
    public static final int IMAGE_STATUS_LOADING = 2;
    public static final int IMAGE_STATUS_LOADED = 3;
    public static final int IMAGE_STATUS_FAILED = 4;

    /**
     * AsyncImageableImpl reads these settings at each accepted setAsyncImageUrl call, so a change
     * affects the next request, not one already running.
     */
    public static class AsyncExtendOptions {
        @PluginApi(since = 4)
        public Object obj;

        // clip options
        int clipWidth = -1;
        /**
         * Both clip sizes default to -1 and are handed unchanged to the loader by fillOptions.
         */
        int clipHeight = -1;

        // view config
        String[] preferLocalUrls;

        boolean justCover = true;
        Bitmap.Config imageConfig = ImageLoader.Options.DEFAULT_IMAGE_CONFIG;
        FileCacheService fileCache = null;

        // controll config
        boolean priority = true;
        Animation inAnimation = null;
        Animation outAnimation = null;
        /**
         * When true, the request passes no listener to the loader, so only an immediate result can
         * be shown and a null result is reported as a failure.
         */
        boolean justMemoryCache = false;

        AsyncExtendOptions() {

        }

        @PluginApi(since = 4)
        public void setPriority(boolean priority) {
            if (this.priority != priority) {
                this.priority = priority;
            }
        }

        @PluginApi(since = 4)
        public void setJustMemoryCache(boolean justMemoryCache) {
            if (this.justMemoryCache != justMemoryCache) {
                this.justMemoryCache = justMemoryCache;
            }
        }

        @PluginApi(since = 4)
        public void setAnimation(Animation inAnim, Animation outAnim) {
            if (this.inAnimation != inAnim || this.outAnimation != outAnim) {
                this.inAnimation = inAnim;
                this.outAnimation = outAnim;
            }
        }

        /**
         * onClipSizeChanged runs only when the width or height differs from the stored value;
         * setting the same size twice does not call it.
         */
        @PluginApi(since = 4)
        public void setClipSize(int width, int height) {
            if (clipWidth != width || clipHeight != height) {
                clipWidth = width;
                clipHeight = height;
                onClipSizeChanged(clipWidth, clipHeight);
            }
        }

        /**
         * Copies clip size, justCover, imageConfig, fileCache and priority into the loader
         * options; animations, justMemoryCache and preferLocalUrls are not copied and are read by
         * AsyncImageableImpl directly.
         */
        final void fillOptions(ImageLoader.Options options) {
            options.clipWidth = clipWidth;
            options.clipHeight = clipHeight;
            options.justCover = justCover;
            options.imageConfig = imageConfig;
            options.fileCache = fileCache;
            options.priority = priority;
        }

        /**
         * Subclass hook, empty by default, called after the new clip size has been stored.
         */
        protected void onClipSizeChanged(int width, int height) {

        }

    }

    class AsyncImageableImpl implements AsyncImageable {
        private final ExtendImageView mImageView;
        /**
         * Created once per instance and passed as the listener for every request that is not
         * memory-cache only; it holds only a weak reference back to this object.
         */
        private final WeakImageLoadListener mImageLoadListener;
        private final AsyncImageable mAsyncListenerCallback;
        private final ImageLoader mImageLoader;

        private String mUrl = null;
        /**
         * Holds the hashCode of the drawable this object last set on the view, or 0 if none, so
         * ensureDrawable can notice when something else replaced the image.
         */
        private int mAsyncImageId;

        private AsyncExtendOptions mAsyncOptions = new AsyncExtendOptions();
        /**
         * Base options for requests; replaced by a copy on each accepted URL before the extend
         * options are filled in.
         */
        private ImageLoader.Options mOptions = new ImageLoader.Options();

        private AsyncImageListener mAsyncListener;
        private AsyncImageListener mInternalAsyncListener;

        int defaultImageId = 0;
        Drawable defaultImage = null;
        int failImageId = 0;
        Drawable failImage = null;
        volatile int imageStatus;

        private final Thread mMainThread = Looper.getMainLooper().getThread();

        public AsyncImageableImpl(ExtendImageView container, AsyncImageable callback) {
            mImageView = container;
            mImageLoadListener = new WeakImageLoadListener(this);
            mAsyncListenerCallback = callback;
            mImageLoader = ImageLoader.getInstance(container.getContext());
            // Set once here, so the flag is carried on the options object that each request's copy
            // is made from.
            mOptions.useMainThread = true;
        }

        @Override
        public AsyncExtendOptions getAsyncOptions() {
            return mAsyncOptions;
        }

        @Override
        public String getAsyncImageUrl() {
            return mUrl;
        }

        @Override
        public void setAsyncImageUrl(String url) {
            setAsyncImageUrl(url, EMPTY_STR_ARRAY);
        }

        @Override
        public void setAsyncDefaultImage(int imageId) {
            // A resource id clears any drawable default and vice versa, and applyDefaultImage
            // prefers the drawable. The default is shown at once only when no URL is current;
            // otherwise it is used the next time applyDefaultImage runs.
            defaultImageId = imageId;
            defaultImage = null;
            if (TextUtils.isEmpty(mUrl)) {
                applyDefaultImage();
            }
        }

        @Override
        public void setAsyncDefaultImage(Drawable drawable) {
            defaultImageId = 0;
            defaultImage = drawable;
            if (TextUtils.isEmpty(mUrl)) {
                applyDefaultImage();
            }
        }

        /**
         * Stored only; the fail image is applied by the loader's failure callback, not by a
         * memory-cache miss.
         */
        @Override
        public void setAsyncFailImage(int imageId) {
            failImageId = imageId;
            failImage = null;
        }

        @Override
        public void setAsyncFailImage(Drawable drawable) {
            failImageId = 0;
            failImage = drawable;
        }

        private static final String[] EMPTY_STR_ARRAY = new String[0];

        private void setAsyncImageUrl(String url, String... preferLocalUrls) {
            // Runs first so that, if the view's drawable was replaced since the last async image,
            // mUrl is cleared and the same URL is loaded again instead of being skipped.
            ensureDrawable();
            // Only the URL is compared with mUrl, so a call with the same URL and different
            // preferLocalUrls is skipped. Example: with mUrl "a", a call with "a" returns here;
            // with mUrl null, a call with "" also returns and just shows the default image.
            if (!checkAsyncShouldLoad(url, preferLocalUrls)) {
                if (TextUtils.isEmpty(url)) {
                    applyDefaultImage();
                }
                return;
            }

            // set flag
            imageStatus = IMAGE_STATUS_INIT;
            mUrl = url;
            mAsyncOptions.preferLocalUrls = preferLocalUrls;
            // Each accepted request works on the object returned by copy() rather than on the one
            // the previous request was given.
            mOptions = (ImageLoader.Options) mOptions.copy();
            mAsyncOptions.fillOptions(mOptions);

            Drawable out = null;
            // True if url or any preferLocalUrls entry is non-empty; otherwise no request starts,
            // the status stays INIT and only the default image is applied.
            if (checkAsyncValid(url, preferLocalUrls)) {
                notifyAsyncImageStart();
                boolean justMemoryCache = mAsyncOptions.justMemoryCache;
                // A non-null return is an immediate result, applied without animation; null means
                // the image will arrive through mImageLoadListener, or, with justMemoryCache, not
                // at all.
                out = mImageLoader.loadImage(url, justMemoryCache ? null : mImageLoadListener, mOptions);
                if (out != null) {
                    applyAsyncImage(out, false);
                    notifyAsyncImageLoaded();
                } else if (justMemoryCache) {
                    // Clearing mUrl lets the same URL pass checkAsyncShouldLoad and be requested
                    // again later.
                    resetAsyncImage();
                    notifyAsyncImageFailed();
                }
            }

            // Shows the default image as a placeholder while loading, and also after a
            // memory-cache miss or when neither url nor any preferred local URL is usable.
            if (out == null) {
                applyDefaultImage();
            }
        }

        @Override
        public void setAsyncImageListener(AsyncImageListener l) {
            mAsyncListener = l;
        }

        public int getImageStatus() {
            return imageStatus;
        }

        private void ensureThread(String methodName) {
            if (Thread.currentThread() != mMainThread) {
                throw new RuntimeException(methodName + " can ONLY be called within main thread!");
            }
        }

        private void ensureDrawable() {
            // Zero means no async image was set on the view, so there is nothing to compare.
            int id = mAsyncImageId;
            if (id != 0) {
                Drawable drawable = mImageView.getDrawable();
                if (drawable == null || drawable.hashCode() != id) {
                    resetAsyncImage();
                }
            }
        }

        private boolean checkAsyncShouldLoad(String url, String[] preferLocalUrls) {
            return checkAsyncChanged(url, preferLocalUrls);
        }

        private boolean checkAsyncChanged(String url, String[] preferLocalUrls) {
            return !equalsString(mUrl, url);
        }

        /**
         * Example: url null with preferLocalUrls {"", "x"} is valid; url null with an empty or
         * null array is not.
         */
        private static boolean checkAsyncValid(String url, String[] preferLocalUrls) {
            boolean valid = !TextUtils.isEmpty(url);
            if (!valid) {
                if (preferLocalUrls != null && preferLocalUrls.length > 0) {
                    for (String tmpUrl : preferLocalUrls) {
                        if (!TextUtils.isEmpty(tmpUrl)) {
                            valid = true;
                            break;
                        }
                    }
                }
            }
            return valid;
        }

        private void resetAsyncImage() {
            mUrl = null;
        }

        /**
         * justEffect is false for a synchronous result and true for a loader callback, where the
         * configured animations run. With an out animation the new drawable is set only when that
         * animation ends, and then the in animation starts; scheduleAnimation performs that swap
         * at once if in is null.
         */
        private void applyAsyncImage(Drawable drawable, boolean justEffect) {
            if (drawable != null) {
                if (!justEffect) {
                    mImageView.setImageDrawable(drawable);
                } else {
                    final Drawable fDrawable = drawable;
                    final Animation in = mAsyncOptions.inAnimation;
                    final Animation out = mAsyncOptions.outAnimation;
                    if (out != null) {
                        scheduleAnimation(mImageView, out, new Runnable() {

                            @Override
                            public void run() {
                                mImageView.setImageDrawable(fDrawable);
                                scheduleAnimation(mImageView, in, null);
                            }

                        });
                    } else if (in != null) {
                        mImageView.setImageDrawable(drawable);
                        scheduleAnimation(mImageView, in, null);
                    } else {
                        mImageView.setImageDrawable(drawable);
                    }
                }
                // Recorded immediately, even when the drawable swap waits for the out animation to
                // end; ensureDrawable compares this id with the view's current drawable.
                mAsyncImageId = drawable.hashCode();
            } else {
                mAsyncImageId = 0;
            }
        }

        /**
         * A drawable takes precedence over a resource id; with neither set, the view keeps
         * whatever image it already shows.
         */
        private void applyDefaultImage() {
            Drawable drawable = defaultImage;
            int imageId = defaultImageId;
            if (drawable != null) {
                mImageView.setImageDrawable(drawable);
            } else if (imageId != 0) {
                mImageView.setImageResource(imageId);
            }
        }

        private void applyFailImage() {
            Drawable drawable = failImage;
            int imageId = failImageId;
            if (drawable != null) {
                mImageView.setImageDrawable(drawable);
            } else if (imageId != 0) {
                mImageView.setImageResource(imageId);
            }
        }

        private void notifyAsyncImageStart() {
            // Status is updated before any listener runs, so listeners that read it see the new
            // value; the public listener is called before the internal one.
            imageStatus = IMAGE_STATUS_STARTED;
            AsyncImageListener l = mAsyncListener;
            AsyncImageable owner = mAsyncListenerCallback;
            if (l != null) {
                l.onImageStarted(owner != null ? owner : this);
            }
            l = mInternalAsyncListener;
            if (l != null) {
                l.onImageStarted(owner != null ? owner : this);
            }
        }

        private void notifyAsyncImageProgress(float current) {
            imageStatus = IMAGE_STATUS_LOADING;
            AsyncImageListener l = mAsyncListener;
            AsyncImageable owner = mAsyncListenerCallback;
            if (l != null) {
                l.onImageProgress(owner != null ? owner : this, current);
            }
            l = mInternalAsyncListener;
            if (l != null) {
                l.onImageProgress(owner != null ? owner : this, current);
            }
        }

        private void notifyAsyncImageLoaded() {
            imageStatus = IMAGE_STATUS_LOADED;
            AsyncImageListener l = mAsyncListener;
            AsyncImageable owner = mAsyncListenerCallback;
            if (l != null) {
                l.onImageLoaded(owner != null ? owner : this);
            }
            l = mInternalAsyncListener;
            if (l != null) {
                l.onImageLoaded(owner != null ? owner : this);
            }
        }

        private void notifyAsyncImageFailed() {
            imageStatus = IMAGE_STATUS_FAILED;
            AsyncImageListener l = mAsyncListener;
            AsyncImageable owner = mAsyncListenerCallback;
            if (l != null) {
                l.onImageFailed(owner != null ? owner : this);
            }
            l = mInternalAsyncListener;
            if (l != null) {
                l.onImageFailed(owner != null ? owner : this);
            }
        }

        /**
         * With a null view or animation the runnable runs synchronously, so callers reach the same
         * end state with or without animation. Setting the listener replaces any listener already
         * attached to this Animation object.
         */
        private static void scheduleAnimation(View view, Animation anim, final Runnable postRunnable) {
            if (view == null || anim == null) {
                if (postRunnable != null) {
                    postRunnable.run();
                }
                return;
            }
            view.clearAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation paramAnimation) {
                }

                public void onAnimationRepeat(Animation paramAnimation) {
                }

                public void onAnimationEnd(Animation paramAnimation) {
                    if (postRunnable != null) {
                        postRunnable.run();
                    }
                }
            });
            view.startAnimation(anim);
        }

        /**
         * Null-safe equality: two nulls are equal, and null never equals a non-null string.
         */
        private static boolean equalsString(String a, String b) {
            return a == b || (a != null && a.equals(b));
        }

        /**
         * Because the impl is held weakly, a pending request does not keep it reachable; callbacks
         * that arrive after it has been collected find null and do nothing.
         */
        static class WeakImageLoadListener implements ImageLoader.ImageLoadListener {
            private WeakReference<AsyncImageableImpl> mAsyncImageableRef;

            public WeakImageLoadListener(AsyncImageableImpl asyncImageable) {
                AssertUtil.assertTrue(asyncImageable != null);
                mAsyncImageableRef = new WeakReference<AsyncImageableImpl>(asyncImageable);
            }

            @Override
            public void onImageCanceled(String url, ImageLoader.Options options) {

            }

            @Override
            public void onImageFailed(String url, ImageLoader.Options options) {
                AsyncImageableImpl asyncImageable = getAsyncImageable();
                if (asyncImageable != null) {
                    String[] preferLocalUrls = options == null ? null : options.preferLocalUrls;
                    // Acts only if the reported URL still equals mUrl, so a failure for an older
                    // URL is dropped. mUrl is cleared after the fail image is set, which lets
                    // setting the same URL again retry the load.
                    if (!asyncImageable.checkAsyncChanged(url, preferLocalUrls)) {
                        asyncImageable.applyFailImage();
                        asyncImageable.resetAsyncImage();
                        asyncImageable.notifyAsyncImageFailed();
                    }
                }
            }

            @Override
            public void onImageLoaded(String url, Drawable drawable, ImageLoader.Options options) {
                AsyncImageableImpl asyncImageable = getAsyncImageable();
                if (asyncImageable == null) {
                    LogUtil.i(TAG, "cannot find asyncImageable after " + url + " loaded.");
                    return;
                }

                String[] preferLocalUrls = options == null ? null : options.preferLocalUrls;
                if (!asyncImageable.checkAsyncChanged(url, preferLocalUrls)) {
                    // Animated apply, because this result arrives after the default image has
                    // already been shown as a placeholder.
                    asyncImageable.applyAsyncImage(drawable, true);
                    asyncImageable.notifyAsyncImageLoaded();
                } else if (DebugUtil.isDebuggable()) {
                    LogUtil.i(TAG, "image url changed after " + url + " loaded.");
                }
            }

            @Override
            public void onImageProgress(String url, float current, ImageLoader.Options options) {
                AsyncImageableImpl asyncImageable = getAsyncImageable();
                if (asyncImageable != null) {
                    String[] preferLocalUrls = options == null ? null : options.preferLocalUrls;
                    // Progress for a URL that is no longer current is ignored and does not move
                    // the status to LOADING.
                    if (!asyncImageable.checkAsyncChanged(url, preferLocalUrls)) {
                        asyncImageable.notifyAsyncImageProgress(current);
                    }
                }
            }

            private AsyncImageableImpl getAsyncImageable() {
                return mAsyncImageableRef.get();
            }

        }
    }

    @PluginApi(since = 4)
    public String getAsyncImageUrl();

    @PluginApi(since = 4)
    public void setAsyncImageUrl(String url);

    @PluginApi(since = 4)
    public void setAsyncDefaultImage(int imageId);

    @PluginApi(since = 4)
    public void setAsyncDefaultImage(Drawable defDrawable);

    @PluginApi(since = 4)
    public void setAsyncFailImage(int imageId);

    @PluginApi(since = 4)
    public void setAsyncFailImage(Drawable defDrawable);

    @PluginApi(since = 4)
    public void setAsyncImageListener(AsyncImageListener l);

    public AsyncExtendOptions getAsyncOptions();

}

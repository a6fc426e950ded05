/*
 * On devices below Honeycomb, tracks BitmapImage wrappers with phantom references and recycles
 * their underlying Bitmap once a wrapper becomes unreachable. The first added tracker lazily
 * starts a daemon, lowest-priority thread that blocks on the reference queue, recycles each
 * enqueued tracker's bitmap and removes it from the list. Tracked sizes are summed, and when the
 * sum reaches a throttle derived from the device memory class, two explicit GCs are requested to
 * push unreachable wrappers onto the queue. exitWhenFinished blocks further tracking and lets the
 * thread end once the list is empty.
 */
package com.tencent.component.cache.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.tencent.component.image.image.BitmapImage;
import com.tencent.component.imageloader.image.CacheableBitmap;
import com.tencent.component.utils.log.LogUtil;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片跟踪器，
 * 
 * 
 */
final class ImageTracker {

    private static final String TAG = "ImageTracker";

    private static final String THREAD_NAME = TAG;

    private static final int DEFAULT_HEAP_SIZE = 16;

    private static final int THREAD_PRIORITY = android.os.Process.THREAD_PRIORITY_LOWEST;

    /**
     * The throttle is one eighth of the memory class in bytes, capped at GC_THROTTLE_MAX.
     */
    private static final float GC_THROTTLE_FACTOR = 0.125F;

    private static final int GC_THROTTLE_MAX = 6 << 20;

    private static final int MEGABYTE = 1 << 20;

    /**
     * Created on the first addTracker and never recreated after it exits.
     */
    private Thread mRepeater;

    /**
     * 当前被跟踪的图片
     */
    private final List<Tracker> mTrackers = Collections.synchronizedList(new ArrayList<Tracker>());

    private final ReferenceQueue<Object> mQueue = new ReferenceQueue<Object>();

    /**
     * 当trackers为空时，是否退出
     */
    private volatile boolean mExitWhenFinish = false;

    /**
     * 自最后一次强制gc以来，分配的内存总量
     */
    private int mGCAmount = 0;

    private final int mGCThrottle;

    private ImageTracker(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = DEFAULT_HEAP_SIZE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            memClass = am.getMemoryClass();
        }

        // Example: memClass 32 gives 32 MB × 0.125 = 4194304 bytes; memClass 64 gives 8 MB, capped
        // to 6291456; a memClass of 0 or less falls back to 16, giving 2 MB.
        mGCThrottle = min((int) (MEGABYTE * (memClass > 0 ? memClass : DEFAULT_HEAP_SIZE) * GC_THROTTLE_FACTOR), GC_THROTTLE_MAX);
    }

    public void track(CacheableBitmap image) {
        // On Honeycomb and later this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            addTracker(image);
    }

    private synchronized void addTracker(CacheableBitmap image) {Tracker<BitmapImage> tracker;
        if (image == null) {
            return;
        }
        if (!image.isTrackable()) {
            return;
        }
        if (mExitWhenFinish) {
            throw new IllegalStateException("No new trackers can be added once exitWhenFinished() is called");
        }
        if (mRepeater == null) {
            mRepeater = new Repeater();
            mRepeater.start();
        }
        // Sizes are counted before the type check, so CacheableBitmaps that are not BitmapImage
        // still push toward a GC without being tracked.
        gcTracker(image);
        tracker = null;
        if (image instanceof BitmapImage) {
            tracker = new BitmapTracker((BitmapImage) image, mQueue);
        }
        if (tracker != null) {
            mTrackers.add(tracker);
        }

    }

    private synchronized void gcTracker(CacheableBitmap image) {
        // The counter resets on reaching the throttle, so explicit GCs happen at most once per
        // throttle's worth of tracked bytes.
        mGCAmount += image.size();
        if (mGCAmount >= mGCThrottle) {
            mGCAmount = 0;
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();

        }
    }

    public int getTrackCount() {
        return mTrackers.size();
    }

    public synchronized void exitWhenFinished() {
        if (!mExitWhenFinish) {
            mExitWhenFinish = true;
            if (mRepeater != null) {
                // Interrupting wakes the thread blocked in mQueue.remove() so it can re-check the
                // exit condition.
                synchronized (mRepeater) {
                    mRepeater.interrupt();
                }
            }
        }
    }

    private static int min(int int_x, int int_y) {
        if (int_x >= int_y)
            return int_y;
        else
            return int_x;
    }

    /**
     * @param context 建议使用ApplicationContext
     */
    public static ImageTracker getInstance(Context context) {
        // Double-checked locking on the volatile sInstance; only the first caller's context is
        // used.
        if (sInstance == null) {
            synchronized (ImageTracker.class) {
                if (sInstance == null) {
                    sInstance = new ImageTracker(context);
                }
            }
        }

        return sInstance;
    }

    private static volatile ImageTracker sInstance;

    /**
     * A PhantomReference's get() always returns null, so subclasses must hold whatever they need
     * to clean up.
     */
    private abstract static class Tracker<V extends CacheableBitmap> extends PhantomReference<V> {
        public Tracker(V r, ReferenceQueue<? super CacheableBitmap> q) {
            super(r, q);

        }

        public abstract void recycle();
    }

    private static final class BitmapTracker extends Tracker<BitmapImage> {

        /**
         * Weak view of the bitmap; the strong reference below keeps it until it is recycled.
         */
        private final WeakReference<Bitmap> mBitmapRef;

        /**
         * Strong reference to the Bitmap itself rather than the wrapper, keeping the bitmap
         * reachable after the wrapper is collected so it can still be recycled.
         */
        private Bitmap mBitmap;

        public BitmapTracker(BitmapImage r, ReferenceQueue<? super CacheableBitmap> q) {
            super(r, q);
            Bitmap bmp = null;
            if (r != null) {
                bmp = r.getBitmap();
            }
            mBitmapRef = bmp == null ? null : new WeakReference<Bitmap>(bmp);
            mBitmap = bmp;
        }

        @Override
        public void recycle() {
            // A wrapper that had no bitmap leaves mBitmapRef null, and recycle does nothing.
            if (mBitmapRef != null) {
                Bitmap bmp = mBitmap;
                // Nulled before recycling, so a repeated call finds nothing to recycle.
                mBitmap = null;
                if (bmp != null) {
                    try {
                        if (!bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    } catch (Throwable t) {
                        LogUtil.d(TAG, "fail to recycle " + bmp);
                    }
                }
                mBitmapRef.clear();
            }
        }

    }

    private class Repeater extends Thread {
        Repeater() {
            super(THREAD_NAME);
            setDaemon(true);
        }

        public void run() {
            android.os.Process.setThreadPriority(THREAD_PRIORITY);
            // The loop runs until exit is requested and every tracker has been processed; after an
            // interrupt with trackers pending, it blocks again.
            while (!mExitWhenFinish || !mTrackers.isEmpty()) {
                Tracker tracker = null;
                try {
                    tracker = (Tracker) mQueue.remove();
                } catch (Throwable t) {
                    LogUtil.d(TAG, "fail to poll tracker", t);
                }
                if (tracker != null) {
                    // The phantom referent is cleared, the bitmap recycled, and the tracker
                    // removed, so getTrackCount and the loop condition reflect only pending
                    // trackers.
                    tracker.clear();
                    tracker.recycle();
                    mTrackers.remove(tracker);
                }
            }
        }
    }

}

/*
 * Mirrors a MediaProjection screen into an encoder's input Surface through OpenGL ES on a
 * dedicated looper thread. The constructor starts that thread and blocks until its Handler exists.
 * The public methods only post messages, so all EGL and SurfaceTexture work runs on that one
 * thread in posting order. Creating the display builds an EGL context and an external texture
 * wrapped in a SurfaceTexture and Surface, then gives that Surface to a mirroring virtual display.
 * Each new frame is passed to frameAvailableSoon, which rate-limits it, draws it and a watermark
 * into the encoder surface, and reports outcomes through the listener callbacks.
 */
package com.tencent.qqgamemi.srp.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.media.gles.EglCore;
import com.tencent.qqgamemi.srp.media.gles.FullFrameRect;
import com.tencent.qqgamemi.srp.media.gles.OffscreenSurface;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;
import com.tencent.qqgamemi.srp.media.gles.WindowSurface;
import com.tencent.qqgamemi.srp.media.newapi.MediaEncoder;

import java.lang.ref.WeakReference;

/**
 * 虚拟屏幕的处理等
 */
@TargetApi(21)
public class GetScreenData {
    private static final String TAG = "GetScreenData";
    private static final boolean DEBUG = false;

    private GetDataThread mGetDataThread;

    public GetScreenData(MediaProjection mediaProjection, int width,
            int height, int dpi, Surface encoderSurface, MediaEncoder.MediaEncoderListener listener) {

        // The thread must be started before waitUntilReady, and waitUntilReady must finish before
        // any message is posted, because getHandler throws while mReady is false.
        mGetDataThread = new GetDataThread(mediaProjection, width, height, dpi, encoderSurface, listener);
        mGetDataThread.start();
        mGetDataThread.waitUntilReady();
    }

    /**
     * Asks the capture thread to create the virtual display. Call from a thread other than the capture thread.
     */
    public void createVirtualDisplay() {
        LogUtil.d(TAG, "createVirtualDisplay");
        Handler handler = mGetDataThread.getHandler();
        // The GL setup itself runs later on the capture thread; success or failure is reported
        // only through the listener, not returned here.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }

    public void release() {
        LogUtil.d(TAG, "release");
        Handler handler = mGetDataThread.getHandler();
        // Release frees the display and GL objects but leaves the looper running; call shutdown
        // afterwards to end the thread.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_RELEASE));
    }

    /**
     * Tells the capture thread to quit and waits for it to finish. (Call from a thread other than the capture thread)
     */
    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        Handler handler = mGetDataThread.getHandler();
        // Messages are handled in order, so a release posted earlier completes before this
        // shutdown quits the looper.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_SHUTDOWN));

        try {
            // Blocks until run() returns after the looper quits; an interrupt only logs and
            // returns without waiting further.
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }

    private static class GetDataThread extends Thread {
        /**
         * 1000000 / 25 = 40000 µs, so at most about 25 frames per second reach the encoder.
         */
        private static final long TIME_RANGE = 1000000 / 25; // microseconds
        MediaProjection mMediaProjection;
        int mWidth;
        int mHeight;
        int mDensity;
        Surface mInputSurface;

        private GetDataHandler mHandler;
        /**
         * mReady is also volatile, but its writes and the notify/wait handshake always happen
         * under this lock.
         */
        private final Object mLock = new Object();    // guards ready/running
        private volatile boolean mReady = false;

        private EglCore mEglCore;
        private OffscreenSurface mOffscreenSurface;
        private int mTextureId;
        private SurfaceTexture mSurfaceTexture;
        private WindowSurface mEncoderSurface;
        private FullFrameRect mFullFrameBlit;
        /**
         * Reused every frame to hold the SurfaceTexture's 4x4 texture transform, avoiding an
         * allocation per frame.
         */
        private final float[] mTmpMatrix = new float[16];
        private VirtualDisplay mDisplay;
        private Surface mSurface;

        private WaterMarkTexture mWaterMarkTexture;
        /**
         * In microseconds; 0 means no frame has been drawn yet, so the first frame is always
         * drawn.
         */
        private long mLastFrameTime = 0;

        protected final MediaEncoder.MediaEncoderListener mListener;

        public GetDataThread(MediaProjection mediaProjection, int width, int height, int dpi,
                Surface encoderSurface, MediaEncoder.MediaEncoderListener listener) {
            mListener = listener;

            mMediaProjection = mediaProjection;
            mWidth = width;
            mHeight = height;
            mDensity = dpi;
            mInputSurface = encoderSurface;
        }

        @Override
        public void run() {
            // Establish a Looper for this thread, and define a Handler for it.
            Looper.prepare();
            // Created after Looper.prepare so the Handler is bound to this thread's looper.
            mHandler = new GetDataHandler(this);
            LogUtil.d(TAG, "thread ready");
            // notify waitUntilReady()
            synchronized (mLock) {
                // Wakes the constructor's waitUntilReady only once the Handler is assigned.
                mReady = true;
                mLock.notify();
            }
            // message loop. When it ends, it may be due to "abort it by shutdown."
            Looper.loop();
            // After the loop ends, getHandler throws again, so later calls on the outer object
            // fail fast.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            LogUtil.d(TAG, "looper quit");
        }

        /**
         * Waits until thread is ready to receive messages. (Call from separate & non-encoder thread)
         * <p/>
         * Returns immediately if the thread has already started and is ready.
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                // The loop re-checks the flag after every wakeup, so spurious or early wakeups do
                // not return too soon.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * Returns the Handler used to send messages to the encoder thread.(Call from video recorder thread)
         */
        public GetDataHandler getHandler() {
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        /**
         * Quits this thread's Looper, which ends run().
         */
        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // myLooper is the calling thread's looper, so this only works on the capture thread,
            // which is why it is reached through MSG_SHUTDOWN.
            Looper.myLooper().quit();
        }

        /**
         * Called when the SurfaceTexture has a new frame; frames arriving sooner than TIME_RANGE
         * after the last drawn one are consumed but not drawn to the encoder.
         */
        public void frameAvailableSoon() {
            // Null after release, so callbacks arriving after release do nothing.
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }

            boolean bDropFrame = false;

            long curTime = System.nanoTime() / 1000;
            // Example: last drawn at 1,000,000 µs; a frame at 1,030,000 differs by 30,000 < 40,000
            // and is dropped without moving the baseline; a frame at 1,045,000 is drawn and
            // becomes the new baseline.
            if (mLastFrameTime == 0) {
                mLastFrameTime = curTime;
            } else if (curTime - mLastFrameTime < TIME_RANGE) {
                bDropFrame = true;
            } else {
                mLastFrameTime = curTime;
            }

            // Latches the buffer even for dropped frames, so the producer can keep delivering
            // frames.
            mSurfaceTexture.updateTexImage();

            if (!bDropFrame) {
                try {
                    mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                    // Switches from the offscreen surface to the encoder surface; the viewport
                    // covers its full size.
                    mEncoderSurface.makeCurrent();
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                    mWaterMarkTexture.draw();
                    // Stamps the encoder frame with the SurfaceTexture's own timestamp, not the
                    // time of drawing.
                    mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                    mEncoderSurface.swapBuffers();
                } catch (Exception e) {
                    LogUtil.e(TAG, "frameAvailableSoon exception");
                }
            }
        }

        public void createVirtualDisplay() {
            int width = mWidth;
            int height = mHeight;

            // No window surface exists yet, so a small offscreen surface makes the context current
            // before any texture or program is created.
            mEglCore = new EglCore(null, 1);
            mOffscreenSurface = new OffscreenSurface(mEglCore, width, height);
            mOffscreenSurface.makeCurrent();
            mFullFrameBlit = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            // The external-texture program fits SurfaceTexture frames; the same id is the
            // SurfaceTexture's target.
            mTextureId = mFullFrameBlit.createTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Matches the producer buffers to the size used for the virtual display and the
            // viewport.
            mSurfaceTexture.setDefaultBufferSize(width, height);

            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    frameAvailableSoon();
                }
            });
            mSurface = new Surface(mSurfaceTexture);

            try {
                MediaProjection mediaProjection = mMediaProjection;
                // AUTO_MIRROR mirrors the default display into mSurface; a SecurityException here
                // is reported without throwing.
                mDisplay = mediaProjection.createVirtualDisplay("Capturing Display",
                        mWidth, mHeight, mDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mSurface, null, null);
            } catch (SecurityException e) {
                // GL objects created above stay allocated until release runs.
                mListener.onCreateVirtualDisplayFail();
                LogUtil.e(TAG, "createVirtualDisplay failed.");
                return;
            }

            try {
                // Shares mEglCore, so the texture and programs made while the offscreen surface
                // was current also work when drawing to it.
                mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                mWaterMarkTexture = new WaterMarkTexture(null, width, height);
            } catch (Exception e) {
                mListener.onCreateWindowSurfaceFail();
                LogUtil.e(TAG, "new WindowSurface Exception");
                return;
            }

            // Reached only if both the display and the encoder surface were created.
            mListener.onStartSuccess();
        }

        void TestException() {
            throw new SecurityException("Invalid media projection");
        }

        /**
         * Each step checks for null and clears its field, so release is harmless before creation,
         * after a partial failure or when called twice. The display goes first so it stops
         * producing into surfaces freed below, and the EGL core goes last because the other
         * objects depend on its context.
         */
        public void release() {
            LogUtil.d(TAG, "release");
            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
            }
            if (mDisplay != null) {
                mDisplay.release();
                mDisplay = null;
            }
            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            // -1 marks that no texture id is held.
            mTextureId = -1;
            if (mFullFrameBlit != null) {
                mFullFrameBlit.release(true);
                mFullFrameBlit = null;
            }

            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
        }

        /**
         * Handler for GetDataThread.
         */
        private static class GetDataHandler extends Handler {
            /**
             * Handled in handleMessage; any other code throws on the capture thread.
             */
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            /**
             * Weak, so a message left in the queue does not keep the thread object reachable.
             */
            private WeakReference<GetDataThread> mWeakThread;

            public GetDataHandler(GetDataThread thread) {
                mWeakThread = new WeakReference<GetDataThread>(thread);
            }

            @Override  // runs on encoder thread
            public void handleMessage(Message msg) {
                int what = msg.what;

                GetDataThread thread = mWeakThread.get();
                // If the thread object is gone, the message is dropped with only a warning.
                if (thread == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_CREATE_VIRTUAL_DISPLAY:
                        thread.createVirtualDisplay();
                        break;
                    case MSG_RELEASE:
                        thread.release();
                        break;
                    case MSG_SHUTDOWN:
                        thread.shutdown();
                        break;
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}

/*
 * Mirrors the screen into a video encoder's input surface on a dedicated looper thread. The
 * constructor starts GetDataThread and blocks until that thread's handler exists.
 * createVirtualDisplay, release and shutdown only post messages, so all EGL and surface work runs
 * on that one thread, in the order the calls were made. On that thread the virtual display renders
 * into a SurfaceTexture, and each frame is drawn with a watermark onto a WindowSurface wrapping
 * the encoder input, throttled to about 25 frames per second. The listener is told whether setup
 * succeeded, and after shutdown getHandler throws.
 */
package com.tencent.qqgamemi.srp.media.record.base;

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

import java.lang.ref.WeakReference;

public class GetScreenData {

    private static final boolean DEBUG = false;
    private static final String TAG = "GetScreenData";
    /**
     * Owns the capture thread; every public method forwards its work to that thread through its
     * handler.
     */
    private GetDataThread mGetDataThread;

    public GetScreenData(MediaProjection mediaProjection, int videoWidth, int videoHeight, int density, Surface inputSurface, MediaEncoder.MediaEncoderListener encoderListener) {
        mGetDataThread = new GetDataThread(mediaProjection, videoWidth, videoHeight, density, inputSurface, encoderListener);
        mGetDataThread.start();
        // Blocks so the handler exists before any public method calls getHandler.
        mGetDataThread.waitUntilReady();
    }

    /**
     * Asks the data thread to create the virtual display.
     */
    public void createVirtualDisplay() {
        LogUtil.d(TAG, "createVirtualDisplay");
        GetDataHandler handler = mGetDataThread.getHandler();
        // Posted asynchronously: this returns before setup finishes, and the outcome arrives
        // through the listener.
        handler.sendMessage(handler.obtainMessage(GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }

    /**
     * Asks the data thread to release its capture resources.
     */
    public void release() {
        LogUtil.d(TAG, "release");
        GetDataHandler handler = mGetDataThread.getHandler();
        // Queued behind any earlier message, so a pending setup runs before this release.
        handler.sendMessage(handler.obtainMessage(GetDataHandler.MSG_RELEASE));
    }


    /**
     * Stops the data thread and waits for it to finish.
     */
    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataHandler.MSG_SHUTDOWN));
        // Quitting the looper ends run(), which lets join return; an interrupt ends the wait early
        // and is only logged.
        try {
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }


    /**
     * Handler for GetDataThread.
     */
    private static class GetDataHandler extends Handler {
        /**
         * Message codes that handleMessage accepts; any other value throws.
         */
        public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
        public static final int MSG_RELEASE = 3;
        public static final int MSG_SHUTDOWN = 4;
        // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
        // but no real harm in it.
        private WeakReference<GetDataThread> mWeakThread;

        /**
         * Constructor. Instantiate object only from the thread.
         */
        public GetDataHandler(GetDataThread st) {
            mWeakThread = new WeakReference<GetDataThread>(st);
        }

        /**
         * Runs on the looper thread, so the GetDataThread methods it calls never run concurrently
         * with each other.
         */
        @Override  // runs on data thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            GetDataThread getDataThread = mWeakThread.get();
            // Messages that arrive after the thread object has been collected are dropped with a
            // warning.
            if (getDataThread == null) {
                LogUtil.w(TAG, "handleMessage:z weak ref is null");
                return;
            }

            switch (what) {
                case MSG_CREATE_VIRTUAL_DISPLAY:
                    getDataThread.createVirtualDisplay();
                    break;
                case MSG_RELEASE:
                    getDataThread.release();
                    break;
                case MSG_SHUTDOWN:
                    getDataThread.shutdown();
                    break;
                default:
                    throw new RuntimeException("unknown message " + what);
            }
        }
    }


    /**
     * Thread that copies virtual display frames onto the encoder input surface.
     */
    private static class GetDataThread extends Thread {
        // minimum interval between encoded frames, in microseconds (25 fps)
        private static final long TIME_RANGE = 1000 * 1000 / 25;

        private EglCore mEglCore;
        MediaProjection mMediaProjection;
        int mWidth;
        int mHeight;
        int mDensity;
        /**
         * Encoder input surface; frames reach it through mEncoderSurface.
         */
        Surface mInputSurface;
        private WaterMarkTexture mWaterMarkTexture;
        private FullFrameRect mFullFrameBlit;
        /**
         * External texture that receives the virtual display's frames; set to -1 after release.
         */
        private int mTextureId;
        /**
         * Null before setup and after release; frameAvailableSoon checks it to ignore late frames.
         */
        private SurfaceTexture mSurfaceTexture;
        private android.view.Surface mSurface;
        private android.hardware.display.VirtualDisplay mDisplay;
        private OffscreenSurface mOffscreenSurface;
        private WindowSurface mEncoderSurface;
        protected final MediaEncoder.MediaEncoderListener mListener;
        // used to make sure we are ready to encode.
        private final Object mLock = new Object();

        private GetDataHandler mHandler;
        /**
         * Written under mLock, and true only between handler creation and looper exit.
         */
        private volatile boolean mReady = false;

        // variables for frameAvailableSoon
        private final float[] mTmpMatrix = new float[16];
        /**
         * Microsecond time of the last drawn frame; 0 means no frame has been drawn yet, so the
         * first frame is always drawn.
         */
        private long mLastFrameTime = 0;

        /**
         * Constructor.
         */
        public GetDataThread(MediaProjection mediaProjection, int videoWidth, int videoHeight, int density, Surface inputSurface, MediaEncoder.MediaEncoderListener encoderListener) {
            this.mListener = encoderListener;
            mMediaProjection = mediaProjection;
            mWidth = videoWidth;
            mHeight = videoHeight;
            mDensity = density;
            mInputSurface = inputSurface;
        }

        @Override
        public void run() {
            // The looper must exist before a handler can be built on this thread.
            Looper.prepare();
            mHandler = new GetDataHandler(this);
            LogUtil.d(TAG, "thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            // Blocks here handling messages until shutdown quits the looper.
            Looper.loop();

            // After the loop ends, getHandler throws instead of returning a handler for a looper
            // that has quit.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            LogUtil.d(TAG, "looper quit");
        }

        /**
         * Blocks until the thread's handler is ready.
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                // The loop guards against spurious wakeups; an interrupt is ignored and the wait
                // resumes.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }


        /**
         * Returns the Handler used to send messages to the data thread.
         */
        public GetDataHandler getHandler() {
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    // Thrown both before run() starts and after the looper has quit.
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;

        }


        /**
         * Tells the Looper to quit
         */
        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Must run on this thread, since Looper.myLooper() returns the calling thread's
            // looper; MSG_SHUTDOWN ensures that.
            Looper.myLooper().quit();
        }


        /**
         * Called when the surface texture has a new frame; draws it onto the encoder
         * input surface at most once per TIME_RANGE.
         */
        public void frameAvailableSoon() {
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }
            boolean isUpdateFrame = false;
            // Nanoseconds are converted to microseconds to match TIME_RANGE (40000).
            long curTime = System.nanoTime() / 1000;
            if (mLastFrameTime == 0) {
                mLastFrameTime = curTime;
            } else if ((curTime - mLastFrameTime) < TIME_RANGE) {
                isUpdateFrame = true;
            } else {
                mLastFrameTime = curTime;
            }
            // Called even for skipped frames, so the newest image is consumed and the display can
            // keep producing.
            mSurfaceTexture.updateTexImage();
            if (isUpdateFrame) {
                return;
            }
            try {
                mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                // Draws into the encoder surface rather than the offscreen one, with the viewport
                // set to the video size.
                mEncoderSurface.makeCurrent();
                GLES20.glViewport(0, 0, mWidth, mHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                mWaterMarkTexture.draw();
                // The frame's capture timestamp, not the drawing time, becomes the encoder
                // presentation time.
                mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                mEncoderSurface.swapBuffers();
            } catch (Exception e) {
                LogUtil.e(TAG, "frameAvailableSoon exception");
            }
        }

        /**
         * Sets up EGL, the surface texture, the virtual display and the encoder surface.
         */
        public void createVirtualDisplay() {
            int width = mWidth;
            int height = mHeight;
            // Created here, on the data thread, so the EGL context belongs to the thread that
            // draws.
            mEglCore = new EglCore(null, 1); // recordable
            mOffscreenSurface = new OffscreenSurface(mEglCore, width, height);
            // A current context is needed to create the program and texture before the encoder
            // surface exists.
            mOffscreenSurface.makeCurrent();

            mFullFrameBlit = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFullFrameBlit.createTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // The buffer size matches the virtual display, so the display renders without scaling.
            mSurfaceTexture.setDefaultBufferSize(width, height);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    frameAvailableSoon();
                }
            });
            mSurface = new Surface(mSurfaceTexture);

            try {
                // The display mirrors the screen into mSurface, so each composed frame triggers
                // onFrameAvailable.
                mDisplay = mMediaProjection.createVirtualDisplay("Capturing Display",
                        mWidth, mHeight, mDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
            } catch (SecurityException e) {
                // When the projection is refused, the listener is told and setup stops; objects
                // already created are left for release().
                mListener.onCreateVirtualDisplayFail();
                LogUtil.e(TAG, "createVirtualDisplay failed.");
                return;
            }

            try {
                mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                mWaterMarkTexture = new WaterMarkTexture(null, width, height);
            } catch (Exception e) {
                // A failure here is also reported through the listener; onStartSuccess is sent
                // only when both objects were created.
                mListener.onCreateWindowSurfaceFail();
                LogUtil.e(TAG, "new WindowSurface Exception");
                return;
            }
            mListener.onStartSuccess();
        }


        // for test
        void TestException() {
            // Throws the same exception type that createVirtualDisplay catches from the
            // projection.
            throw new SecurityException("Invalid media projection");
        }

        /**
         * Release all releasable
         */
        public void release() {
            // The null checks let this run after a partial setup, or more than once.
            LogUtil.d(TAG, "release");
            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
            }
            // The display is released before mSurface, so it stops rendering into a surface that
            // is about to go away.
            if (mDisplay != null) {
                mDisplay.release();
                mDisplay = null;
            }
            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }
            // The EglCore is released last, after every object that uses it.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            // Marks that no texture id is held any more.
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
    }

}

/*
 * Mirrors the screen into an encoder input surface through OpenGL on a dedicated looper thread.
 * The constructor starts CaptureThread and blocks until its handler exists; startCapture, release
 * and shutdown then post messages that CaptureHandler runs on that thread in posting order. Setup
 * creates an EGL context, an external texture wrapped by a SurfaceTexture, and a virtual display
 * that renders into it. Each new frame is then drawn with a watermark onto the encoder's window
 * surface, at most one frame per 40 ms. Setup results are reported through the EncoderListener,
 * and shutdown quits the looper and joins the thread.
 */
package com.tencent.qqgamemi.srp.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.media.gles.EglCore;
import com.tencent.qqgamemi.srp.media.gles.EglWindowSurface;
import com.tencent.qqgamemi.srp.media.gles.EncoderWindowSurface;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;
import com.tencent.qqgamemi.srp.media.gles.TextureDrawer;
import com.tencent.qqgamemi.srp.media.newapi.Encoder;

import java.lang.ref.WeakReference;

/**
 * gl surface录屏
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {

    /**
     * Owns the EGL context and every GL object; all work on them runs on this thread.
     */
    private CaptureThread captureThread;

    public ScreenCapture(MediaProjection projection, int width,
                         int height, int dpi, Surface surface, Encoder.EncoderListener listener) {
        captureThread = new CaptureThread(projection, width, height, dpi, surface, listener);
        captureThread.start();
        // Blocks so that getHandler, used by the public methods, does not throw right after
        // construction.
        captureThread.waitUntilReady();
    }

    /**
     * 开始录屏
     */
    public void startCapture() {
        LogUtil.debug("GetScreenData", "createVirtualDisplay");
        Handler handler = captureThread.getHandler();
        // Setup runs asynchronously, so success or failure arrives later through the listener
        // rather than as a return value.
        handler.sendMessage(handler.obtainMessage(CaptureThread.CaptureHandler.MSG_CREATE_VDISPLAY));
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtil.debug("GetScreenData", "release");
        Handler handler = captureThread.getHandler();
        // Queued behind any pending messages, so a release posted after startCapture runs after
        // setup has finished.
        handler.sendMessage(handler.obtainMessage(CaptureThread.CaptureHandler.MSG_RELEASE));
    }

    /**
     * 结束录制线程
     */
    public void shutdown() {
        LogUtil.debug("GetScreenData", "shutdown");
        Handler handler = captureThread.getHandler();
        // Posted after any earlier release message, so resources are freed before the looper
        // quits.
        handler.sendMessage(handler.obtainMessage(CaptureThread.CaptureHandler.MSG_SHUTDOWN));
        try {
            // Waits for run to leave Looper.loop; an interrupt only logs and returns without
            // waiting further.
            captureThread.join();
        } catch (InterruptedException ie) {
            LogUtil.warn("GetScreenData", "Encoder thread join() was interrupted", ie);
        }
    }

    private static class CaptureThread extends Thread {

        private final Object readyLock = new Object();

        /**
         * Read and written under readyLock for the wait/notify handshake; true only while the
         * looper is running.
         */
        private volatile boolean ready = false;


        private CaptureHandler handler;

        protected final Encoder.EncoderListener listener;

        /**
         * Microsecond timestamp of the last drawn frame; 0 means no frame has been drawn yet.
         */
        private long lastFrameTime = 0L;

        public CaptureThread(MediaProjection projection, int width, int height, int densityDpi,
                             Surface encoderSurface, Encoder.EncoderListener listener) {

            this.listener = listener;
            this.projection = projection;
            this.width = width;
            this.height = height;
            this.densityDpi = densityDpi;
            surfaceArg = encoderSurface;
        }

        MediaProjection projection;
        EglCore eglCore;
        private int textureId;
        private SurfaceTexture surfaceTexture;
        private Surface surface;
        private VirtualDisplay virtualDisplay;
        private EncoderWindowSurface encoderSurface;
        private EglWindowSurface windowSurfaceHolder;
        private TextureDrawer drawer;
        private WaterMarkTexture watermark;
        /**
         * Reused 4x4 matrix, refilled each frame with the SurfaceTexture's texture coordinate
         * transform.
         */
        private float[] transformMatrix = new float[16];
        int width, height, densityDpi;
        /**
         * Encoder input surface from the caller, wrapped as an EGL window surface in setup.
         */
        Surface surfaceArg;


        @Override
        public void run() {
            // Gives this thread a looper so the handler, and SurfaceTexture callbacks registered
            // here, are dispatched on it.
            Looper.prepare();
            handler = new CaptureHandler(this);
            LogUtil.debug("GetScreenData", "thread ready");
            synchronized (readyLock) {
                ready = true;
                readyLock.notify();
            }

            // Blocks here processing messages until quitLooper runs.
            Looper.loop();

            // Clearing the handler makes later getHandler calls throw instead of posting to a dead
            // queue.
            synchronized (readyLock) {
                ready = false;
                handler = null;
            }

            LogUtil.debug("GetScreenData", "looper quit");
        }


        public void waitUntilReady() {
            synchronized (readyLock) {
                // Loops to absorb spurious wakeups; interrupts are ignored and waiting continues.
                while (!ready) {
                    try {
                        readyLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        public CaptureHandler getHandler() {
            synchronized (readyLock) {
                if (!ready) {
                    throw new RuntimeException("not ready");
                }
            }
            return handler;
        }

        void quitLooper() {
            LogUtil.debug("GetScreenData", "shutdown");
            // Called from handleMessage, so myLooper is this thread's own looper.
            Looper.myLooper().quit();
        }

        /**
         * 视频源数据输出，由SurfaceTexture调用
         */
        public void onFrameAvailable2() {
            // Frames can still arrive after releaseResources has nulled the texture.
            if (surfaceTexture == null) {
                LogUtil.warn("GetScreenData", "frameAvailableSoon, released already.");
                return;
            }

            boolean skiped = false;
            // Throttle with 40,000 us minimum spacing: frames at T, T+30 ms and T+45 ms are drawn,
            // skipped and drawn, giving at most about 25 frames per second.
            long curTime = System.nanoTime() / 1000;
            if (0 == lastFrameTime) {
                lastFrameTime = curTime;
            } else if (curTime - lastFrameTime < (long) 40 * 1000) {
                skiped = true;
            } else {
                lastFrameTime = curTime;
            }

            // Latched even for skipped frames so the texture stays current and the display's
            // buffer is freed for the next frame.
            surfaceTexture.updateTexImage();
            if (skiped) {
                return;
            }

            try {
                surfaceTexture.getTransformMatrix(transformMatrix);
                // Switches from the holder surface to the encoder surface before drawing.
                encoderSurface.makeCurrent();
                GLES20.glViewport(0, 0, width, height);
                drawer.draw(textureId, transformMatrix);
                watermark.draw();
                // Stamps the frame with the SurfaceTexture timestamp so the encoder sees capture
                // time rather than draw time.
                encoderSurface.setPresentationTime(surfaceTexture.getTimestamp());
                encoderSurface.swapBuffers();
            } catch (Exception ex) {
                LogUtil.error("GetScreenData", "frameAvailableSoon exception");
            }

        }

        public void setup() {

            int width = this.width;
            int height = this.height;
            // Runs on the capture thread through MSG_CREATE_VDISPLAY, so the EGL context created
            // here belongs to that thread.
            eglCore = new EglCore(null, 1);
            windowSurfaceHolder = new EglWindowSurface(eglCore, width, height);
            // A current context is needed before the drawer builds its program and creates the
            // texture.
            windowSurfaceHolder.makeCurrent();
            // The TEXTURE_EXT program samples the external texture that the SurfaceTexture fills.
            drawer = new TextureDrawer(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

            textureId = drawer.createTexture();

            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setDefaultBufferSize(width, height);
            // No handler is given, so callbacks go to this thread's looper, where the EGL context
            // is current.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    CaptureThread.this.onFrameAvailable2();
                }
            });

            surface = new Surface(surfaceTexture);

            // 将底层的数据录制到surface上
            // create VirtualDisplay instance for screen recording
            try {
                // The auto-mirror flag makes the display show the device screen, rendered into
                // surface at the given size and density.
                virtualDisplay = this.projection.createVirtualDisplay("Capturing Display",
                        this.width, this.height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

            } catch (SecurityException e) {
                // The early return leaves encoderSurface and watermark null and sends no success
                // callback.
                listener.onCreateVirtualDisplayFail();
                LogUtil.error("GetScreenData", "createVirtualDisplay failed.");
                return;
            }
            try {
                encoderSurface = new EncoderWindowSurface(eglCore, surfaceArg, false);
                watermark = new WaterMarkTexture(null, width, height);

            } catch (Exception e) {
                listener.onCreateWindowSurfaceFail();
                LogUtil.error("GetScreenData", "new WindowSurface Exception");
                return;
            }
            // Reached only when both the virtual display and the encoder surface were created.
            listener.onStartSuccess();
        }

        public void releaseResources() {
            LogUtil.debug("GetScreenData", "release");
            if (watermark != null) {
                watermark.release();
                watermark = null;
            }
            // The virtual display is released before its target surface so it stops producing
            // frames into it.
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface = null;
            }
            surface.release();
            surface = null;

            surfaceTexture.release();
            surfaceTexture = null;
            textureId = -1;

            // The drawer and holder surface are released before eglCore, the context they were
            // created in, which goes last.
            drawer.release(true);
            drawer = null;
            windowSurfaceHolder.release();
            windowSurfaceHolder = null;
            eglCore.release();
            eglCore = null;
        }

        private static class CaptureHandler extends Handler {

            static final int MSG_CREATE_VDISPLAY = 2;

            static final int MSG_SHUTDOWN = 4;
            static final int MSG_RELEASE = 3;

            private WeakReference<CaptureThread> owner;

            public CaptureHandler(CaptureThread owner) {
                this.owner = new WeakReference<CaptureThread>(owner);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // The weak reference keeps the handler from holding the thread; if the thread was
                // collected, the message is dropped.
                CaptureThread thread = owner.get();
                if (thread == null) {
                    LogUtil.warn("GetScreenData", "handleMessage:z weak ref is null");
                    return;
                }
                switch (what) {
                    case MSG_CREATE_VDISPLAY:
                        thread.setup();
                        break;
                    case MSG_RELEASE:
                        thread.releaseResources();
                        break;
                    case MSG_SHUTDOWN:
                        thread.quitLooper();
                        break;
                    default:
                        // Only the three MSG_ codes are posted by ScreenCapture.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}

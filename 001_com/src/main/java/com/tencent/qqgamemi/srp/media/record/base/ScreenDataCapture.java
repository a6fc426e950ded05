/*
 * Mirrors the screen through a MediaProjection into a virtual display whose frames land on a
 * SurfaceTexture, then redraws them with OpenGL ES onto a caller-supplied output surface, capped
 * at about 25 frames per second. All display and GL work runs on one dedicated looper thread. The
 * public methods only post message codes 2, 3 and 4 to that thread's handler, so setup, release
 * and shutdown run there in the order they were posted. The constructor blocks until the handler
 * exists, and setup results reach the caller through the encoder callback.
 */
package com.tencent.qqgamemi.srp.media.record.base;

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

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.srp.media.gles.EglCore;
import com.tencent.qqgamemi.srp.media.gles.OffscreenSurface;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;
import com.tencent.qqgamemi.srp.media.gles.TextureDrawer;
import com.tencent.qqgamemi.srp.media.gles.WindowSurface;

import java.lang.ref.WeakReference;

/**
 * 截屏
 */
@TargetApi(21)
public class ScreenDataCapture {
	private CaptureThread captureThread;

	/**
	 * Returns only after the capture thread has built its handler, so the posting methods below
	 * can call getHandler without hitting "not ready". No capture starts until createDisplay.
	 */
	public ScreenDataCapture(MediaProjection projection, int width, int height, int dpi, Surface output, MediaEncoder.EncoderCallback callback) {
		// Create a new thread to receive screen data
		captureThread = new CaptureThread(projection, width, height, dpi, output, callback);
		captureThread.start();
		captureThread.waitUntilReady();
	}

	public void createDisplay() {
		Logger.debug("GetScreenData", "createVirtualDisplay");
		CaptureThread.CaptureHandler h = captureThread.getHandler();
		// Code 2 runs setupSurfaces on the capture thread; its failures are reported through the
		// callback, not thrown here.
		h.sendMessage(h.obtainMessage(2));
	}

	public void releaseDisplay() {
		Logger.debug("GetScreenData", "release");
		CaptureThread.CaptureHandler h = captureThread.getHandler();
		// Code 3 runs releaseResources, which dereferences the surface texture, drawer and EGL
		// objects unguarded, so it expects an earlier createDisplay to have run.
		h.sendMessage(h.obtainMessage(3));
	}

	public void shutdown() {
		Logger.debug("GetScreenData", "shutdown");
		CaptureThread.CaptureHandler h = captureThread.getHandler();
		// Code 4 quits the looper only after earlier queued messages run, so a release posted
		// first still completes; join then waits for run to return.
		h.sendMessage(h.obtainMessage(4));
		try {
			captureThread.join();
		} catch (InterruptedException ie) {
			Logger.warn("GetScreenData", "Encoder thread join() was interrupted", ie);
		}
	}

	/**
	 * Owns every EGL and GL object; they are created, used and released only on this thread, where
	 * the EGL context is current.
	 */
	private static class CaptureThread extends Thread {
		private final Object readyLock = new Object();
		private CaptureHandler captureHandler;
		/**
		 * Guarded by readyLock; true from handler creation until the looper ends.
		 */
		private volatile boolean isReady = false;

		MediaProjection mediaProjection;
		int displayWidth;
		int displayHeight;
		int displayDpi;
		Surface outputSurface;

		private VirtualDisplay virtualDisplay;
		private EglCore eglCore;
		private OffscreenSurface offscreenSurface;
		private WindowSurface windowSurface;

		private TextureDrawer textureDrawer;

		private int textureId;
		private SurfaceTexture surfaceTexture;
		private final float[] texMatrix = new float[16];
		private Surface inputSurface;
		private FrameReader frameReader;

		private long lastFrameTime = 0;

		protected final MediaEncoder.EncoderCallback displayCallback;

		/**
		 * Constructor. Does not actually start capture.
		 */
		public CaptureThread(MediaProjection mediaProjection, int width, int height, int dpi, Surface outputSurface, MediaEncoder.EncoderCallback callback) {
			displayCallback = callback;
			this.mediaProjection = mediaProjection;
			this.displayWidth = width;
			this.displayHeight = height;
			this.displayDpi = dpi;
			this.outputSurface = outputSurface;
		}

		@Override
		public void run() {
			// Must precede creating the handler so the handler binds to this thread's looper.
			Looper.prepare();
			captureHandler = new CaptureHandler(this);

			Logger.debug("GetScreenData", "thread ready");
			synchronized (readyLock) {
				isReady = true;
				readyLock.notify();
			}

			Looper.loop();

			// Clearing these makes getHandler throw after shutdown, so later posts fail with a
			// RuntimeException.
			synchronized (readyLock) {
				isReady = false;
				captureHandler = null;
			}
			Logger.debug("GetScreenData", "looper quit");
		}

		public void waitUntilReady() {
			synchronized (readyLock) {
				while (!isReady) {
					try {
						readyLock.wait();
					} catch (InterruptedException ie) { /* not expected */ }
				}
			}
		}

		public CaptureHandler getHandler() {
			synchronized (readyLock) {
				if (!isReady) {
					throw new RuntimeException("not ready");
				}
			}
			return captureHandler;
		}

		void quitLooper() {
			Logger.debug("GetScreenData", "shutdown");
			// Called from handleMessage, so myLooper is the capture thread's own looper.
			Looper.myLooper().quit();
		}

		/**
		 * Handles frame-ready notifications.
		 */
		public void onFrameAvailableSoon() {
			if (surfaceTexture == null) {
				Logger.warn("GetScreenData", "frameAvailableSoon, released already.");
				return;
			}

			// 帧率控制
			boolean bFrameControl = false;

			// Microseconds, to match the 40000 slot.
			long cur = System.nanoTime() / 1000L;

			long intervalSlot = 40000; //25fps

			// A zero value means no frame yet. With 60fps input at 0, 16667, 33333 and 50000 µs,
			// the first is drawn, the next two are skipped (under 40000 since the last drawn), and
			// the fourth is drawn and becomes the new reference, giving about 20fps here.
			if (lastFrameTime == 0) {
				lastFrameTime = cur;
			} else if (cur - lastFrameTime < intervalSlot) {
				bFrameControl = true;
			} else {
				lastFrameTime = cur;
			}

			// Latched even for skipped frames so the SurfaceTexture buffer is consumed before the
			// frame is dropped.
			surfaceTexture.updateTexImage();
			if (bFrameControl) {
				return;
			}

			try {
				// latch the data
				surfaceTexture.getTransformMatrix(texMatrix);

				windowSurface.makeCurrent();
				GLES20.glViewport(0, 0, displayWidth, displayHeight);

				// drawing.
				textureDrawer.draw(textureId, texMatrix);

				// Runs after draw and before swapBuffers, while the drawn frame is still the
				// current buffer.
				frameReader.readFrame();

				// Stamps the output frame with the capture timestamp (nanoseconds) rather than the
				// draw time.
				windowSurface.setPresentationTime(
						surfaceTexture.getTimestamp());

				windowSurface.swapBuffers();
			} catch (Exception e) {
				Logger.error("GetScreenData", "frameAvailableSoon exception");
			}
		}

		public void setupSurfaces() {
			int w = displayWidth;
			int h = displayHeight;
			eglCore = new EglCore(null, 1);
			offscreenSurface = new OffscreenSurface(eglCore, w, h);
			// A pbuffer context must be current before the texture and program are created, since
			// the window surface does not exist yet.
			offscreenSurface.makeCurrent();
			textureDrawer = new TextureDrawer(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
			textureId = textureDrawer.createTexture();

			surfaceTexture = new SurfaceTexture(textureId);
			// Matches the virtual display size so frames are not scaled on the way in.
			surfaceTexture.setDefaultBufferSize(w, h);
			// With no Handler given, callbacks go to the looper of the creating thread, here the
			// capture thread.
			surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
				@Override
				public void onFrameAvailable(SurfaceTexture surfaceTexture) {
					onFrameAvailableSoon();
				}
			});
			inputSurface = new Surface(surfaceTexture);

			try {
				virtualDisplay = mediaProjection.createVirtualDisplay("Capturing Display", displayWidth, displayHeight, displayDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);
			} catch (SecurityException e) {
				displayCallback.onCreateVirtualDisplayFail();
				Logger.error("GetScreenData", "createVirtualDisplay failed.");
				// Returns with the GL objects still allocated; releaseResources frees them.
				return;
			}

			try {
				windowSurface = new WindowSurface(eglCore, outputSurface, false);
				frameReader = new FrameReader(null, w, h);
			} catch (Exception e) {
				displayCallback.onCreateWindowSurfaceFail();
				Logger.error("GetScreenData", "new WindowSurface Exception");
				return;
			}
			// Reached only when the virtual display, window surface and frame reader were all
			// created.
			displayCallback.onStartSuccess();
		}

		public void releaseResources() {
			Logger.debug("GetScreenData", "release");
			if (frameReader != null) {
				frameReader.release();
				frameReader = null;
			}
			// The display is released before its input surface so no frames are produced into a
			// released surface; the EGL context goes last, after everything built on it.
			if (virtualDisplay != null) {
				virtualDisplay.release();
				virtualDisplay = null;
			}

			if (windowSurface != null) {
				windowSurface.release();
				windowSurface = null;
			}
			inputSurface.release();
			inputSurface = null;
			surfaceTexture.release();
			surfaceTexture = null;
			textureId = -1;

			textureDrawer.release(true);
			textureDrawer = null;

			offscreenSurface.release();
			offscreenSurface = null;
			eglCore.release();
			eglCore = null;
		}

		private static class CaptureHandler extends Handler {
			/**
			 * Weak so a queued message does not keep a finished thread reachable.
			 */
			private WeakReference<CaptureThread> owner;

			public CaptureHandler(CaptureThread encoder) {
				owner = new WeakReference<CaptureThread>(encoder);
			}

			// runs on the capture thread
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;

				CaptureThread captureThread = owner.get();
				if (captureThread == null) {
					Logger.warn("GetScreenData", "handleMessage:z weak ref is null");
					return;
				}

				switch (what) {
				case 2:
					captureThread.setupSurfaces();
					break;
				case 3:
					captureThread.releaseResources();
					break;
				case 4:
					captureThread.quitLooper();
					break;
				default:
					// Throws on the capture thread, which ends its looper.
					throw new RuntimeException("unknown message " + what);
				}
			}
		}
	}
}

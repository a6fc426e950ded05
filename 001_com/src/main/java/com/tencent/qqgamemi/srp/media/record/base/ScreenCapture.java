/*
 * Mirrors the screen into an encoder's input Surface using OpenGL on a dedicated Looper thread. A
 * MediaProjection virtual display renders into a SurfaceTexture. On each new frame, unless the
 * rate limit drops it, the thread draws the texture plus a watermark into a WindowSurface that
 * wraps the encoder surface, stamped with the texture's timestamp. Callers must call start first,
 * which blocks until the thread's handler exists. requestCreateDisplay, requestRelease and
 * requestShutdown then post messages that run in order on that thread, and requestShutdown waits
 * for the thread to end. Setup failures are reported through EncoderListener callbacks, not
 * exceptions.
 */
package com.tencent.qqgamemi.srp.media.record.base;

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

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.srp.media.gles.EglCore;
import com.tencent.qqgamemi.srp.media.gles.GlRenderProgram;
import com.tencent.qqgamemi.srp.media.gles.OffscreenSurface;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;
import com.tencent.qqgamemi.srp.media.gles.WindowSurface;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {
	private static final String TAG = "GetScreenData";

	private CaptureThread recorderThread;

	public ScreenCapture(MediaProjection mediaProjection, int width,
			int height, int densityDpi, Surface encoderSurface,
			MediaEncoder.EncoderListener recorderListener) {
		recorderThread = new CaptureThread(mediaProjection, width, height,
				densityDpi, encoderSurface, recorderListener);
	}

	/**
	 * Starts the capture thread and waits until its Looper is ready.
	 */
	public void start() {
		if (recorderThread != null) {
			recorderThread.start();
			recorderThread.awaitReady();
		}
	}

	/**
	 * Asks the capture thread to set up EGL and the virtual display. Returns
	 * without waiting.
	 */
	public void requestCreateDisplay() {
		Logger.d(TAG, "createVirtualDisplay");
		// getHandler throws if start has not completed or the looper has already quit.
		CaptureThread.CaptureHandler handler = recorderThread.getHandler();
		handler.sendMessage(handler
				.obtainMessage(CaptureThread.CaptureHandler.MSG_CREATE_VIRTUAL_DISPLAY));
	}

	public void requestRelease() {
		Logger.d(TAG, "release");
		CaptureThread.CaptureHandler handler = recorderThread.getHandler();
		handler.sendMessage(handler.obtainMessage(CaptureThread.CaptureHandler.MSG_RELEASE));
	}

	public void requestShutdown() {
		Logger.d(TAG, "shutdown");
		CaptureThread.CaptureHandler handler = recorderThread.getHandler();
		handler.sendMessage(handler.obtainMessage(CaptureThread.CaptureHandler.MSG_SHUTDOWN));
		// Wait until shutdown finishes.
		try {
			// join returns once the MSG_SHUTDOWN handler quits the Looper; on interrupt it only
			// logs, so this method may return before the thread has ended.
			recorderThread.join();
		} catch (InterruptedException ie) {
			Logger.w(TAG, "Encoder thread join() was interrupted", ie);
		}
	}

	/**
	 * The EGL, GL and projection objects in this class are set up and released by handler messages
	 * that run on this thread.
	 */
	private static class CaptureThread extends Thread {
		MediaProjection mediaProjection;
		int width, height, densityDpi;
		Surface encoderSurface;

		public CaptureThread(MediaProjection mediaProjection, int width,
				int height, int densityDpi, Surface encoderSurface,
				MediaEncoder.EncoderListener listener) {
			this.listener = listener;
			this.mediaProjection = mediaProjection;
			this.width = width;
			this.height = height;
			this.densityDpi = densityDpi;
			this.encoderSurface = encoderSurface;
		}

		private final Object readyLock = new Object();
		private volatile boolean ready = false;

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created so the handler binds to this
			// thread's queue.
			Looper.prepare();
			handler = new CaptureHandler(this);
			Logger.d(TAG, "thread ready");
			// Setting ready under readyLock and notifying releases any caller blocked in
			// awaitReady.
			synchronized (readyLock) {
				ready = true;
				readyLock.notify();
			}
			Looper.loop();

			// Looper loop has finished.
			synchronized (readyLock) {
				ready = false;
				handler = null;
			}
			Logger.d(TAG, "looper quit");
		}

		public void awaitReady() {
			synchronized (readyLock) {
				// The while loop re-checks ready after each wakeup, and interrupts are swallowed,
				// so the caller keeps waiting until the thread is ready.
				while (!ready) {
					try {
						readyLock.wait();
					} catch (InterruptedException ie) { /* not expected */
					}
				}
			}
		}

		/** Handler for messages sent to the capture thread. */
		private CaptureHandler handler;
		private SurfaceTexture surfaceTexture;
		private VirtualDisplay virtualDisplay;
		private WaterMarkTexture blitter;
		private EglCore eglCore;
		private WindowSurface windowSurface;
		private OffscreenSurface offscreenSurface;
		private GlRenderProgram renderProgram;
		private int textureId;
		private Surface surface;
		private long lastFrameTimeUs = 0;
		protected final MediaEncoder.EncoderListener listener;
		/**
		 * Matrix from SurfaceTexture.
		 */
		private final float[] transformMatrix = new float[16];

		public void onFrameAvailable2() {
			boolean drop = false;
			if (surfaceTexture == null) {
				Logger.w(TAG, "frameAvailableSoon, released already.");
				return;
			}
			// drop frames arriving less than 40ms after the last drawn one
			long currentUs = System.nanoTime() / 1000L;
			// The threshold is 25000 * 1.6 = 40000 µs. With the last frame at 1,000,000 µs, a
			// frame at 1,030,000 is dropped and the time is kept; one at 1,045,000 is drawn and
			// becomes the new reference. This caps output at about 25 fps, and the very first
			// frame is always drawn.
			if (lastFrameTimeUs == 0) {
				lastFrameTimeUs = currentUs;
			} else if (currentUs - lastFrameTimeUs < 25000 * 1.6) {
				drop = true;
			} else {
				lastFrameTimeUs = currentUs;
			}
			// Every frame is latched, dropped or not, so the SurfaceTexture's queue keeps moving;
			// only the draw is skipped.
			surfaceTexture.updateTexImage();
			if (!drop) {
				try {
					surfaceTexture.getTransformMatrix(transformMatrix);
					// Drawing targets the encoder's window surface, with the viewport covering the
					// full capture size.
					windowSurface.makeCurrent();
					GLES20.glViewport(0, 0, width, height);
					renderProgram.drawFrame(textureId, transformMatrix);
					// draw the water mark
					blitter.draw();
					// The SurfaceTexture timestamp becomes the encoder frame's presentation time
					// before swapBuffers submits the frame.
					windowSurface.setPresentationTime(surfaceTexture.getTimestamp());

					windowSurface.swapBuffers();
				} catch (Exception e) {
					Logger.e(TAG, "frameAvailableSoon exception");
				}
			}
		}

		/**
		 * Setup runs in dependency order: EGL context and offscreen surface, external texture and
		 * SurfaceTexture, virtual display, then window surface and watermark. A failure at any
		 * step reports through its listener callback and returns, so onStartSuccess is reached
		 * only when every step succeeds.
		 */
		public void setup() {
			/**
			 * capture thread also need a OpenGL context to retrieve screen
			 * texture.
			 */
			int w = width;
			int h = height;
			try {
				eglCore = new EglCore(null, 1);
				offscreenSurface = new OffscreenSurface(eglCore, w, h);
			} catch (Exception e) {
				listener.onCreateOffscreenSurfaceFail();
				Logger.e(TAG, "new OffscreenSurface Exception");
				return;
			}
			// The offscreen surface gives the thread a current context for creating GL objects
			// before the encoder window surface exists.
			offscreenSurface.makeCurrent();
			// capture display
			renderProgram = new GlRenderProgram(new Texture2dProgram(
					Texture2dProgram.ProgramType.TEXTURE_EXT));
			textureId = renderProgram.createTextureObject();
			surfaceTexture = new SurfaceTexture(textureId); // here we get the
															// data.
			surfaceTexture.setDefaultBufferSize(w, h);
			surfaceTexture
					.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
						@Override
						public void onFrameAvailable(SurfaceTexture surfaceTexture) {
							onFrameAvailable2();
						}
					});

			// when surface is buffered by BufferQueue, we retrieve it.
			surface = new Surface(surfaceTexture);
			MediaProjection mProjection = this.mediaProjection;
			VirtualDisplay display;
			try {
				// AUTO_MIRROR makes the virtual display show the default display's content; a
				// SecurityException from the projection is reported and stops setup.
				display = mProjection.createVirtualDisplay(
						"Capturing Display", width, height, densityDpi,
						DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface,
						null, null);
			} catch (SecurityException se) {
				listener.onCreateVirtualDisplayFail();
				Logger.e(TAG, "createVirtualDisplay failed.");
				return;
			}
			this.virtualDisplay = display;
			try {
				windowSurface = new WindowSurface(eglCore, encoderSurface,
						false);
				blitter = new WaterMarkTexture(null, w, h);
			} catch (Exception e) {
				listener.onCreateWindowSurfaceFail();
				Logger.e(TAG, "new WindowSurface Exception");
				return;
			}
			listener.onStartSuccess();
		}

		/**
		 * The virtual display is released before the surface it renders into, and eglCore goes
		 * last because the surfaces and program depend on it.
		 */
		public void releaseAll() {
			Logger.d(TAG, "release");
			if (blitter != null) {
				blitter.release();
				blitter = null;
			}
			if (virtualDisplay != null) {
				virtualDisplay.release();
				virtualDisplay = null;
			}
			if (windowSurface != null) {
				windowSurface.release();
				windowSurface = null;
			}
			surface.release();
			surface = null;
			surfaceTexture.release();
			surfaceTexture = null;
			textureId = -1;
			renderProgram.release(true);
			renderProgram = null;
			offscreenSurface.release();
			offscreenSurface = null;
			eglCore.release();
			eglCore = null;
		}

		/**
		 * Returns the handler of the capture thread; throws if its Looper is
		 * not ready.
		 */
		public CaptureHandler getHandler() {
			// ready is read under readyLock so the check sees the latest state from run.
			synchronized (readyLock) {
				if (!ready) {
					throw new RuntimeException("not ready");
				}
			}
			return handler;
		}

		private static class CaptureHandler extends Handler {
			private static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
			private static final int MSG_RELEASE = 3;
			private static final int MSG_SHUTDOWN = 4;

			// This shouldn't need to be a weak ref, since we'll go away when
			// the Looper quits,
			// but no real harm in it.
			private WeakReference<CaptureThread> owner;

			/** Constructor. Instantiate object in encoder thread. */
			public CaptureHandler(CaptureThread encoder) {
				owner = new WeakReference<CaptureThread>(encoder);
			}

			/**
			 * Dispatches setup, release and shutdown requests to the capture
			 * thread.
			 */
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// The weak reference is checked on every message, and a cleared owner causes the
				// message to be ignored.
				CaptureThread encoder = owner.get();
				if (encoder == null) {
					Logger.w(TAG, "handleMessage:z weak ref is null");
					return;
				}
				switch (what) {
				case MSG_CREATE_VIRTUAL_DISPLAY:
					encoder.setup();
					break;
				case MSG_RELEASE:
					encoder.releaseAll();
					break;
				case MSG_SHUTDOWN:
					encoder.quitLooper();
					break;
				default:
					// Any other message code is treated as a programming error.
					throw new RuntimeException("unknown message " + what);
				}
			}
		}

		void quitLooper() {
			Logger.d(TAG, "shutdown");
			// Runs from handleMessage on the capture thread, so myLooper is that thread's Looper,
			// and quitting it lets run finish.
			Looper looper = Looper.myLooper();
			// looper could not be null.
			looper.quit();
		}
	}

}

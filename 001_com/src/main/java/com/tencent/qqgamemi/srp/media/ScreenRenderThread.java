/*
 * Dedicated looper thread that mirrors the screen into a SurfaceTexture and redraws the frames
 * onto the encoder's input surface with a watermark on top. run() publishes a RenderHandler, and
 * all GL work then happens on this thread through that handler or frame callbacks. setup builds
 * the EGL context, texture, virtual display and output surface; renderFrame keeps at most one
 * frame per 60 ms; release frees everything. After the looper quits, getHandler throws because
 * ready is false again.
 */
package com.tencent.qqgamemi.srp.media;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.media.gles.EglCore;
import com.tencent.qqgamemi.srp.media.gles.FrameDrawer;
import com.tencent.qqgamemi.srp.media.gles.OffscreenSurface;
import com.tencent.qqgamemi.srp.media.gles.Texture2dProgram;
import com.tencent.qqgamemi.srp.media.gles.WindowSurface;

class ScreenRenderThread extends Thread {
	/**
	 * lock guards ready and handler between the creating thread and this thread; ready is true
	 * only while the looper is running.
	 */
	private final Object lock = new Object();
	private volatile boolean ready = false;

	private RenderHandler handler;
	private EglCore eglCore;
	private WindowSurface encoderSurface;
	private OffscreenSurface pbufferSurface;
	private FrameDrawer frameDrawer;
	private SurfaceTexture surfaceTexture;
	private VirtualDisplay virtualDisplay;
	private Surface surface;
	private WaterMarkRenderer waterMark;
	private int textureId;
	private final float[] texMatrix = new float[16];
	
	private long lastFrameTime = 0L;
	/**
	 * Minimum gap between encoded frames, in microseconds. With input at 60 fps (about 16.7 ms
	 * apart), frames at 0, 16.7, 33.3 and 50 ms give one draw at 0, then the next at 66.7 ms, so
	 * about 15 frames per second are encoded.
	 */
	private final long frameIntervalUs = 60000L;

	MediaProjection mediaProjection;
	int width;
	int height;
	int dpi;
	Surface outputSurface;

	public ScreenRenderThread(MediaProjection mediaProjection, int width, int height, int dpi, Surface outputSurface) {
		this.mediaProjection = mediaProjection;
		this.width = width;
		this.height = height;
		this.dpi = dpi;
		this.outputSurface = outputSurface;
	}
	
	@Override
	public void run() {
		// The handler must be created after Looper.prepare() so it binds to this thread's looper.
		Looper.prepare();
		handler = new RenderHandler(this);
		LogUtil.d(TAG, "thread ready");
        // The notify wakes waitReady only after handler is set, so a waiter never sees ready with
        // a null handler.
        synchronized (lock) {
            ready = true;
            lock.notify();
        }
        Looper.loop();

        // Reached after quitLooper; clearing ready makes later getHandler calls fail instead of
        // posting to a dead looper.
        synchronized (lock) {
            ready = false;
            handler = null;
        }	        
	 	LogUtil.d(TAG, "looper quit");
	} 

	public void waitReady() {
        synchronized (lock) {
            // Loops because wait can wake early; interrupts are swallowed, so the caller keeps
            // waiting until ready.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) { 
                }
            }
        }
	}

   	/**
   	 * The ready check is done under the lock, but the handler is returned outside it.
   	 */
   	public RenderHandler getHandler() {
        synchronized (lock) {
            if (!ready) {
                throw new RuntimeException("not ready");
            }
        }
        return handler;
    }

    void quitLooper() {
		LogUtil.d(TAG, "shutdown");	
        Looper.myLooper().quit();
    }
    
    public void setup() {
		LogUtil.d(TAG, "createVirtualDisplay");
    	int ewidth = width;
    	int eheight = height;
    	// The 1×1 pbuffer is made current only so a context is bound while the shader and texture
    	// are created, before the encoder surface exists.
    	eglCore = new EglCore(null, 1);
    	// 创建PBufferSurface用于设置当前Context
    	pbufferSurface = new OffscreenSurface(eglCore, 1, 1);
    	pbufferSurface.makeCurrent();
    	
    	// 创建shader和TextureId
        Texture2dProgram.ProgramType type = Texture2dProgram.ProgramType.TEXTURE_EXT;
    	frameDrawer = new FrameDrawer(new Texture2dProgram(type));
    	textureId = frameDrawer.createTextureObject();
    	   	
    	// The SurfaceTexture is created on this looper thread, so its frame-available callbacks
    	// are delivered here, on the thread that owns the GL context.
    	surfaceTexture = new SurfaceTexture(textureId);
    	surfaceTexture.setDefaultBufferSize(ewidth, eheight);
    	surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this));
    	surface = new Surface(surfaceTexture);
    	
    	// The virtual display draws the mirrored screen into surface, which feeds surfaceTexture;
    	// if creation fails, null is stored and no frames arrive.
    	VirtualDisplay vd = mediaProjection.createVirtualDisplay("Capturing Display", 
    	        width, height, dpi,
    	        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, 
    	        surface, null, null);
    	if (vd == null) {
    		LogUtil.e(TAG, "createVirtualDisplay failed.");	
    	}
    	virtualDisplay = vd;
    	
    	// The encoder window surface shares eglCore, so the texture made under the pbuffer can be
    	// drawn into it.
    	encoderSurface = new WindowSurface(eglCore, outputSurface, false);
    			
    	waterMark = new WaterMarkRenderer(null, ewidth, eheight);
    }
    
    public void release() {
    	LogUtil.d(TAG, "release");
    	if (waterMark != null) {
    		waterMark.release();
    	}
    	
		waterMark = null;

    	// Resources are freed roughly in reverse order of creation; the virtual display stops
    	// producing before its target surfaces go, and eglCore is released last because the
    	// surfaces and programs depend on it.
    	if (virtualDisplay != null) {
    		virtualDisplay.release();
    	}
    	virtualDisplay = null;
    	if (encoderSurface != null) {
    		encoderSurface.release();
    	}
    	encoderSurface = null;
    	
    	if (surface != null)
    		surface.release();
    	surface = null;
    	if (surfaceTexture != null)
    		surfaceTexture.release();
    	surfaceTexture = null;
    	textureId = -1;
    	if (frameDrawer != null) {
    		frameDrawer.release(true);
    	}
    	frameDrawer = null;
    	if (pbufferSurface != null) {
    		pbufferSurface.release();
    	}
    	pbufferSurface = null;
    	if (eglCore != null) {
    		eglCore.release();
    	}
    	eglCore = null;
    }

    public void renderFrame() {
       	// Guards against frame callbacks or RENDER messages that arrive after release has cleared
       	// the fields.
       	if (surfaceTexture == null) {
    		LogUtil.w(TAG, "frameAvailableSoon, released already.");
       	} else {
       		long ts = System.nanoTime() / 1000L;
       		boolean skip = false;
       		if (lastFrameTime == 0) {
       			lastFrameTime = ts;
       		} else {
       			if (ts - lastFrameTime < frameIntervalUs) skip = true;
       			else lastFrameTime = ts;
       		}
    		// Every frame is latched, even skipped ones, so the SurfaceTexture's buffer is
    		// consumed and the display can keep producing; only the draw and swap are skipped.
    		surfaceTexture.updateTexImage();
    		if (!skip) {
	    		surfaceTexture.getTransformMatrix(texMatrix);
	   			encoderSurface.makeCurrent();
	    		GLES20.glViewport(0, 0, width, height);
	    		frameDrawer.draw(textureId, texMatrix);
	    		
	    		waterMark.draw();
	    		
	    		// The encoder gets the capture timestamp of the latched frame, not the wall-clock
	    		// ts used for throttling.
	    		encoderSurface.setPresentationTime(surfaceTexture.getTimestamp());
	    		encoderSurface.swapBuffers();
    		}
    	}
    }
    
    private static final String TAG = "GetScreenData";
}

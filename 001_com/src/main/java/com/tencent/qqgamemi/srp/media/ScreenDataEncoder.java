/*
 * Public face of screen capture: it starts a ScreenRenderThread and sends it commands as messages.
 * The intended order is construct, startVirtualDisplay, releaseRender, then shutdown. Since all of
 * these go through one looper queue, a release sent before shutdown always runs first.
 */
package com.tencent.qqgamemi.srp.media;

import android.annotation.TargetApi;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import com.tencent.component.utils.log.LogUtil;

@TargetApi(21)
public class ScreenDataEncoder {
    private ScreenRenderThread renderThread;

    public ScreenDataEncoder(MediaProjection mediaProjection, int width, int height, int dpi, Surface outputSurface) {
    	renderThread = new ScreenRenderThread(mediaProjection, width, height, dpi, outputSurface);
    	renderThread.start();
    	// Blocks until the thread's looper and handler exist, so getHandler does not throw in the
    	// methods below.
    	renderThread.waitReady();	
    }
    
    public void startVirtualDisplay() {
    	 LogUtil.d(TAG, "createVirtualDisplay");
    	 Handler handler = renderThread.getHandler();
    	 handler.sendMessage(handler.obtainMessage(RenderHandler.CREATE));
    }

    public void releaseRender() {
	   	LogUtil.d(TAG, "release");
        Handler handler = renderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(RenderHandler.RELEASE));
    }
    
    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        Handler handler = renderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(RenderHandler.SHUTDOWN));
    	// Waits for the looper to quit and run() to return; if interrupted, it logs and returns
    	// without waiting further.
    	try {
			renderThread.join();
		} catch (InterruptedException ie) {
			LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
		}
    }

    private static final String TAG = "GetScreenData";
}

/*
 * Forwards SurfaceTexture frame-ready callbacks straight to the render thread's renderFrame,
 * without going through a RenderHandler message.
 */
package com.tencent.qqgamemi.srp.media;

import android.graphics.SurfaceTexture;

class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
	final ScreenRenderThread renderer;
	FrameAvailableListener(ScreenRenderThread r) {
		renderer = r;
	}
	
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
    	renderer.renderFrame();
    }
}

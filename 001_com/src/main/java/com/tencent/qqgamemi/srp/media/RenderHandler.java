/*
 * Looper handler created inside the render thread, so every message it handles runs on that
 * thread. It turns message codes into calls on ScreenRenderThread: CREATE to setup, RELEASE to
 * release, RENDER to renderFrame and SHUTDOWN to quitLooper. Messages run in the order they were
 * sent.
 */
package com.tencent.qqgamemi.srp.media;

import android.os.Handler;
import android.os.Message;

import com.tencent.component.utils.log.LogUtil;

import java.lang.ref.WeakReference;

class RenderHandler extends Handler 
{
    /**
     * A weak reference, so queued messages do not keep the thread object reachable; once it is
     * collected, each later message is logged and ignored.
     */
    private WeakReference<ScreenRenderThread> rendererRef;
    public static final int CREATE = 2;
    public static final int RENDER = 1;
    public static final int SHUTDOWN = 4;
    public static final int RELEASE = 3;

	public RenderHandler(ScreenRenderThread renderer) {
		rendererRef = new WeakReference<ScreenRenderThread>(renderer);
	}

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        LogUtil.v(TAG, "handleMessage: what=" + what);
        ScreenRenderThread renderer = rendererRef.get();
        if (renderer == null) {
    		LogUtil.w(TAG, "handleMessage:z weak ref is null");
            return;
        }
        switch (what) {        
        	case CREATE:
        		renderer.setup();
        		break;
        	case RELEASE:
        		renderer.release();
        		break;
        	case RENDER:
        		renderer.renderFrame();
        		break;
        	case SHUTDOWN:
        		renderer.quitLooper();
        		break;
        	default:
        		// Only the four codes above are valid; any other what value throws on the render
        		// thread.
        		throw new RuntimeException("unknown message " + what);
        }
    }

	private static final String TAG = "GetScreenData";
}

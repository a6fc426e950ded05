/*
 * Stand-in for a granted screen capture (android.media.projection.MediaProjection, backed by the
 * system server on a device): a Robolectric shadow, named in
 * src/test/resources/robolectric.properties. It mirrors no screen: createVirtualDisplay gives no
 * display (Robolectric has no compositor), stop() ends the grant.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private boolean mStopped;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (mStopped) {
            throw new SecurityException("Invalid media projection");
        }
        return null;
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
    }

    @Implementation
    protected void stop() {
        mStopped = true;
    }
}

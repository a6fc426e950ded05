/*
 * Stand-in for the device's screen-capture grant (android.media.projection.MediaProjectionManager
 * talks to the system server, which Robolectric has not): a Robolectric shadow, named in
 * src/test/resources/robolectric.properties. A grant the user accepted (RESULT_OK with the grant
 * intent) gives a MediaProjection (see ShadowMediaProjection); anything else gives none.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        try {
            Constructor<MediaProjection> c = MediaProjection.class.getDeclaredConstructor(
                    Context.class, Class.forName("android.media.projection.IMediaProjection"), DisplayManager.class);
            c.setAccessible(true);
            return c.newInstance(null, null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

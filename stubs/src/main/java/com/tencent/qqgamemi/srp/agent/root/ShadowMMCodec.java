/*
 * Stand-in for the native library libMMCodec.so behind the root line's MMCodec (not in this tree):
 * a Robolectric shadow, named in src/test/resources/robolectric.properties. The root agent's set-up
 * answers as on a rooted phone where the codec's files can be put in place: the sdcard folder is
 * there, the files and the logo are read, the copied recorder has its rights. On Android 5.0 and
 * above the root line records through the system's screen capture, so the library's own recorder
 * (Start, Stop) is not stood in and answers false.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.qqgamemi.srp.agent.root.MMCodec")
public class ShadowMMCodec {

    @Implementation
    protected boolean CheckSdcard() {
        return true;
    }

    @Implementation
    protected boolean SetVersion(String ver) {
        return true;
    }

    @Implementation
    protected boolean ReadFilesFromAssets(AssetManager asset) {
        return true;
    }

    @Implementation
    protected boolean CheckPermission() {
        return true;
    }

    @Implementation
    protected boolean ReadLogoFromAssets(AssetManager asset, String name) {
        return true;
    }
}

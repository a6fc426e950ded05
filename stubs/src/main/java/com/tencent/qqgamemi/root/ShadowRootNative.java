/*
 * Stand-in for the native library libQmiRootDetect.so behind RootNative (not in this tree): a
 * Robolectric shadow, named in src/test/resources/robolectric.properties. It skips the library
 * load and answers isRoot() the way the detector does: whether an su binary is on the system (on a
 * phone that ShadowRootShell makes rooted, it is).
 */
package com.tencent.qqgamemi.root;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(RootNative.class)
public class ShadowRootNative {
    private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/" };

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean isRoot() {
        if (ShadowRootShell.rooted) {
            return true;
        }
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}

/* Stand-in for MSDK's holder of the game's observer (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk;

import com.tencent.msdk.api.WGPlatformObserver;

public class WeGameNotifyGame {
    private static final WeGameNotifyGame INSTANCE = new WeGameNotifyGame();

    public WGPlatformObserver mObserver;

    public static WeGameNotifyGame getInstance() {
        return INSTANCE;
    }

    public void setObserver(WGPlatformObserver observer) {
        mObserver = observer;
    }
}

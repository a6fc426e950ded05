package com.tencent.qqgamemi.plugin.support;

public final class R {

    private R() {
        // Avoid this class to be init.
    }

}

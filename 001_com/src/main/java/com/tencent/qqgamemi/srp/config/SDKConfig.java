/*
 * Feature switches held as bit flags: set() masks the given value with getFilter() and stores it
 * in one static word, and each constant's isEnable() checks that all of its bits are set there.
 */
package com.tencent.qqgamemi.srp.config;

import com.tencent.component.utils.log.LogUtil;

public enum SDKConfig {

    Enable_WXMinApp_Share(0x01),

    ;

    private int mode;

    private static int configWrap;

    private static String TAG = SDKConfig.class.getSimpleName();

    static {
        configWrap = 0;
    }


    SDKConfig(int mode) {
        this.mode = mode;
    }

    public boolean isEnable() {
        return (configWrap & mode) == mode;
    }

    public static void set(int config) {
        // A negative argument is treated as all features off rather than as a bit pattern.
        if (config < 0) {
            config = 0;
        }

        // Bits outside the filter are dropped; for example set(3) stores 1.
        configWrap = getFilter() & config;
        LogUtil.i(TAG, "config:" + config + ",configWrap:" + configWrap);
    }

    public static int getFilter() {
        return 0x01;
    }
}

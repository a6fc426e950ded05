/* Stand-in for MSDK's environment singleton (the game's sign-in SDK, not in this tree): the start-up settings. */
package com.tencent.msdk.framework;

import com.tencent.msdk.api.MsdkBaseInfo;

public class MSDKEnv {
    private static final MSDKEnv INSTANCE = new MSDKEnv();

    public MsdkBaseInfo gameInfo;

    public static MSDKEnv getInstance() {
        return INSTANCE;
    }
}

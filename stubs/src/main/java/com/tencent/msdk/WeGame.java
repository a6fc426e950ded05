/* Stand-in for MSDK's core singleton (the game's sign-in SDK, not in this tree): version and app ids. */
package com.tencent.msdk;

public class WeGame {
    private static final WeGame INSTANCE = new WeGame();

    public String qq_appid;
    public String wx_appid;

    public static WeGame getInstance() {
        return INSTANCE;
    }

    public String getMSDKVersion() {
        return "3.3.0";
    }

    public String getMSDKSVNCode() {
        return "0";
    }
}

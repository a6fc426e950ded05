/*
 * Stand-in for MSDK's sign-in platform enum (the game's sign-in SDK, not in this tree).
 * val() equals ordinal(): callers compare a login record's platform with either (1 Weixin, 2 QQ).
 */
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None, ePlatform_Weixin, ePlatform_QQ;

    public int val() {
        return ordinal();
    }
}

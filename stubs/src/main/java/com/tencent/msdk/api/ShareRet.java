/* Stand-in for MSDK's share result (the game's sign-in/share SDK, not in this tree). flag 0 means shared. */
package com.tencent.msdk.api;

public class ShareRet {
    public int flag;
    public int platform;
    public String desc = "";
}

/* Stand-in for MSDK's "game launched by another app" record (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk.api;

public class WakeupRet {
    public int flag;
    public int platform;
    public String open_id = "";
    public String media_tag_name = "";
    public String messageExt = "";
}

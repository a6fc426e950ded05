/* Stand-in for MSDK's WeChat game-centre message body (the game's share SDK, not in this tree). */
package com.tencent.msdk.weixin;

public class MsgBase {
    public String title;
    public String content;
}

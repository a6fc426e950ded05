/* Stand-in for MSDK's button of a WeChat game-centre message (the game's share SDK, not in this tree). */
package com.tencent.msdk.weixin;

public class BtnBase {
    public String name;
}

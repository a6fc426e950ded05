/* Stand-in for MSDK's WeChat share target (the game's sign-in/share SDK, not in this tree). */
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session, WechatScene_Timeline
}

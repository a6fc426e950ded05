/* Stand-in for MSDK's QQ share target (the game's sign-in/share SDK, not in this tree). */
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_None, QQScene_QZone, QQScene_Session
}

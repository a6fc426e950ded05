/* Stand-in for MSDK's web-view orientation choice (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk.notice;

public enum eMSDK_SCREENDIR {
    eMSDK_SCREENDIR_SENSOR, eMSDK_SCREENDIR_PORTRAIT, eMSDK_SCREENDIR_LANDSCAPE
}

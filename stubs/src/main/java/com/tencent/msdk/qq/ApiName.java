/* Stand-in for MSDK's names of QQ APIs whose support can be asked (sign-in/share SDK, not in this tree). */
package com.tencent.msdk.qq;

public enum ApiName {
    WGSendToQQWithPhoto
}

/*
 * The game's MSDK registration, read by MSDKWrapper.init. Each game fills in the ids it was given;
 * these placeholders (the QQ id numeric, as the sign-in parses it) are what the sign-in stand-in runs with.
 */
package com.tencent.msdkwrap;

public class AppInfo {
    public static final String QQAppID = "100000001";
    public static final String WXAppID = "YOUR_WX_APPID";
    public static final String OfferId = "YOUR_OFFER_ID";
    public static final String MSDKKey = "YOUR_MSDK_KEY";
}

/*
 * The last sign-in result that MSDKCallback received, kept in MSDKWrapper.loginRetInfo.
 */
package com.tencent.msdkwrap;

public class LoginRetInfo {
    public int flag;
    public int platform;
    public String openId;
    public String desc;
}

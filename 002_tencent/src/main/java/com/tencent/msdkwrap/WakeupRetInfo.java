/*
 * The last launch of the game by QQ or WeChat that MSDKCallback received, kept in
 * MSDKWrapper.wakeupRetInfo.
 */
package com.tencent.msdkwrap;

public class WakeupRetInfo {
    public int flag;
    public int platform;
    public String openId;
    public String messageExt;
}

/* Stand-in for MSDK's sign-in summary handed to the recording plug-in (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk.qmi;

public class LoginInfo {
    public String appId;
    public int platform;
    public String openId;
    public String accessToken;
}

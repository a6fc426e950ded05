/* Stand-in for MSDK's start-up settings (the game's sign-in SDK, not in this tree). */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String wxAppId;
    public String offerId;
    public String msdkKey;
    public String appVersionName;
    public int appVersionCode;
}

/* Stand-in for MSDK's API for the recording plug-in (the game's sign-in SDK, not in this tree): the current sign-in, or null. */
package com.tencent.msdk.qmi;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

public class MsdkApiForQmi {
    public static LoginInfo getLoginInfo() {
        LoginRet ret = new LoginRet();
        if (WGPlatform.WGGetLoginRecord(ret) != 0) {
            return null;
        }
        LoginInfo info = new LoginInfo();
        info.platform = ret.platform;
        info.openId = ret.open_id;
        info.accessToken = ret.getAccessToken();
        info.appId = ret.platform == 2 ? WeGame.getInstance().qq_appid : WeGame.getInstance().wx_appid;
        return info;
    }

    public static LoginInfo getTicket() {
        return getLoginInfo();
    }
}

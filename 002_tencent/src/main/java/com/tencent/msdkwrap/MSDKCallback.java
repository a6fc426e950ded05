/*
 * Receives MSDK's results (sign-in, share, wake-up, profile, location, feedback, web view) and
 * sends each, as JSON, to the method of the same name on the Unity object MSDKWrap. Sign-in and
 * wake-up results are also kept in MSDKWrapper.loginRetInfo / wakeupRetInfo / wakeUpRetJson.
 */
package com.tencent.msdkwrap;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.WebviewObserver;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Each result is forwarded as a single string argument of UnitySendMessage to the object named by
 * UNITY_OBJECT, using a method name equal to the callback's own name.
 */
public class MSDKCallback implements WGPlatformObserver, WebviewObserver {
    private static final String UNITY_OBJECT = "MSDKWrap";

    @Override
    public void OnLoginNotify(LoginRet ret) {
        Logger.d("MSDKCallback", "OnLoginNotify flag=" + ret.flag);
        // A new LoginRetInfo replaces the stored one rather than updating it in place, so a holder
        // of the old reference keeps a consistent earlier result.
        LoginRetInfo info = new LoginRetInfo();
        info.flag = ret.flag;
        info.platform = ret.platform;
        info.openId = ret.open_id;
        info.desc = ret.desc;
        MSDKWrapper.loginRetInfo = info;
        MSDKWrapper.platform = ret.platform;
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginNotify", JsonUtil.LoginRet2String(ret));
    }

    @Override
    public void OnShareNotify(ShareRet ret) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnShareNotify", JsonUtil.ShareRet2String(ret));
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        WakeupRetInfo info = new WakeupRetInfo();
        info.flag = ret.flag;
        info.platform = ret.platform;
        info.openId = ret.open_id;
        info.messageExt = ret.messageExt;
        MSDKWrapper.wakeupRetInfo = info;
        // The same JSON string is stored and sent, so a later read of wakeUpRetJson matches what
        // Unity received.
        MSDKWrapper.wakeUpRetJson = JsonUtil.WakeupRet2String(ret);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnWakeupNotify", MSDKWrapper.wakeUpRetJson);
    }

    @Override
    public void OnRelationNotify(RelationRet ret) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnRelationNotify", JsonUtil.RelationRet2String(ret));
    }

    @Override
    public void OnLocationNotify(RelationRet ret) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLocationNotify", JsonUtil.RelationRet2String(ret));
    }

    @Override
    public void OnFeedbackNotify(int flag, String desc) {
        // Feedback is sent as "flag|desc" rather than JSON, so flag 0 with desc "ok" gives "0|ok".
        // desc may itself contain '|', so only the first '|' separates the two parts.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnFeedbackNotify", flag + "|" + desc);
    }

    @Override
    public String OnCrashExtMessageNotify() {
        // No extra text is attached to crash reports.
        return "";
    }

    @Override
    public void OnWebviewNotify(String url) {
        // The URL is passed on as it came, without JSON wrapping.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnWebviewNotify", url);
    }
}

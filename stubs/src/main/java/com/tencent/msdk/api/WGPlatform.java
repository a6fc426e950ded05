/*
 * Stand-in for MSDK's WGPlatform (the game's QQ/WeChat sign-in and share SDK, not in this tree):
 * a plain sign-in/share service on this machine. Sign-in succeeds at once with a new open id and
 * tokens, kept in memory as the login record; shares, profile and friend queries answer through
 * the registered observer; QQ/WeChat/app-store installs are looked up in the package manager.
 * A launch Intent carrying "msdk_platform" (and "msdk_open_id", "messageExt") is a wake-up from
 * another app.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.eMSDK_SCREENDIR;
import com.tencent.msdk.qq.ApiName;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.weixin.BtnBase;
import com.tencent.msdk.weixin.MsgBase;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

public class WGPlatform {
    private static Context context;
    private static LoginRet record;
    private static int permission;
    private static boolean couldCollectSensitiveInfo;
    private static String sensitiveInfo;
    private static WebviewObserver webviewObserver;
    private static WGSaveUpdateObserver saveUpdateObserver;

    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        context = activity.getApplicationContext();
        MSDKEnv.getInstance().gameInfo = info;
        WeGame.getInstance().qq_appid = info.qqAppId;
        WeGame.getInstance().wx_appid = info.wxAppId;
    }

    public static void WGSetPermission(int permissions) {
        permission = permissions;
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        WeGameNotifyGame.getInstance().setObserver(observer);
    }

    public static void WGSetWebviewObserver(WebviewObserver observer) {
        webviewObserver = observer;
    }

    public static void WGSetSaveUpdateObserver(WGSaveUpdateObserver observer) {
        saveUpdateObserver = observer;
    }

    public static void WGSetCouldCollectSensitiveInfo(boolean could) {
        couldCollectSensitiveInfo = could;
    }

    public static void WGSetSensitiveInfo(String info) {
        sensitiveInfo = couldCollectSensitiveInfo ? info : null;
    }

    private static WGPlatformObserver observer() {
        return WeGameNotifyGame.getInstance().mObserver;
    }

    /** A launch Intent from QQ/WeChat: reported as a wake-up. False when it is none. */
    public static boolean handleCallback(Intent intent) {
        if (intent == null || !intent.hasExtra("msdk_platform")) {
            return false;
        }
        WakeupRet ret = new WakeupRet();
        ret.flag = 0;
        ret.platform = intent.getIntExtra("msdk_platform", 0);
        ret.open_id = String.valueOf(intent.getStringExtra("msdk_open_id"));
        ret.messageExt = String.valueOf(intent.getStringExtra("messageExt"));
        if (observer() != null) {
            observer().OnWakeupNotify(ret);
        }
        return true;
    }

    /**
     * Unlike MSDK, which hands sign-in to the QQ or WeChat app and reports the result later, this
     * stub signs in at once on the calling thread. It builds a record with a random open id and
     * random tokens (QQ gets types 2 and 3, any other platform type 1) and calls OnLoginNotify
     * before returning.
     */
    public static void WGLogin(EPlatform platform) {
        record = new LoginRet();
        record.flag = 0;
        record.platform = platform.val();
        record.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        record.pf = "stand-in-" + platform.val();
        record.pf_key = UUID.randomUUID().toString();
        if (platform == EPlatform.ePlatform_QQ) {
            record.token.add(new TokenRet(2, UUID.randomUUID().toString()));
            record.token.add(new TokenRet(3, UUID.randomUUID().toString()));
        } else {
            record.token.add(new TokenRet(1, UUID.randomUUID().toString()));
        }
        notifyLogin();
    }

    public static void WGQrCodeLogin(EPlatform platform) {
        WGLogin(platform);
    }

    public static void WGLoginWithLocalInfo() {
        notifyLogin();
    }

    private static void notifyLogin() {
        LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        if (ret.flag != 0) {
            ret.desc = "no login record";
        }
        if (observer() != null) {
            observer().OnLoginNotify(ret);
        }
    }

    public static boolean WGSwitchUser(boolean resetToken) {
        if (resetToken) {
            record = null;
        }
        return record != null;
    }

    public static boolean WGLogout() {
        record = null;
        return true;
    }

    public static void WGRefreshWXToken() {
        if (record != null && record.platform == EPlatform.ePlatform_Weixin.val()) {
            record.token.clear();
            record.token.add(new TokenRet(1, UUID.randomUUID().toString()));
            notifyLogin();
        }
    }

    /** Copies the login record into ret and returns its flag (0 signed in, -1 none). */
    public static int WGGetLoginRecord(LoginRet ret) {
        if (record == null) {
            ret.flag = -1;
            ret.platform = EPlatform.ePlatform_None.val();
            return ret.flag;
        }
        ret.flag = record.flag;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.token = new Vector<TokenRet>(record.token);
        return ret.flag;
    }

    private static boolean queryRelation(EPlatform platform, boolean self) {
        if (record == null || record.platform != platform.val()) {
            return false;
        }
        RelationRet ret = new RelationRet();
        if (self) {
            ret.persons.add(record.open_id);
        }
        if (observer() != null) {
            observer().OnRelationNotify(ret);
        }
        return true;
    }

    public static boolean WGQueryQQMyInfo() {
        return queryRelation(EPlatform.ePlatform_QQ, true);
    }

    public static boolean WGQueryWXMyInfo() {
        return queryRelation(EPlatform.ePlatform_Weixin, true);
    }

    public static boolean WGQueryQQGameFriendsInfo() {
        return queryRelation(EPlatform.ePlatform_QQ, false);
    }

    public static boolean WGQueryWXGameFriendsInfo() {
        return queryRelation(EPlatform.ePlatform_Weixin, false);
    }

    private static boolean installed(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        return installed(platform == EPlatform.ePlatform_QQ ? "com.tencent.mobileqq" : "com.tencent.mm");
    }

    /**
     * The api argument is ignored: every API counts as supported exactly when QQ is installed,
     * whereas MSDK checks the named API itself.
     */
    public static boolean WGCheckApiSupport(ApiName api) {
        return WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
    }

    public static int WGCheckYYBInstalled() {
        return installed("com.tencent.android.qqdownloader") ? 1 : 0;
    }

    /**
     * MSDK asks its location service; this stub has none, so every location call reports flag -1
     * to OnLocationNotify and nothing is looked up.
     */
    private static void notifyLocation() {
        RelationRet ret = new RelationRet();
        ret.flag = -1;
        ret.desc = "no location service";
        if (observer() != null) {
            observer().OnLocationNotify(ret);
        }
    }

    public static boolean WGGetLocationInfo() {
        notifyLocation();
        return true;
    }

    public static void WGGetNearbyPersonInfo() {
        notifyLocation();
    }

    public static boolean WGCleanLocation() {
        return true;
    }

    /**
     * Real shares go to QQ or WeChat; here nothing leaves the app. The observer gets flag 0 when a
     * login record exists and -1 otherwise, so every WGSendTo* method has the same outcome
     * whatever its content arguments.
     */
    private static boolean notifyShare(EPlatform platform) {
        ShareRet ret = new ShareRet();
        ret.platform = platform.val();
        ret.flag = record == null ? -1 : 0;
        if (observer() != null) {
            observer().OnShareNotify(ret);
        }
        return ret.flag == 0;
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen) {
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int shareFlag, String ext1, String ext2) {
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGSendToQQWithMusic(eQQScene scene, String title, String desc, String url, String musicUrl, String imgUrl) {
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static boolean WGSendToQQGameFriend(int act, String friendOpenId, String title, String summary, String targetUrl, String imageUrl, String previewText, String gameTag, String extMsdkinfo) {
        return notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbData, int thumbDataLen, String messageExt, String messageAction) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToWeixinWithMusic(eWechatScene scene, String title, String desc, String musicUrl, String musicDataUrl, String mediaTagName, byte[] imgData, int imgDataLen, String messageExt, String messageAction) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData, int imgDataLen, String messageExt, String messageAction) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToWeixinWithUrl(eWechatScene scene, String title, String desc, String url, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToWeixinWithVideo(eWechatScene scene, String title, String desc, String thumbUrl, String videoUrl, String videoPath, String mediaTagName, String messageAction, String messageExt) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToWXWithMiniApp(eWechatScene scene, String title, String desc, byte[] thumbImgData, int thumbImgDataLen, String webpageUrl, String userName, String path, boolean withShareTicket, String messageExt, String messageAction) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static boolean WGSendToWXGameFriend(String friendOpenId, String title, String description, String messageExt, String mediaTagName, String thumbMediaId, String extMsdkInfo) {
        return notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static boolean WGSendMessageToWechatGameCenter(String friendOpenId, String title, String content, MsgBase msg, BtnBase btn, String msdkExtInfo) {
        return notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static String WGGetVersion() {
        return WeGame.getInstance().getMSDKVersion();
    }

    private static void view(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void WGOpenWeiXinDeeplink(String link) {
        view(link);
    }

    public static void WGOpenUrl(String url) {
        view(url);
    }

    public static void WGOpenUrl(String url, eMSDK_SCREENDIR screenDir) {
        view(url);
    }

    public static void WGOpenFullScreenWebViewWithJson(String json) {
        if (webviewObserver != null) {
            webviewObserver.OnWebviewNotify(json);
        }
    }

    public static boolean WGOpenAmsCenter(String serviceScene) {
        return false;
    }

    public static void WGFeedback(String body) {
        if (observer() != null) {
            observer().OnFeedbackNotify(0, body);
        }
    }

    public static void WGTestSpeed(ArrayList<String> addrList) {
    }

    public static String WGGetChannelId() {
        return "";
    }

    public static String WGGetRegisterChannelId() {
        return "";
    }

    public static String WGGetPf(String gameCustomInfo) {
        return record == null ? "" : record.pf;
    }

    public static String WGGetPfKey() {
        return record == null ? "" : record.pf_key;
    }

    public static void WGShowNotice(String scene) {
    }

    public static void WGHideScrollNotice() {
    }

    public static Vector<NoticeInfo> WGGetNoticeData(String scene) {
        return new Vector<NoticeInfo>();
    }

    public static String WGGetEncodeUrl(String url) {
        if (record == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "openid=" + Uri.encode(record.open_id);
    }

    /** No update is offered: the answer says so (update type 0). */
    public static void WGCheckNeedUpdate() {
        if (saveUpdateObserver != null) {
            saveUpdateObserver.OnCheckNeedUpdateInfo(0, "", 0, 0, "", 0);
        }
    }

    public static void WGStartSaveUpdate(boolean useYYB) {
        if (saveUpdateObserver != null) {
            saveUpdateObserver.OnDownloadAppStateChanged(-1, -1, "no update");
        }
    }

    public static void WGReportPrajna(String value) {
    }
}

/*
 * A static bridge between a Unity game and the MSDK platform layer. Unity-side code calls these
 * static methods, which forward to WGPlatform. Results that arrive later come back through
 * MSDKCallback and UpdateCallback, or, for permissions, through UnityPlayer.UnitySendMessage to
 * the object named MSDKWrap. init must run first: it stores the Activity in mainActivity, which
 * most other methods dereference, registers the observers and handles the launch Intent. Shared
 * state lives in static fields: the Activity, the last known platform value, the permission
 * explanation popup and the wake-up data. Many share and query methods register a new MSDKCallback
 * and handle the launch Intent again before their SDK call.
 */
package com.tencent.msdkwrap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.notice.eMSDK_SCREENDIR;
import com.tencent.msdk.qq.ApiName;
import com.tencent.msdk.tools.CommonUtil;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.weixin.BtnBase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MSDKWrapper {
    /**
     * Set only by init; methods that read it throw NullPointerException if they run before init.
     */
    public static Activity mainActivity;
    /**
     * The platform as an int, starting at ePlatform_None's value. GetLoginRecord overwrites it
     * from the stored login record, and the share failure paths copy it into the ShareRet they
     * report.
     */
    public static int platform = EPlatform.ePlatform_None.val();
    public static LoginRetInfo loginRetInfo;
    /**
     * The explanation popup shown while the dialog from requestCheckedPermission is open.
     * onRequestPermissionResult dismisses it and sets it back to null.
     */
    private static PopupWindow popupWindow;
    /**
     * Code 100 marks the batch request from GCloudSDKRequestDynamicPermissions and 101 the
     * explained request from requestCheckedPermission. onRequestPermissionResult reports results
     * only for 101.
     */
    private static final int AutoPermissionRequestCode = 100;
    private static final int DynamicPermissionRequestCode = 101;
    /**
     * Returned unchanged by GetWakeupRet and GetWakeupJson. Nothing in this class assigns these
     * two fields, so they stay null unless set outside it.
     */
    public static WakeupRetInfo wakeupRetInfo;
    public static String wakeUpRetJson;

    //初始化MSDK
    public static void init(Activity mainActivity) {
        // Stored before anything else, because later wrapper calls reach the Activity only through
        // this static field.
        MSDKWrapper.mainActivity = mainActivity;

        MsdkBaseInfo msdkInfo = new MsdkBaseInfo();
        msdkInfo.qqAppId = AppInfo.QQAppID;
        msdkInfo.offerId = AppInfo.OfferId;
        msdkInfo.wxAppId = AppInfo.WXAppID;
        msdkInfo.msdkKey = AppInfo.MSDKKey;

        // A failed version lookup is only printed and initialization goes on. For example, a
        // non-numeric SVN code makes Integer.valueOf throw after appVersionName has already been
        // set, leaving appVersionCode at its default.
        try {
            msdkInfo.appVersionName = WeGame.getInstance().getMSDKVersion();//设置MSDK版本号
            msdkInfo.appVersionCode = Integer.valueOf(WeGame.getInstance().getMSDKSVNCode());//设置MSDK版本Code
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化MSDK平台
        WGPlatform.Initialized(mainActivity, msdkInfo);
        //设置手Q，微信登陆权限（全部权限位）
        WGPlatform.WGSetPermission(16777215);
        //设置回调
        WGPlatform.WGSetObserver(new MSDKCallback());
        //初始化webview需要的回调
        WGPlatform.WGSetWebviewObserver(new MSDKCallback());
        //设置应用宝自动更新回调
        WGPlatform.WGSetSaveUpdateObserver(new UpdateCallback());
        //处理拉起游戏的Intent
        WGPlatform.handleCallback(mainActivity.getIntent());
    }

    //返回true表示列表中至少有一个权限尚未授予
    private static boolean CheckPermission(Activity activity, List<String> permissions) {
        // Below API 23 permissions are granted at install time, so nothing is reported missing
        // there. A null Activity or a null list also counts as nothing missing.
        if (activity == null || permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Null entries are skipped and the loop stops at the first permission not granted; an
        // empty list returns false. Example: coarse location granted and fine location denied
        // returns true on the second entry.
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (permission != null && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

	/*
	 setCouldCollectSensitiveInfo()是敏感信息收集授权接口
	 若授权，需要通过WGSetSensitiveInfo()接口设置收集到的敏感信息。
	 */
    public static void setCouldCollectSensitiveInfo(boolean couldCollectSensitiveInfo) {
        //敏感信息是否收集授权
        WGPlatform.WGSetCouldCollectSensitiveInfo(couldCollectSensitiveInfo);
        //若用户授权：通过该接口设置敏感信息
        if (couldCollectSensitiveInfo == true) {
            String sensitiveInfo = "{\"AndroidID\":\"xxx\", \"Model\":\"xxx\"}";
            WGPlatform.WGSetSensitiveInfo(sensitiveInfo);
        }
        //若用户拒绝，无需做后续动作
    }


    /**
     * Android 6.0及以上统一请求以下列表中尚未授予的权限
     */
    public static void GCloudSDKRequestDynamicPermissions() {
        // Runtime permission requests exist only from API 23 on, so on older devices this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            List<String> needRequstPermissions = new ArrayList<String>();
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
            permissions.add(Manifest.permission.GET_TASKS);
            permissions.add(Manifest.permission.INTERNET);
            permissions.add(Manifest.permission.RESTART_PACKAGES);
            permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            permissions.add(Manifest.permission.READ_LOGS);
            // Only permissions not yet granted are collected, so a device that already has all of
            // them sees no dialog. The check uses mainActivity's application context, so init must
            // have run.
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (permission != null && ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequstPermissions.add(permission);
                }
            }
            if (needRequstPermissions.size() > 0) {
                // All missing permissions go into one dialog under request code 100.
                // onRequestPermissionResult sends this code to its default branch, so Unity gets
                // no result message for it.
                ActivityCompat.requestPermissions(mainActivity, needRequstPermissions.toArray(new String[needRequstPermissions.size()]), AutoPermissionRequestCode);
            }
        }
    }

    //请求定位(permissionTag为0)或读写SD卡(permissionTag为1)权限，并显示说明弹窗
    public static void requestCheckedPermission(final int permissionTag, final String requestContent, final int[] layoutParams) {
        // Posted to the UI thread because the TextView and PopupWindow must be created and shown
        // there; this lets the method be called from any thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A tag other than 0 or 1 leaves both entries null. The length check below then
                // skips both the popup and the request.
                String[] permissions = new String[2];
                if (permissionTag == 0) {
                    permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION;
                } else if (permissionTag == 1) {
                    permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                if (permissions[0] != null && permissions[0].length() > 0) {
                    // layoutParams needs at least five values: [0] popup width, [1] popup height,
                    // [2] x and [3] y offset from the top-left of the decor view, and [4] text
                    // size. A shorter array throws inside the Runnable.
                    TextView tv = new TextView(mainActivity);
                    tv.setText(requestContent);
                    tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    tv.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
                    tv.setTextSize(layoutParams[4]);
                    tv.setTextColor(Color.BLACK);
                    tv.getPaint().setFakeBoldText(true);
                    popupWindow = new PopupWindow(tv, layoutParams[0], layoutParams[1]);
                    // The popup stays up until onRequestPermissionResult dismisses it when a
                    // result for code 101 arrives.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, layoutParams[2], layoutParams[3]);
                    // Both permissions of the group are requested together under code 101. The
                    // result handler reads only the first entry of the returned arrays.
                    ActivityCompat.requestPermissions(mainActivity, permissions, DynamicPermissionRequestCode);
                }
            }
        });
    }

    //定位权限检测
    public static boolean needLocationPermission() {
        // True when either location permission is missing on API 23 or later, and always false
        // below it.
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return CheckPermission(mainActivity, permissions);
    }

    //读写检测
    public static boolean needWRPermission() {
        // True when either storage permission is missing on API 23 or later, and always false
        // below it.
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        return CheckPermission(mainActivity, permissions);
    }

    //手动跳转到系统应用详情设置页面
    public static void startDetailSettingActivity() {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the application-details settings action with a package URI. The else
        // branch opens the settings app's details activity directly, passing the package name as
        // an extra. The two conditions together cover every SDK level, so an action is always set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mainActivity.getPackageName());
        }
        mainActivity.startActivity(intent);
    }

    //requestCode为回调中的请求码
    public static void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 101 is handled. The batch code 100 and any other code fall through to
        // default without a message to Unity.
        switch (requestCode) {
            case DynamicPermissionRequestCode:
                if (permissions.length == 0 || grantResults.length == 0) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                }
                // resultCode is derived from permissions[0] and grantResults[0] only, so both
                // arrays must be non-empty. Example: location granted gives a base of 0 plus 0 and
                // sends "0"; write storage granted gives 100 plus 0 and sends "100".
                int resultCode = 0;
                //定位权限
                if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        resultCode = 0;
                    } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permissions[0])) {
                        resultCode = 0;
                    } else {
                        resultCode = 0;
                    }
                }
                //读写权限
                else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        resultCode = 100;
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permissions[0])) {
                        resultCode = 100;
                    } else {
                        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            resultCode = 100;
                        } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            resultCode = 100;
                        }
                    }
                }

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resultCode += 0;
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permissions[0])) {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        resultCode += 2;
                    } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        resultCode += 3;
                    } else if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        resultCode += 2;
                    }
                } else {
                    resultCode += 4;
                }

                // Dismisses the popup shown by requestCheckedPermission, then clears the field so
                // a later result does not touch a popup that is already gone.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // The code reaches Unity as a string passed to the OnPermissionResult method of
                // the object named MSDKWrap.
                UnityPlayer.UnitySendMessage("MSDKWrap", "OnPermissionResult", String.valueOf(resultCode));
                break;
            default:
                break;
        }
    }


    //调用QQ登录
    public static void LoginQQ() {
        // The login outcome is not returned here; it arrives through the observer registered in
        // init.
        WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
    }

    //调用微信登录
    public static void LoginWX() {
        WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
    }

    //调用微信扫码登录
    public static void QrWXCodeLogin() {
        WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
    }

    //调用QQ扫码登录
    public static void QrQQCodeLogin() {
        WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_QQ);
    }

    //自动登录
    public static void Login() {
        // Logs in with the locally stored record; as with the other logins, the outcome comes
        // through the observer.
        WGPlatform.WGLoginWithLocalInfo();
    }

    //被动拉起逻辑，设置是否需要清空原来的登录态  true：清空原来的登录态信息； false：不清空原来的登录态信息
    public static boolean LoginByWakeup(boolean bResetToken) {
        return WGPlatform.WGSwitchUser(bResetToken);
    }

    //游戏内登出
    public static void Logout() {
        WGPlatform.WGLogout();
    }

    //刷新微信token
    public static void RefreshToken() {
        WGPlatform.WGRefreshWXToken();
    }

    //自动登录时获取上一次登录记录
    public static String GetLoginRecord() {
        // The SDK fills the empty LoginRet in place. Its platform is cached in the static field
        // before conversion to JSON, so later share failure reports carry this platform.
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        platform = loginRet.platform;
        return JsonUtil.LoginRet2String(loginRet);
    }

    //获取本次被动拉起信息
    public static WakeupRetInfo GetWakeupRet() {
        return wakeupRetInfo;
    }

    //获取本次被动拉起信息Json
    public static String GetWakeupJson() {
        return wakeUpRetJson;
    }

    //获取QQ账号信息
    public static boolean GetAccountInfo_QQ() {
        return WGPlatform.WGQueryQQMyInfo();
    }

    //获取微信账号信息
    public static boolean GetAccountInfo_WX() {
        return WGPlatform.WGQueryWXMyInfo();
    }

    //获得QQ好友列表
    public static boolean GetFriendList_QQ() {
        return WGPlatform.WGQueryQQGameFriendsInfo();
    }

    //获得微信好友列表
    public static boolean GetFriendList_WX() {
        return WGPlatform.WGQueryWXGameFriendsInfo();
    }

    //判断是否安装微信或手机QQ
    public static boolean GetIsPlatformInstalled(int varPlatform) {
        // The int is compared against each enum's val(). Any other value, including
        // ePlatform_None's, returns false without asking the SDK.
        if (varPlatform == EPlatform.ePlatform_Weixin.val()) {
            return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
        } else if (varPlatform == EPlatform.ePlatform_QQ.val()) {
            return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
        }
        return false;
    }

    //获取位置信息
    public static boolean GetLocationInfo() {
        Logger.d("MSDK", "GetLocationInfo");
        // Registers a new observer and handles the launch Intent again before the request, the
        // same pattern the share, feedback and nearby methods follow.
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        return WGPlatform.WGGetLocationInfo();
    }

    //分享模块
    public static void ShareStructMsg_QQ(int scene, String musicTitle, String desc, String pictureUrl, String thumbImgUrl, int shareFlag) {
        // Scene 0 selects the chat session; every other value, for example 1, selects QZone. The
        // same mapping is used by the other QQ share methods.
        eQQScene varQQScene = scene == 0 ? eQQScene.QQScene_Session : eQQScene.QQScene_QZone;
        WGPlatform.WGSendToQQ(varQQScene, musicTitle, desc, pictureUrl, thumbImgUrl, shareFlag, "", "");
    }

    //qq分享图片
    public static void SharePhoto_QQ(int scene, String imgFilePath) {
        Logger.d("MSDK", "SharePhoto_QQ ======>> imgFilePath =========>> " + imgFilePath);
        eQQScene varQQScene = scene == 0 ? eQQScene.QQScene_Session : eQQScene.QQScene_QZone;
        WGPlatform.WGSendToQQWithPhoto(varQQScene, imgFilePath);
    }

    //qq分享音乐
    public static void ShareMusic_QQ(int scene, String musicTitle, String desc, String pictureUrl, String musicUrl, String thumbImgUrl) {
        eQQScene varQQScene = scene == 0 ? eQQScene.QQScene_Session : eQQScene.QQScene_QZone;
        WGPlatform.WGSendToQQWithMusic(varQQScene, musicTitle, desc, pictureUrl, musicUrl, thumbImgUrl);
    }

    // The file is decoded into a Bitmap and converted to bytes by CommonUtil; the stream is closed
    // whether or not the decoding succeeds.
    private static byte[] readBitmapBytes(String path) throws Exception {
        FileInputStream fis = new FileInputStream(new File(path));
        try {
            return CommonUtil.bitmap2Bytes(BitmapFactory.decodeStream(fis));
        } finally {
            fis.close();
        }
    }

    //微信
    public static void ShareStructMsg_WX(int scene, String messageAction, String mediaTagName, String title, String desc, String thumbPath, String messageExt) {
        // A new MSDKCallback is registered and the launch Intent handled again before sharing.
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        try {
            // The thumbnail file is read and decoded into a Bitmap, then converted to bytes by
            // CommonUtil. The byte length is passed alongside the bytes, as the SDK call takes
            // both.
            byte[] thumnail_data = readBitmapBytes(thumbPath);

            WGPlatform.WGSendToWeixin(title, desc, mediaTagName, thumnail_data, thumnail_data.length, messageExt, messageAction);
        } catch (Exception e) {
            MSDKCallback tmpMsdkCallback = new MSDKCallback();
            ShareRet varShareRet = new ShareRet();
            varShareRet.flag = -1;
            varShareRet.platform = MSDKWrapper.platform;
            tmpMsdkCallback.OnShareNotify(varShareRet);
        }
    }

    //微信分享音乐使用
    public static void ShareMusic_WX(int scene, String mediaTagName, String musicTitle, String desc, String musicUrl, String musicDataUrl, String thumbPath
            , String messageExt, String messageAction) {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        try {
            byte[] thumnail_data = readBitmapBytes(thumbPath);
            // Scene 0 sends to a chat session; any other value posts to the timeline.
            eWechatScene varScene = (scene == 0) ? eWechatScene.WechatScene_Session
                    : eWechatScene.WechatScene_Timeline;

            WGPlatform.WGSendToWeixinWithMusic(varScene, musicTitle, desc, musicUrl, musicDataUrl, mediaTagName, thumnail_data, thumnail_data.length, messageExt, messageAction);
        } catch (Exception e) {
            // Shows a short toast, then sends the same failure notification as ShareStructMsg_WX.
            Toast.makeText(MSDKWrapper.mainActivity.getApplicationContext(), "ExceptionHappened", Toast.LENGTH_SHORT).show();

            MSDKCallback tmpMsdkCallback = new MSDKCallback();
            ShareRet varShareRet = new ShareRet();
            varShareRet.flag = -1;
            varShareRet.platform = MSDKWrapper.platform;
            tmpMsdkCallback.OnShareNotify(varShareRet);
        }
    }

    //微信分享图片
    public static void SharePhoto_WX(int scene, String mediaTagName, String imgFilePath, String messageExt, String messageAction) {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        try {
            // The whole image file is decoded and converted; these bytes are the photo sent, not a
            // separate thumbnail.
            byte[] thumnail_data = readBitmapBytes(imgFilePath);
            eWechatScene varScene = (scene == 0) ? eWechatScene.WechatScene_Session
                    : eWechatScene.WechatScene_Timeline;

            WGPlatform.WGSendToWeixinWithPhoto(varScene, mediaTagName, thumnail_data, thumnail_data.length, messageExt, messageAction);
        } catch (Exception e) {
            Toast.makeText(MSDKWrapper.mainActivity.getApplicationContext(), "ExceptionHappened", Toast.LENGTH_SHORT).show();

            MSDKCallback tmpMsdkCallback = new MSDKCallback();
            ShareRet varShareRet = new ShareRet();
            varShareRet.flag = -1;
            varShareRet.platform = MSDKWrapper.platform;
            tmpMsdkCallback.OnShareNotify(varShareRet);
        }
    }

    //QQ游戏好友分享
    public static boolean ShareToGameFriend_QQ(int platform, String title, String desc, String image_url, String jumpUrl, String openId, String appPath, String msg, String obj) {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        // This parameter shadows the static platform field and is forwarded as a raw int, not
        // mapped through EPlatform.
        return WGPlatform.WGSendToQQGameFriend(platform, title, desc, image_url, jumpUrl, openId, appPath, msg, obj);
    }

    //微信游戏好友分享
    public static boolean ShareToGameFriend_WX(String title, String desc, String image_path, String image_hash, String attach, String messageExt, String thumbUrl) {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        // Arguments go in the SDK's order, which differs from this method's parameter order: desc
        // comes first and title fifth. Keep this mapping when changing the signature.
        return WGPlatform.WGSendToWXGameFriend(desc, image_path, image_hash, messageExt, title, attach, thumbUrl);
    }

    //向微信游戏中心发送消息
    public static boolean ShareToGameCenter_WX(String title, String desc, String image_path, String gameCenterMsg, String btnInfo, String messageExt) {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(MSDKWrapper.mainActivity.getIntent());
        // btnInfo and gameCenterMsg are JSON strings that JsonUtil parses into the SDK's button
        // and message objects before sending.
        BtnBase varBtnBase = JsonUtil.ParseBtnForm(btnInfo);
        return WGPlatform.WGSendMessageToWechatGameCenter(title, desc, image_path, JsonUtil.ParseMsgForm(gameCenterMsg), varBtnBase, messageExt);
    }

    //微信分享链接使用
    public static void ShareWithUrl_WX(int scene, String musicTitle, String desc, String musicUrl, String musicDataUrl, String thumbPath, String messageExt) {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(mainActivity.getIntent());

        // Same read, convert and failure path as the other WeChat shares; musicUrl and
        // musicDataUrl are passed through unchanged.
        try {
            byte[] thumnail_data = readBitmapBytes(thumbPath);
            eWechatScene varScene = (scene == 0)?eWechatScene.WechatScene_Session:eWechatScene.WechatScene_Timeline;

            WGPlatform.WGSendToWeixinWithUrl(varScene, musicTitle, desc, musicUrl, musicDataUrl, thumnail_data, thumnail_data.length, messageExt);
        } catch (Exception e) {
            MSDKCallback tmpMsdkCallback = new MSDKCallback();
            ShareRet varShareRet = new ShareRet();
            varShareRet.flag = -1;
            varShareRet.platform = MSDKWrapper.platform;
            tmpMsdkCallback.OnShareNotify(varShareRet);
        }
    }


    public static void OpenWXDeepLink(String link) {
        WGPlatform.WGOpenWeiXinDeeplink(link);
    }

    public static boolean OpenAmsCenter(String serviceScene) {
        return WGPlatform.WGOpenAmsCenter(serviceScene);
    }

    public static boolean CheckIsApiSupport_SharePhoto_QQ() {
        // Lets callers ask whether the installed QQ supports photo sharing before calling
        // SharePhoto_QQ.
        return WGPlatform.WGCheckApiSupport(ApiName.WGSendToQQWithPhoto);
    }

    //客服反馈
    public static void Feedback(String httpHeader, String game_info) {
        // The observer is registered again, as in the share methods, before game_info is
        // submitted.
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(mainActivity.getIntent());
        WGPlatform.WGFeedback(game_info);
    }

    //附近功能
    public static void GetNearbyPersonList() {
        WGPlatform.WGSetObserver(new MSDKCallback());
        WGPlatform.handleCallback(mainActivity.getIntent());
        WGPlatform.WGGetNearbyPersonInfo();
    }

    //清除附近人资料
    public static void CleanLocationInfo() {
        WGPlatform.WGCleanLocation();
    }

    //测速
    public static void TestSpeed(String jsonArrayStr) {
        // JsonUtil.String2Array turns jsonArrayStr into the array form that WGTestSpeed takes.
        WGPlatform.WGTestSpeed(JsonUtil.String2Array(jsonArrayStr));
    }

    public static String GetChannelID() {
        // Logging before and after the call means a hang inside the SDK shows up as a begin line
        // with no end line.
        Logger.d("GetChannelID begin");
        String ret = WGPlatform.WGGetChannelId();
        Logger.d("GetChannelID end : " + ret);
        return ret;
    }

    public static String GetRegisterChannelID() {
        Logger.d("GetRegisterChannelID begin");
        String ret = WGPlatform.WGGetRegisterChannelId();
        Logger.d("GetRegisterChannelID end : " + ret);
        return ret;
    }

    public static String GetPf(String usrInfo) {
        return WGPlatform.WGGetPf(usrInfo);
    }

    public static String GetPfKey() {
        return WGPlatform.WGGetPfKey();
    }

    //公告
    public static void ShowNotice(int nMSDKScreenDir, String schemeId) {
        WGPlatform.WGShowNotice(schemeId);
    }

    //隐藏公告
    public static void HideScrollNotice() {
        WGPlatform.WGHideScrollNotice();

    }

    public static String GetNoticeData(int nMSDKScreenDir, String schemeId) {
        // The notice Vector is logged by size, then serialized by JsonUtil into the string
        // returned to the caller.
        Vector noticeData = WGPlatform.WGGetNoticeData(schemeId);
        Logger.d("MSDKWrapper", "GetNoticeData, sceneId = " + schemeId + ", Data size = " + noticeData.size());
        return JsonUtil.Vector_Notice2String(noticeData);
    }

    //打开url
    public static void OpenUrl(String url) {
        WGPlatform.WGOpenUrl(url);
    }

    public static void openUrlForceLandscape(String url) {
        // Same as OpenUrl, but the web view is fixed to landscape orientation.
        WGPlatform.WGOpenUrl(url, eMSDK_SCREENDIR.eMSDK_SCREENDIR_LANDSCAPE);
    }

    public static String GetEncodeParam(String url) {
        return WGPlatform.WGGetEncodeUrl(url);
    }


    public static int YYBIsInstalled() {
        return   WGPlatform.WGCheckYYBInstalled();
    }

    public static void YYBCheckNeedUpdate() {
        // The check result arrives later through UpdateCallback.OnCheckNeedUpdateInfo, which init
        // registers.
        WGPlatform.WGCheckNeedUpdate();
    }

    public static void YYBStartUpdate(boolean useYYB) {
        // useYYB is passed straight to the SDK. Download progress and state then come back through
        // UpdateCallback.
        WGPlatform.WGStartSaveUpdate(useYYB);
    }

    //显示QMI（仅输出日志）
    public static void ShowQMI() {
        Logger.d("MSDKWrapper", "ShowQMI");
    }

    //隐藏QMI（空实现）
    public static void HideQMI() {
    }

    public static void ReportPrajna(String value) {
        WGPlatform.WGReportPrajna(value);
    }

    public static void OpenFullScreenWebViewWithJson(String json) {
        WGPlatform.WGOpenFullScreenWebViewWithJson(json);
    }

}

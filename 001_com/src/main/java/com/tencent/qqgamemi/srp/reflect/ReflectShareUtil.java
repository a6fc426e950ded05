/*
 * Sends shares of links, images and videos through an SDK that it reaches only by reflection, and
 * catches and logs reflective failures instead of throwing them, except where noted below.
 * shareByMSDK gets a share URL and a thumbnail path for a VideoInfo. ShareByMSDK then maps the
 * numeric share type to a scene string and hands off to WGSendToQQ or WGSendToWX. Each scene
 * string is matched case-insensitively against the toString of the SDK's scene enum constants, and
 * a scene with no match sends nothing. WGSendToWX loads and shrinks the image on a worker thread
 * before calling the SDK, and the version helpers gate newer calls such as the small-video share.
 */
package com.tencent.qqgamemi.srp.reflect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.StringUtils;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.wxshare.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class ReflectShareUtil {
    static public final String TAG = "ReflectShareUtil";
    /**
     * These qualified names are resolved with Class.forName at each call, so the SDK is needed
     * only at run time, and a wrong name shows up only as a caught, logged exception.
     */
    static public final String WGPLATFORM = "com.tencent.msdk.api.WGPlatform";
    static public final String EQQSCENE = "com.tencent.msdk.api.eQQScene";
    static public final String EWXSCENE = "com.tencent.msdk.api.eWechatScene";
    static public final String WEGAME = "com.tencent.msdk.WeGame";
    static public final String WEGAMENOTIFYGAME = "com.tencent.msdk.WeGameNotifyGame";
    static public final String WGPLATFORMOBSERVER = "com.tencent.msdk.api.WGPlatformObserver";
    /**
     * Width and height in pixels of the image bytes sent with a link share; both sides are forced
     * to this value, so the aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;
    // 最低依赖版本
    private static final String MIN_VERSION = "2.0.5";

    // QQ定义的场景
    public static final String QQScene_QZone = "QQScene_QZone";      // 分享到QZone
    /**
     * Scene values here and below are compared case-insensitively with the toString of the SDK
     * enum constants, so they must equal those constant names apart from case.
     */
    public static final String QQScene_Session = "QQScene_Session";   // 分享到QQ

    // 微信定义的场景
    public static final String WXScene_Friend = "WechatScene_Session";   // 分享到微信好友
    public static final String WXScene_Circle = "WechatScene_Timeline"; // 分享到微信朋友圈


    /**
     * Throws ClassNotFoundException when WGPlatform is not on the class path; every caller in this
     * class wraps the call in a catch of Exception.
     */
    public static Class<?> getShareClassObject() throws Exception {
        Class<?> WGPlatform = Class.forName(WGPLATFORM);
        return WGPlatform;
    }

    /**
     * Does nothing when url is empty. The last argument sent is imgUrl.length(), so a null imgUrl
     * throws inside the try and is only logged as a failed share.
     */
    public static void WGSendToQQ(String scene, String title, String desc, String url, String imgUrl) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // msdk 需要title必须不能为空, 给一个空格代替
                if (TextUtils.isEmpty(title)) {
                    title = " ";
                }
                if (TextUtils.isEmpty(desc)) {
                    desc = " ";
                }
                LogUtil.d(TAG,
                    String.format("target(url,title,desc,imgUrl)to(%s,%s,%s,%s)", url, title, desc, imgUrl));

                Class<?> WGPlatform = getShareClassObject();
                Class<?> eQQScene = Class.forName(EQQSCENE);
                final Class<?>[] wgSendToQQParam = new Class<?>[]{
                    eQQScene,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    int.class};

                // getMethod finds only a public method whose parameter list is exactly the one
                // above, including the primitive int.
                Method WGSendToQQ = WGPlatform.getMethod("WGSendToQQ", wgSendToQQParam);
                // The scene string selects the enum constant by name; if none matches, the loop
                // ends and nothing is sent or logged.
                Object[] eumns = eQQScene.getEnumConstants();
                if (eumns != null) {
                    for (Object ec : eumns) {
                        if (ec.toString().equalsIgnoreCase(scene)) {
                            WGSendToQQ.setAccessible(true);
                            // Passing the Class object as the receiver works only when the SDK
                            // method is static; otherwise invoke throws and the catch logs it.
                            WGSendToQQ.invoke(WGPlatform, ec, title, desc, url, imgUrl, imgUrl.length());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "QQ分享失败:" + e.getMessage());
        }
    }

    /**
     * Reads the public mObserver field of the WeGameNotifyGame singleton; returns null when the
     * field is unset or any reflective step fails.
     */
    public static WGPlatformObserver getWGPlatformObserver() {
        WGPlatformObserver observer = null;

        try {
            Class<?> WeGameNotifyGame = Class.forName(WEGAMENOTIFYGAME);
            Method instance = WeGameNotifyGame.getMethod("getInstance");
            Object mWeGameNotifyGame = instance.invoke(WeGameNotifyGame);
            Field WGPlatformObserverField = WeGameNotifyGame.getField("mObserver");
            observer = (WGPlatformObserver) WGPlatformObserverField.get(mWeGameNotifyGame);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return observer;
    }

    /**
     * Uses the same singleton pattern on WeGame to read its public wx_appid field, and gives null
     * on any failure.
     */
    public static String getWX_APPID() {
        String appId = null;
        try {
            Class<?> WeGame = Class.forName(WEGAME);
            Method instance = WeGame.getMethod("getInstance");
            Object mWeGame = instance.invoke(WeGame);
            Field WX_APPID_Field = WeGame.getField("wx_appid");
            appId = (String) WX_APPID_Field.get(mWeGame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    /**
     * Replaces the observer held by the WeGameNotifyGame singleton; a failure is only printed, so
     * callers can't tell whether the change took effect.
     */
    public static void setObserver(WGPlatformObserver observer) {
        try {
            Class<?> WeGameNotifyGame = Class.forName(WEGAMENOTIFYGAME);
            Method instance = WeGameNotifyGame.getMethod("getInstance");
            Object mWeGameNotifyGame = instance.invoke(WeGameNotifyGame);
            Method setObserver = WeGameNotifyGame.getMethod("setObserver", new Class<?>[]{WGPlatformObserver.class});
            setObserver.setAccessible(true);
            setObserver.invoke(mWeGameNotifyGame, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否在特定版本之上（忽略当前版本号的最后一个字符）
    private static boolean isVersionAbove(String version) {
        // curVersion is not checked for null: when getMSDKVersion fails, length() throws
        // NullPointerException to the caller, and an empty version makes substring(0, -1) throw,
        // so callers must test the version first.
        String curVersion = getMSDKVersion();
        int lastIndex = curVersion.length() - 1;
        // Drops the last character before comparing, so "2.14.9x" becomes "2.14.9"; any
        // compareVersion result of 0 or more passes, so the check includes the named version when
        // equal versions compare as 0.
        return StringUtils.compareVersion(curVersion.substring(0, lastIndex), version) > -1;
    }

    public static boolean isMsdkVersionAbove205() {
        return isVersionAbove(MIN_VERSION);
    }

    public static boolean isMsdkVersionAbove291() {
        return isVersionAbove("2.9.1");
    }

    public static boolean isMsdkVersionAbove214() {
        return isVersionAbove("2.14.0");
    }

    public static boolean isMsdkVersionAbove2145() {
        return isVersionAbove("2.14.5");
    }

    public static boolean isMsdkVersionAbove2149() {
        return isVersionAbove("2.14.9");
    }

    public static void WGSendToWX(final String scene, final String title, final String desc, final String tagName, final String url, final String imgUrl) {
        // Both url and imgUrl are required here, unlike WGSendToQQ, because the image must be
        // turned into bytes before sending.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(imgUrl)) {
            // 分享数据为空，返回
            return;
        }
        // The image may be fetched over the network or decoded from disk, so the whole send runs
        // off the UI thread; this method returns before the share is tried and reports no result.
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] imgDate = getByteDataFromPath(imgUrl);
                    // A null array, from an image that can't be read or decoded, skips the share
                    // without logging.
                    if (imgDate != null) {
                        Class<?> WGPlatform = getShareClassObject();

                        Class<?> eWechatScene = Class.forName(EWXSCENE);
                        final Class<?>[] sendToWeixinParam = new Class<?>[]{
                            eWechatScene,
                            String.class,
                            String.class,
                            String.class,
                            String.class,
                            byte[].class,
                            int.class,
                            String.class};
                        Method sendToWeixinWithUrl = WGPlatform.getMethod("WGSendToWeixinWithUrl", sendToWeixinParam);
                        Object[] eumns = eWechatScene.getEnumConstants();
                        if (eumns != null) {
                            for (Object ec : eumns) {
                                if (ec.toString().equalsIgnoreCase(scene)) {
                                    sendToWeixinWithUrl.setAccessible(true);
                                    LogUtil.d(TAG,
                                        String.format("tag(title,desc,url,tagName,imgDatelen)to(%s,%s,%s,%s,%d)",
                                            title, desc, url, tagName, imgDate.length));
                                    // Sends the thumbnail bytes and their length together with
                                    // tagName and a trailing empty string; as in WGSendToQQ, the
                                    // Class object is the receiver.
                                    sendToWeixinWithUrl.invoke(WGPlatform, ec, title, desc, url, tagName, imgDate, imgDate.length, "");
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "微信分享失败:" + e.getMessage());
                }

            }
        });

    }


    /**
     * Returns the toString of WGGetVersion's result, or null when the class or method is missing
     * or the call returns null, because that null dereference lands in the same catch.
     */
    public static String getMSDKVersion() {
        String version = null;

        try {
            Class<?> WGPlatform = getShareClassObject();

            Method getVersion = WGPlatform.getMethod("WGGetVersion");
            version = getVersion.invoke(WGPlatform).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }


    /**
     * 此分享入口方便插件调用
     *
     * @param shareType  分享渠道类型
     * @param videoInfo  被分享视频类信息
     */
    public static void shareByMSDK(Context context, int shareType, final VideoInfo videoInfo) {
        // A null videoInfo or a null share URL ends the call without sharing or logging.
        if (videoInfo != null) {
            String shareVideoUrl = PathUtil.CommonUrl.createShareUrl(videoInfo.videoId);
            if (shareVideoUrl != null) {
                // The thumbnail path arrives later through this Handler, which is built without a
                // Looper argument and so binds to the calling thread's Looper; this method must
                // therefore run on a thread that has one.
                VideoThumbUtil.getVideoThumbnailPathForShare(
                    videoInfo.localSourceUrl,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Every message, not only success, goes on to the share; a failure
                            // just lets the default image below fill picUrl.
                            if (msg.what == VideoThumbUtil.WHAT_VIDEOTHUMPATH_SUCCESS && msg.obj != null) {
                                String picUrl = (String)msg.obj;
                                if (!TextUtils.isEmpty(picUrl)) {
                                    // videoInfo is changed in place, so the caller's object keeps
                                    // the chosen picUrl and fileDesc afterwards.
                                    videoInfo.picUrl = picUrl;
                                }
                            }
                            if (TextUtils.isEmpty(videoInfo.picUrl)) {
                                videoInfo.picUrl = PathUtil.getDefaultShareImgPath(QMiCommon.getPluginContext());
                            }
                            if (TextUtils.isEmpty(videoInfo.fileDesc) && videoInfo.localSourceUrl != null) {
                                videoInfo.fileDesc = VideoMapListCache.getVideoDescribeByFilePath(videoInfo.localSourceUrl);
                                LogUtil.i(TAG, " videoInfo.localSourceUrl: " + videoInfo.localSourceUrl + ",,,fileDesc:" + videoInfo.fileDesc);
                            }

                            LogUtil.i(TAG, " videoInfo.picUrl: " + videoInfo.picUrl);
                            // fileName is passed as the title argument, and ShareByMSDK decides
                            // which of its values reach the SDK.
                            ShareByMSDK(shareType, videoInfo.fileName, videoInfo.fileDesc, shareVideoUrl, videoInfo.picUrl);
                        }
                    }
                );
            }
        }
    }


    public static void ShareByMSDK(int shareType, String title, String desc, String url, String imgUrl) {
        // The resource string is used as a format pattern filled with the app name, and the result
        // becomes the description sent by either SDK call.
        String subDiscribe = String.format(QMiCommon.getPluginContext().getResources().getString(R.string.sub_title_describe_video), QMiCommon.getDefaultApplicationName());
        // An unknown shareType gives a null scene, and the method returns without sharing.
        String scene = getSceneFromShareType(shareType);
        if (scene != null) {
            if (TextUtils.isEmpty(desc)) {
                desc = QMiCommon.getDefaultVideoTitle();
            }
            // desc is sent as the share's title and subDiscribe as its description; only the two
            // QQScene values route to WGSendToQQ, and any other scene goes to WGSendToWX with a
            // single-space tagName.
            if (scene.equalsIgnoreCase(QQScene_QZone) || scene.equalsIgnoreCase(QQScene_Session)) {
                // 分享到手Q
                WGSendToQQ(scene, desc, subDiscribe, url, imgUrl);
            } else {
                WGSendToWX(scene, desc, subDiscribe, " ", url, imgUrl);
            }
        }
    }

    /**
     * Maps 1 and 2 to the QQScene constants and 3 and 4 to the WXScene constants; any other value,
     * such as 0 or 5, yields null, which ShareByMSDK treats as no share.
     */
    public static String getSceneFromShareType(int shareType) {
        String scene = null;
        switch (shareType) {
            case 1: // 手Q聊天
                scene = QQScene_Session;
                break;
            case 2: // 手Qqzone
                scene = QQScene_QZone;
                break;
            case 3: // 微信好友
                scene = WXScene_Friend;
                break;
            case 4: // 微信朋友圈
                scene = WXScene_Circle;
                break;
        }
        return scene;
    }

    /**
     * 分享至微信小视频
     *
     * @param videoInfo 视频信息
     * @param videoUrl  视频下载地址
     * @param picUrl    视频预览图
     * @return true表示已调用分享接口
     */
    public static boolean shareToWXCircleSmallVideo(final VideoInfo videoInfo, String videoUrl, String picUrl) {
        LogUtil.i(TAG, "msdk version : " + ReflectShareUtil.getMSDKVersion());
        boolean result = true;
        // The null test must come first, because isVersionAbove would throw on a null version;
        // getMSDKVersion runs reflectively once for the log and again for each check here.
        if (ReflectShareUtil.getMSDKVersion() == null || ReflectShareUtil.isMsdkVersionAbove2149() == false) {
            // msdk的版本过低
            Log.i(TAG, "msdk version < 2.14.9");
            result = false;
        } else {
            LogUtil.i(TAG, "msdk version > 2.14.9, try share to WeChat with short video");
            try {
                Class<?> WGPlatform = getShareClassObject();
                Class<?> eWeiXinSceneCls = Class.forName(EWXSCENE);
                final Class<?>[] sendToWXParam = new Class<?>[]{
                    eWeiXinSceneCls,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,};
                Method WGSendToWeixinWithVideo = WGPlatform.getMethod("WGSendToWeixinWithVideo", sendToWXParam);

                // 分享至朋友圈
                Object[] eumns = eWeiXinSceneCls.getEnumConstants();
                // The target is always WXScene_Circle, whatever scene the caller may want.
                Object eWeiXinScene = null;
                if (eumns != null) {
                    for (Object ec : eumns) {
                        if (ec.toString().equalsIgnoreCase(WXScene_Circle)) {
                            eWeiXinScene = ec;
                            break;
                        }
                    }
                }

                // If no enum constant matched, nothing is invoked but result stays true; only a
                // failed version check or a thrown exception returns false.
                if (eWeiXinScene != null) {
                    WGSendToWeixinWithVideo.setAccessible(true);
                    // fileDesc fills the first two string slots, followed by picUrl, videoUrl, the
                    // local file path and three empty strings.
                    WGSendToWeixinWithVideo.invoke(WGPlatform, eWeiXinScene, videoInfo.fileDesc, videoInfo.fileDesc, picUrl, videoUrl, videoInfo.localSourceUrl, "", "", "");
                }
            } catch (Exception e) {
                result = false;
                LogUtil.i(TAG, "shareToWX circle small video failed.", e);
            }
        }
        return result;
    }

    /**
     * Decodes the file at full size, scales it to a THUMB_SIZE square and encodes it; if
     * decodeFile returns null for an unreadable file, the scaling call throws and the catch leaves
     * data null.
     */
    private static byte[] getByteDateFromLocal(String imgPath) {
        byte[] data = null;
        if (!TextUtils.isEmpty(imgPath)) {
            LogUtil.i(TAG, "getByteDateFromLocal =" + imgPath);
            try {
                Bitmap bmp = BitmapFactory.decodeFile(imgPath);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                // createScaledBitmap can return the source itself when no scaling is needed, so
                // the original is recycled only when a separate copy was made.
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
                data = Util.bmpToByteArray(thumbBmp, true);
            } catch (Exception e) {

            }
        }
        return data;
    }


    /**
     * Picks network or local loading by first trying to open imgPath as a URL.
     */
    private static byte[] getByteDataFromPath(String imgPath) {
        byte[] data = null;
        try {
            // 能以URL打开则按网络图片处理，否则按本地文件处理
            URL url = new URL(imgPath);
            // The probe stream is closed at once, and getByteDataFromUrl opens a second
            // connection. A plain file path throws MalformedURLException and takes the local
            // branch; a well-formed URL that can't be reached also falls back, and decoding it as
            // a file path then yields null.
            url.openStream().close();
            data = getByteDataFromUrl(imgPath);
        } catch (Exception e) {
            data = getByteDateFromLocal(imgPath);
        }
        return data;
    }

    /**
     * Only IO failures are caught here; an unchecked exception, such as scaling a null bitmap when
     * the stream is not an image, reaches getByteDataFromPath, whose catch then retries the same
     * string as a local file.
     */
    private static byte[] getByteDataFromUrl(String imgUrl) {
        byte[] data = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            LogUtil.i(TAG, "getByteDataFromUrl =" + imgUrl);
            try {
                InputStream in = new URL(imgUrl).openStream();
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the stream even when decoding throws.
                    in.close();
                }
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
                data = Util.bmpToByteArray(thumbBmp, true);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}

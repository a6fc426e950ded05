/*
 * Shares links, mini-app cards and small videos to QQ and WeChat by calling MSDK's WGPlatform
 * methods through reflection. Because the classes are looked up by name at run time, a missing
 * class or method ends in a caught, logged exception rather than a crash. shareVideo resolves a
 * thumbnail and description, then shareVideoToScene maps a scene number to an MSDK enum name and
 * routes to shareToQQ, shareToWeixin or shareToWeixinMiniApp. The WeChat paths load a 150x150 JPEG
 * thumbnail on a pool thread first. The MSDK version string is cached in a static field and drives
 * every version gate.
 */
package com.tencent.qqgamemi.srp.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.config.SDKConfig;
import com.tencent.qqgamemi.srp.util.ByteUtil;
import com.tencent.qqgamemi.srp.util.PackageUtil;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.WxVideoShare;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class MsdkShareHelper {
    /**
     * Set only once a non-empty version has been read, so it stays null and each getMsdkVersion
     * call retries the reflective lookup until one succeeds.
     */
    private static String cachedMsdkVersion;

    /**
     * Resolved by name on every call; throws ClassNotFoundException when MSDK is not on the class
     * path, and every caller here catches it.
     */
    public static Class<?> loadPlatformClass() throws ClassNotFoundException {
        return Class.forName("com.tencent.msdk.api.WGPlatform");
    }

    public static void shareToQQ(String scene, String title, String desc,
            String url, String imgUrl) {
        try {
            // An empty url makes the whole call a no-op with nothing logged.
            if (!TextUtils.isEmpty(url)) {
                // A blank title or description is replaced by a single space, so non-empty strings
                // always reach MSDK.
                if (TextUtils.isEmpty(title)) {
                    title = " ";
                }

                if (TextUtils.isEmpty(desc)) {
                    desc = " ";
                }

                Logger.d("ReflectShareUtil", String.format("target(url,title,desc,imgUrl)" + "to(%s,%s,%s,%s)", url, title, desc,
                        imgUrl));

                Class wgplatform = loadPlatformClass();
                Class escene = Class.forName("com.tencent.msdk.api.eQQScene");
                Method mtd = wgplatform.getMethod("WGSendToQQ", escene, String.class,
                        String.class, String.class, String.class, int.class);
                // getEnumConstants returns null when the class is not an enum, in which case
                // nothing is sent.
                Object[] eobjs = escene.getEnumConstants();
                if (eobjs == null)
                    return;

                int objLen = eobjs.length;
                for (int i = 0; i < objLen; i++) {
                    // Scenes match by enum toString ignoring case, so "qqscene_qzone" selects
                    // QQScene_QZone; a name that matches no constant sends nothing and logs
                    // nothing.
                    if (eobjs[i].toString().equalsIgnoreCase(scene)) {
                        mtd.setAccessible(true);
                        // The Class object is passed as the receiver, which Method.invoke ignores
                        // for static methods.
                        mtd.invoke(wgplatform, (Object) eobjs[i], (Object) title,
                                (Object) desc, (Object) url, (Object) imgUrl, imgUrl.length());
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("ReflectShareUtil", "QQ分享失败:" + e.getMessage());
        }
    }

    private static boolean isMsdkVersionAtLeast(String atleast) {
        boolean result = false;
        String msdkVersion = getMsdkVersion();
        // The do/while(false) lets the empty-version case break out and skip the comparison,
        // leaving the result false when the version is unknown.
        do {
            if (TextUtils.isEmpty(msdkVersion))
                break;
            // Drops the final character of the version string, whatever it is, before comparing it
            // with the threshold.
            msdkVersion = msdkVersion.substring(0, msdkVersion.length() - 1);
            int compareResult = ByteUtil.compareVersion(msdkVersion, atleast);
            // Any compareVersion result above -1 counts as reaching the threshold.
            result = compareResult > -1;
        } while (false);
        return result;
    }

    /**
     * Each gate below is inclusive of its own version, since it delegates to isMsdkVersionAtLeast.
     */
    public static boolean isMsdkVersionAbove291() {
        return isMsdkVersionAtLeast("2.9.1");
    }

    public static boolean isMsdkVersionAbove21409() {
        return isMsdkVersionAtLeast("2.14.9");
    }

    public static boolean isMsdkVersionAbove21413() {
        return isMsdkVersionAtLeast("2.14.13");
    }

    public static boolean isMsdkVersionAbove21417() {
        return isMsdkVersionAtLeast("2.14.17");
    }

    public static boolean isMsdkVersionAbove326() {
        return isMsdkVersionAtLeast("3.2.6");
    }

    public static void shareToWeixin(final String scene, final String title, final String desc,
            final String tagName, final String url, final String imgUrl) {
        // Both a link and a thumbnail source are required; without either, nothing is shared.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // Runs on the pool because loadThumbnail may open a network stream, which Android forbids
        // on the main thread. The caller returns before the share happens and gets no outcome
        // back.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A thumbnail that cannot be loaded abandons the share silently.
                    byte[] imageDate = loadThumbnail(imgUrl);
                    if (imageDate == null) {
                        return;
                    }

                    Class wgplatform = loadPlatformClass();
                    Class escene = Class.forName("com.tencent.msdk.api.eWechatScene");
                    Method mtd = wgplatform.getMethod("WGSendToWeixinWithUrl", escene,
                            String.class, String.class, String.class, String.class,
                            byte[].class, int.class, String.class);

                    Object[] eobjs = escene.getEnumConstants();
                    if (eobjs == null)
                        return;

                    int objLen = eobjs.length;
                    for (int i = 0; i < objLen; i++) {
                        if (eobjs[i].toString().equalsIgnoreCase(scene)) {
                            mtd.setAccessible(true);
                            Logger.d("ReflectShareUtil", String.format("WGSendToWX(title,desc,url,tagName,imgDatelen)"
                                            + "to(%s,%s,%s,%s,%d)", title, desc, url, tagName,
                                    imageDate.length));
                            // The trailing empty string fills MSDK's last String parameter; the
                            // image length is passed alongside the bytes.
                            mtd.invoke(wgplatform, (Object) eobjs[i], title, desc, url, tagName,
                                    imageDate, imageDate.length, "");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("ReflectShareUtil", "微信分享失败:" + e.getMessage());
                }
            }
        });
    }

    public static void shareToWeixinMiniApp(final String scene, final String title, final String desc,
            final String imgUrl, final String url, final String userName, final String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(imgUrl)) {
            return;
        }

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] imageDate = loadThumbnail(imgUrl);
                    if (imageDate == null) {
                        return;
                    }

                    Class wgplatform = loadPlatformClass();
                    Class escene = Class.forName("com.tencent.msdk.api.eWechatScene");
                    // Both gates read the cached MSDK version, so a reflective version lookup
                    // happens at most until one succeeds.
                    boolean isVersonAbove326 = isMsdkVersionAbove326();
                    boolean isVersionAbove21417 = isMsdkVersionAbove21417();
					Logger.i("ReflectShareUtil", "isMsdkVersionAbove326:" + isVersonAbove326
							+ ", isMsdkVersionAbove21417:" + isVersionAbove21417);
					Method mtd = null;
					// The 3.2.6 check must come first, because an MSDK at 3.2.6 or later also
					// passes the 2.14.17 gate and would otherwise get the wrong signature. Only
					// the newest signature takes the image length as an int. Both newer signatures
					// add a boolean.
					if (isVersonAbove326) {
						mtd = wgplatform.getMethod("WGSendToWXWithMiniApp", escene, String.class, String.class,
								byte[].class, int.class, String.class, String.class, String.class, boolean.class, String.class, String.class);
					} else if (isVersionAbove21417) {
						mtd = wgplatform.getMethod("WGSendToWXWithMiniApp", escene, String.class, String.class,
								byte[].class, String.class, String.class, String.class, boolean.class, String.class, String.class);
					} else {
						mtd = wgplatform.getMethod("WGSendToWXWithMiniApp", escene, String.class, String.class,
								byte[].class, String.class, String.class, String.class, String.class, String.class);
					}

                    Object[] eobjs = escene.getEnumConstants();
                    if (eobjs == null)
                        return;

                    int objLen = eobjs.length;
                    for (int i = 0; i < objLen; i++) {
                        if (eobjs[i].toString().equalsIgnoreCase(scene)) {
                            mtd.setAccessible(true);
                            Logger.d("ReflectShareUtil", String.format("WGSendToWXWithMiniApp(title,desc,url,imgUrl,imgDatelen,username,path)to"
                                            + "(%s,%s,%s,%s,%d,%s,%s)", title, desc, url, imgUrl, imageDate.length, userName, path));
							// Each branch's arguments must mirror the signature chosen above, or
							// invoke throws IllegalArgumentException, which is caught and logged
							// below.
							if (isVersonAbove326) {
								mtd.invoke(wgplatform, (Object) eobjs[i], title, desc, imageDate, imageDate.length,
										url, userName, path, false, "", "");
							} else if (isVersionAbove21417) {
								mtd.invoke(wgplatform, (Object) eobjs[i], title, desc, imageDate,
										url, userName, path, false, "", "");
							} else {
								mtd.invoke(wgplatform, (Object) eobjs[i], title, desc, imageDate,
										url, userName, path, "", "");
							}
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("ReflectShareUtil", "微信小程序分享失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the cached value when present. Otherwise it calls WGGetVersion reflectively; any
     * failure, including a null return hitting toString, prints the trace and yields null. An
     * empty result is returned but not cached.
     */
    public static String getMsdkVersion() {
        String result = null;
        if (cachedMsdkVersion != null) {
            result = cachedMsdkVersion;
        } else {
            try {
                Class wgplatform = loadPlatformClass();
                Method mtd = wgplatform.getMethod("WGGetVersion");
                result = mtd.invoke(wgplatform).toString();
                if (!TextUtils.isEmpty(result)) {
                    cachedMsdkVersion = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null videoInfo or an unbuildable share URL ends the call. The thumbnail arrives
     * asynchronously through a Handler bound to the caller's Looper, so the caller's thread must
     * have one, since Handler() throws otherwise. The share then runs on that thread and writes
     * picUrl and fileDesc back into videoInfo.
     */
    public static void shareVideo(final Context context, final int scene, final VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        final String url = ShareConfig.buildFileShareUrl(videoInfo.videoId);
        if (url == null) {
            return;
        }

        VideoThumbUtil.loadSmallThumbnail(videoInfo.localSourceUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 with a non-null payload is treated as a thumbnail path; any other
                // message keeps the existing picUrl.
                if (msg.what == 0 && msg.obj != null) {
                    String picUrl = (String) msg.obj;
                    if (!TextUtils.isEmpty(picUrl)) {
                        videoInfo.picUrl = picUrl;
                    }
                }

                // Falls back to the default share picture when neither the callback nor videoInfo
                // supplied one.
                if (TextUtils.isEmpty(videoInfo.picUrl)) {
                    videoInfo.picUrl = RecordPathUtil.getDefaultSharePic(PluginCommon.getPluginContext());
                }

                // The description is filled from the video cache's title only when a local source
                // path is known.
                if (TextUtils.isEmpty(videoInfo.fileDesc) && null != videoInfo.localSourceUrl) {
					videoInfo.fileDesc = VideoCache.getTitle(videoInfo.localSourceUrl);
					Logger.i("ReflectShareUtil", " videoInfo.localSourceUrl: " + videoInfo.localSourceUrl + ",,,fileDesc:" + videoInfo.fileDesc);
                }
                Logger.i("ReflectShareUtil", " videoInfo.picUrl: " + videoInfo.picUrl);
                shareVideoToScene(scene, videoInfo, url);
            }
        });
    }

    public static void shareVideoToScene(int selScene, VideoInfo videoInfo, String url) {
        String title = PluginConfig.getInstance().getShareTitle();
        if (TextUtils.isEmpty(title)) {
        	// Without a configured share title, the title is the plugin's string resource
        	// formatted with the channel id.
        	title = String.format(PluginCommon.getPluginContext().getResources().getString(R.string.sub_title_describe_video),
        			PluginCommon.getChannelId());
        }
        
        // A scene number outside 1 to 4 gives null, and nothing is shared.
        String strScene = getSceneName(selScene);
        if (strScene != null) {
            String desc = videoInfo.fileDesc;
            if (TextUtils.isEmpty(desc)) {
                // An empty video description falls back to the user account.
                desc = PluginCommon.getUserAccount();
            }

            String imgUrl = videoInfo.picUrl;
            // Only the two QQ scene names go to QQ; both WeChat names fall through to the WeChat
            // branch.
            if (strScene.equalsIgnoreCase("QQScene_QZone") || strScene.equalsIgnoreCase("QQScene_Session")) {
                shareToQQ(strScene, desc, title, url, imgUrl);
            } else {
                String wxAppUserName = PluginConfig.getInstance().getWxAppUserName();
                String wxMiniAppPath = ShareConfig.buildWxMiniAppPath(videoInfo.localSourceUrl, videoInfo.videoId);
                // The mini-app card needs all of the following: the SDK switch on, MSDK at least
                // 2.14.13, a non-empty mini-app path, the WeChat session scene and a configured
                // app user name. Only the first unmet condition is logged. For example, a timeline
                // share with everything else in place logs the scene message and falls back to a
                // plain link.
                boolean enableShareToMiniApp = false;
                if (!SDKConfig.Enable_WXMinApp_Share.isEnabled()) {
                    Logger.e("ReflectShareUtil", "Enable_WXMinApp_Share is false!");
                } else if (!isMsdkVersionAbove21413()) {
                    Logger.e("ReflectShareUtil", "isMsdkVersionAbove21413 is false!");
                } else if (TextUtils.isEmpty(wxMiniAppPath)) {
                    Logger.e("ReflectShareUtil", "WXMinAppPath is null!");
				} else if (!strScene.equalsIgnoreCase("WechatScene_Session")) {
                    Logger.e("ReflectShareUtil", "scene is not WXScene_Friend!");
                } else if (TextUtils.isEmpty(wxAppUserName)) {
                    Logger.e("ReflectShareUtil", "WXAppUserName is null!");
                } else {
                    enableShareToMiniApp = true;
                }
                if (enableShareToMiniApp) {
                    // The mini-app card uses a webpage URL built from the local path instead of
                    // the file share URL.
                    final String wxMiniAppUrl = ShareConfig.buildWxMiniAppWebpageUrl(videoInfo.localSourceUrl);
                    shareToWeixinMiniApp(strScene, desc, title, imgUrl, wxMiniAppUrl, wxAppUserName, wxMiniAppPath);
                } else {
                    // A single space is passed as the tag name.
                    shareToWeixin(strScene, desc, title, " ", url, imgUrl);
                }
            }
        }
    }

    /**
     * For example, 3 maps to WechatScene_Session and 4 to WechatScene_Timeline; 0 or 5 map to
     * null.
     */
    public static String getSceneName(int selScene) {
        String strScene = null;
        switch (selScene) {
            case 1:
            	strScene = "QQScene_Session";
            	break;
            case 2:
                strScene = "QQScene_QZone";
                break;
            case 3:
                strScene = "WechatScene_Session";
                break;
            case 4:
                strScene = "WechatScene_Timeline";
                break;
            default:
                break;
        }
        return strScene;
    }

	public static boolean isShareAvailable(Context context) {
		// Fetching the version here also fills the cache used by the gate on the next line.
		String version = getMsdkVersion();
		Logger.i("ReflectShareUtil", "msdk version: " + version);

		// Sharing needs MSDK at least 2.14.9 and an installed WeChat version of at least 6.5.17.
		boolean isMsdkFitVersion = isMsdkVersionAbove21409();

		return isMsdkFitVersion && isWeixinVersionSupported(context);
	}

	private static boolean isWeixinVersionSupported(Context context) {
		String version = getWeixinVersion(context);
		Logger.i("ReflectShareUtil", "weixin version: " + version);
		return ByteUtil.compareVersion(version, "6.5.17") > -1;
	}

	private static String getWeixinVersion(Context context) {
		// WeChat's Android package name; its installed version name is read through PackageUtil.
		String packageName = "com.tencent.mm";
		String version = PackageUtil.getVersionName(context, packageName);
		return version;
	}

	/**
	 * Shares a small video to the WeChat timeline through MSDK's WGSendToWeixinWithVideo.
	 */
	public static boolean shareToWXCircleVideo(VideoInfo videoInfo, String url, String idfs, String wxVideoId) {
		// Logging the version also primes the cached MSDK version.
		Logger.i("ReflectShareUtil", "msdk version : " + MsdkShareHelper.getMsdkVersion());

		// Only an exception sets this to false, so a missing timeline constant returns true even
		// though nothing was sent.
		boolean result = true;
		try {
			Class wgplatform = loadPlatformClass();
			Class eWechatScene = Class.forName("com.tencent.msdk.api.eWechatScene");
			Method mtd = wgplatform.getMethod("WGSendToWeixinWithVideo",
					eWechatScene,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class);

			Object scene = null;
			Object[] eobjs = eWechatScene.getEnumConstants();
			if (eobjs != null) {
				for (Object eobj : eobjs) {
					if (eobj.toString().equalsIgnoreCase("WechatScene_Timeline")) {
						scene = eobj;
						break;
					}
				}
			}

			if (scene != null) {
				mtd.setAccessible(true);
				// fileDesc serves as both title and description, followed by idfs, the share URL,
				// the local file path, a fixed message action tag, wxVideoId and the video id.
				mtd.invoke(wgplatform, scene,
						videoInfo.fileDesc,
						videoInfo.fileDesc,
						idfs,
						url,
						videoInfo.localSourceUrl,
						"MSG_SHARE_MOMENT_VIDEO",
						wxVideoId,
						videoInfo.videoId);
			}
		} catch (NoSuchMethodException e) {
			// NoSuchMethodException means this MSDK lacks the small-video API. Its catch must
			// precede catch(Exception), because Java rejects a catch that a superclass catch above
			// it already makes unreachable.
			result = false;
			Logger.i("ReflectShareUtil", "shareToWX circle small video failed, msdk no small video api.", e);
		} catch (Exception e) {
			result = false;
			Logger.i("ReflectShareUtil", "shareToWX circle small video failed.", e);
		} catch (Throwable e) {
			// Catching Throwable also turns Errors such as NoClassDefFoundError into a false
			// result.
			result = false;
			Logger.i("ReflectShareUtil", "shareToWX circle small video failed.", e);
		}

		return result;
	}

	/**
	 * Delegates to WxVideoShare and returns its answer; any exception or error becomes false.
	 */
	public static boolean shareWxVideo(VideoInfo videoInfo, String sessionId) {
		boolean result = true;
		try {
			result = WxVideoShare.share(videoInfo.fileDesc, videoInfo.fileDesc, videoInfo.localSourceUrl,
					"MSG_SHARE_MOMENT_VIDEO", sessionId, videoInfo.wxVideoId);
		} catch (Exception e) {
			result = false;
			Logger.i("ReflectShareUtil", "shareToWX circle small video failed.", e);
		} catch (Throwable e) {
			result = false;
			Logger.i("ReflectShareUtil", "shareToWX circle small video failed.", e);
		}

		return result;
	}

    private static byte[] decodeScaledBitmapFile(String picPath) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(picPath)) {
            try {
                Bitmap thumbnail = BitmapFactory.decodeFile(picPath);
                // The image is scaled to exactly 150x150 whatever its aspect ratio. Any failure,
                // including a file that does not decode, is logged and gives null.
                Bitmap target = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
                // createScaledBitmap can return the same bitmap when it is already 150x150.
                // Recycling it then would destroy the image about to be encoded.
                if (target != thumbnail) {
                    thumbnail.recycle();
                }
                bytes = BitmapJpegEncoder.toJpegBytes(target, true);
            } catch (Exception e) {
                Logger.e("ReflectShareUtil", "decode thumbnail failed:" + e.getMessage());
            }
        }
        return bytes;
    }

    /**
     * Decides between download and local decode by probing the string as a URL. A plain path with
     * no scheme throws MalformedURLException, and an unreachable host throws IOException; both
     * send the string to decodeScaledBitmapFile. A runtime exception thrown inside
     * downloadThumbnail also lands in this catch, so the URL is then tried as a file path and
     * usually gives null.
     */
    private static byte[] loadThumbnail(String picPath) {
        byte[] bytes;
        try {
            // 能作为网络地址打开就下载，否则按本地文件解码
            URL url = new URL(picPath);
            // The stream is opened only as a probe and closed at once; the download opens it
            // again.
            url.openStream().close();

            bytes = downloadThumbnail(picPath);
        } catch (Exception e) {
            bytes = decodeScaledBitmapFile(picPath);
        }
        return bytes;
    }

    /**
     * 获取微信接口需要的数据图标数据
     *
     * @param urlStr 图标地址
     * @return 返回字节数据
     */
    private static byte[] downloadThumbnail(String urlStr) {

        byte[] ba = null;
        if (!TextUtils.isEmpty(urlStr)) {
            Logger.i("ReflectShareUtil", "getByteDataFromUrl =" + urlStr);
            try {
                URL url = new URL(urlStr);
                InputStream in = url.openStream();
                Bitmap pic;
                // The finally closes the stream even when decoding throws.
                try {
                    pic = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // An undecodable stream gives a null bitmap. The exception from scaling it is not
                // caught here and propagates to loadThumbnail.
                Bitmap target = Bitmap.createScaledBitmap(pic, 150, 150, true);
                if (target != pic) {
                    pic.recycle();
                }

                ba = BitmapJpegEncoder.toJpegBytes(target, true);
            } catch (MalformedURLException e) {
                // A malformed URL or I/O failure leaves ba null, which abandons the share in the
                // caller.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return ba;
    }
}

/*
 * Singleton that routes a video share to the clipboard, a chat dialog, QQ deep links, the SDK
 * share helper or a WeChat-circle upload, depending on share type. Support is decided by whether
 * the WeChat or QQ package is installed. shareVideo reports through ShareCallback and then calls
 * dispatchShare, which checks types in a fixed order. The circle path chooses between uploading
 * through ShortVideoUploader before sharing and handing the file to the SDK upload. Most share
 * paths set videoInfo.shared and save it through VideoCache before handing off, so the flag
 * persists even when the later step fails.
 */
package com.tencent.qqgamemi.srp.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.video.VideoManager;
import com.tencent.qqgamemi.srp.proxy.VideoProxyManager;
import com.tencent.qqgamemi.srp.proxy.Callback;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.ResultToast;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.upload.ShortVideoUploader;

public class ShareManager {
    private static String TAG = "ShareManager";
    
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ShareManager instance = null;
    
    /**
     * type and way echo the caller's arguments, except shareViaWxUpload, which always reports type
     * 8 and way 2.
     */
    public interface ShareCallback {
    	void onShareStart(int type, int way);
    	void onShareSuccess(int type, int way);
    	void onShareFailed(int type, int way);
    }
    
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Type 7 is always supported. Types 3, 4 and 5 need the WeChat package, and types 1, 2, 6 and
     * 9 need the QQ package. Any other value, including 8, is unsupported.
     */
    public boolean isShareSupported(Context context, int shareType) {
    	boolean isSupport;
    	if(isCopyType(shareType)) {
        	isSupport = true;
    	} else if(isWeChatType(shareType)) {
    		isSupport = isWeChatInstalled(context);
    	} else if(isQqType(shareType)) {
    		isSupport = isQqInstalled(context);
    	} else {
    		isSupport = false;
    	}
    	
    	return isSupport;
    }
    
    public boolean isWeChatInstalled(Context context) {
    	return isPackageInstalled(context, "com.tencent.mm");
    }
    
    public boolean isQqInstalled(Context context) {
    	return isPackageInstalled(context, "com.tencent.mobileqq");
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for an absent package; swallowing it is how "not
     * installed" becomes false.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;

        try {
            PackageInfo pi = pm.getPackageInfo(packagename, 0);
            if (pi != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }	
	
    public boolean isWeChatType(int shareType) {
    	return shareType == 3 
    			|| shareType == 4 
    			|| shareType == 5;
    }
    
    public boolean isQqType(int shareType) {
    	return shareType == 1 
    			|| shareType == 2
    			|| shareType == 6
    			|| shareType == 9;
    }
    
    public boolean isCopyType(int shareType) {
    	return shareType == 7;
    }    

    private void copyToClipboard(String string, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 如果大于11 说明Honeycomb用新的api
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label and the text are both the shared string.
            ClipData cd = ClipData.newPlainText(string, string);
            manager.setPrimaryClip(cd);
        }
        else {
            ClipboardManager manager =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(string);
        }
    }
    
    /**
     * Outside the test-environment case of type 4 with way 2, start and the result of the support
     * check are reported before dispatchShare runs, so they do not reflect its later outcome.
     */
    public void shareVideo(Context context, VideoInfo videoInfo, int shareType, int way, ShareCallback callback) {
    	// Only the test-environment case of type 4 with way 2 takes the circle-upload path, with
    	// importToAlbum false. If WeChat is missing it only shows a toast and invokes no callback.
    	// shareType is 4 here, so the toast always names WeChat.
    	if(AppUtils.isTestEnvironment() 
    			&& 4 == shareType && way == 2) {
    		//分享到朋友圈小视频的特殊逻辑
    		if (!isWeChatInstalled(context)) { 
    			String shareWithApp = "";
    			if(isWeChatType(shareType)) {
    				shareWithApp = context.getResources().getString(R.string.wx_app_name);
    			} 
    			ResultToast.makeToast(
    					PluginCommon.getPluginContext(), 
    					String.format(context.getResources().getString(R.string.tip_share_video_no_support_app), shareWithApp),
    					Toast.LENGTH_SHORT).show();
    		} else {
        		shareToWXCircleSmallVideo(context, videoInfo, shareType, way, callback, false);
    		}
    	} else {
            if(callback != null) {
            	callback.onShareStart(shareType, way);
            	if(isShareSupported(context, shareType)) {
            		callback.onShareSuccess(shareType, way);
            	} else {
            		callback.onShareFailed(shareType, way);
            	}
            }
    		dispatchShare(context, videoInfo, shareType);
    	}
    }
    
    /**
     * Acts only for type 4 with way 1. It shares with importToAlbum true, which marks the extra
     * with IsShortVideo=0. Any other combination does nothing and reports nothing.
     */
    public void shareToWeChatCircle(Context context, VideoInfo videoInfo, int shareType, int way, ShareCallback callback) {
		if (4 == shareType && way == 1) {
			//分享到朋友圈小视频的特殊逻辑
			if (!isWeChatInstalled(context)) {
				String shareWithApp = "";
				if(isWeChatType(shareType)) {
					shareWithApp = context.getResources().getString(R.string.wx_app_name);
				} 
				ResultToast.makeToast(
						PluginCommon.getPluginContext(), 
						String.format(context.getResources().getString(R.string.tip_share_video_no_support_app), shareWithApp),
						Toast.LENGTH_SHORT).show();
			} else {
				shareToWXCircleSmallVideo(context, videoInfo, shareType, way, callback, true);
			}
			
		}
    }   
    
    /**
     * 是否支持短视频的SDK上传
     * @param context
     * @return
     */
    public static boolean isWxUploadAvailable(Context context) {
    	return MsdkShareHelper.isShareAvailable(context);
    }

    /**
     * 如果使用SDK上传，该微视频是否满足上传要求。
     * @param path
     * @return
     */
    public static boolean isShareableVideo(Context context, String path){
    	// False whenever SDK upload is unavailable. Otherwise the video needs a duration of at
    	// most 10000 ms and a quality level of 1 or 2. For example, 9500 ms at level 2 passes,
    	// while 10001 ms fails at any level.
    	boolean isShareable = false;
    	if(isWxUploadAvailable(context)) {
			int clarity = VideoUtil.getVideoQualityLevel(path);
			long length = VideoManager.getInstance().getDurationMillis(path);
			Logger.i(TAG, "file: " + path + " , video quality: " + clarity + " , duration: " + length);
			isShareable = length <= 10000 && (clarity == 1 || clarity == 2);
    	}
    	return isShareable;
    }
    
    /**
     * 微视频时长是否符合要求
     * @param path
     * @return
     */
    public static boolean isWithinDuration(String path){
    	return VideoManager.isShorterThan(path, 10000L);
    }
    

    
    /**
     * 分享微视频到朋友圈
     * 	如果微信SDK支持，除了接入微信SDK外，角色ID和区ID，需要分享的视频的URL通过ExtraInfo字段分享出去，之后需要用到
     * @param importToAlbum
     */
    public void shareToWXCircleSmallVideo(Context context, VideoInfo videoInfo, int shareType, int way, ShareCallback callback, boolean importToAlbum) {
    	// When isSylpSdkConfig is set, the app's own upload is used even if the SDK upload is
    	// available; the final branch reaches the same method.
    	if(AppUtils.isSylpSdkConfig()) {
    		Logger.i(TAG, "shareToWXCircleSmallVideo upload by us");
    		uploadAndShare(context, videoInfo, shareType, way, callback, importToAlbum);
    	} else if(isWxUploadAvailable(context)) {
    		Logger.i(TAG, "shareToWXCircleSmallVideo use wx upload");
        	shareViaWxUpload(context, videoInfo, callback, importToAlbum);
    	} else {
    		Logger.i(TAG, "shareToWXCircleSmallVideo upload by us");
        	uploadAndShare(context, videoInfo, shareType, way, callback, importToAlbum);
    	}
    }
    
    private void uploadAndShare(Context context, VideoInfo videoInfo, int shareType, int way, ShareCallback callback, boolean importToAlbum) {
		// The shared flag is saved before the upload starts, so it stays set even if the upload or
		// the share later fails.
		videoInfo.shared = true;
    	String extra = ShareConfig.buildWxSnsVideoAction(videoInfo.localSourceUrl, !importToAlbum);
		Logger.i(TAG, "shareToWXCircleSmallVideo extraInfo:" + extra);
    	//上传图床
    	VideoCache.saveVideoInfo(videoInfo);
    	ShortVideoUploader uploader = 
    		new ShortVideoUploader(videoInfo.localSourceUrl, new Callback() {

			@Override
			public void onSuccess(Object object) {
				Logger.i(TAG, "onResponse :" + object);
				boolean success = false;
				// Success requires both a VideoShareInfo result and a true return from
				// shareToWXCircleVideo; anything else reports failure.
				if(object != null && object instanceof ShortVideoUploader.VideoShareInfo) {
					ShortVideoUploader.VideoShareInfo shareInfo = (ShortVideoUploader.VideoShareInfo)object;
					success = MsdkShareHelper.shareToWXCircleVideo(videoInfo, shareInfo.videoUrl, shareInfo.picUrl, extra);
				}
				if(success) {
					if(callback != null) {
						callback.onShareSuccess(shareType, way);
					}
				} else if(callback != null) {
					callback.onShareFailed(shareType, way);
				}
			}

			@Override
			public void onError(Integer error_code, String error_msg) {
				Logger.i(TAG, "onError result:" + error_code + ", error_msg:" + error_msg);
				if(callback != null) {
					callback.onShareFailed(shareType, way);
				}
			}
			});
    	// onShareStart fires after the uploader is built but before startUpload, so a synchronous
    	// failure is still preceded by a start event.
    	if(callback != null) {
    		callback.onShareStart(shareType, way);
    	}
		
    	try {
			uploader.startUpload();
		} catch (Exception e) {
			if(callback != null) {
				callback.onShareFailed(shareType, way);
			}
		}
    }
    
    /**
     * Success is reported right after the two hand-off calls, without any result from them. Unlike
     * uploadAndShare, this path does not set or save the shared flag.
     */
    public void shareViaWxUpload(Context context, VideoInfo videoInfo, ShareCallback callback, boolean importToAlbum) {
    	String extra = ShareConfig.buildWxSnsVideoAction(videoInfo.localSourceUrl, !importToAlbum);
		Logger.i(TAG, "shareToWXCircleSmallVideo extraInfo:" + extra);
		if(callback != null) {
			callback.onShareStart(8, 2);
		}
		MsdkShareHelper.shareWxVideo(videoInfo, extra);
		VideoProxyManager.getInstance().shareShortVideo(videoInfo);
		if(callback != null) {
			callback.onShareSuccess(8, 2);
		}
    }
    
    /**
     * Both arguments are ignored; cancellation goes through the static
     * ShortVideoUploader.cancelCurrentShare.
     */
    public void cancelUpload(Context context, String localSourceUrl) {
		ShortVideoUploader.cancelCurrentShare();

    } 
	
    /**
     * The order of checks matters. Type 7 is handled before the support check, so copying works
     * with neither app installed. Unsupported types stop at the toast before reaching 5, 6 and 9.
     * Among supported types, the final branch therefore receives only 1, 2, 3 and 4.
     */
    public void dispatchShare(Context context, VideoInfo videoInfo, int shareType) {
    	if (shareType == 7) { // 复制到剪贴板
			// buildFileShareUrl returns null for a null videoId, so nothing is copied and no toast
			// appears.
			String string = ShareConfig.buildFileShareUrl(videoInfo.videoId);
			if(!TextUtils.isEmpty(string)) {
				copyToClipboard(string, context); 
				SrpUIManager.getInstance().showToastMessage(context.getResources().getString(R.string.copy_to_clipbord));
			}
    	} else if(!isShareSupported(context, shareType)) {
    		// The WeChat and QQ type sets are disjoint, so at most one name applies; a type in
    		// neither set gets an empty name in the message.
    		String shareWithApp = "";
    		if(isWeChatType(shareType)) {
    			shareWithApp = context.getResources().getString(R.string.wx_app_name);
    		} 
    		if(isQqType(shareType)) {
    			shareWithApp = context.getResources().getString(R.string.qq_app_name);
    		}
			ResultToast.makeToast(
					PluginCommon.getPluginContext(), 
					String.format(context.getResources().getString(R.string.tip_share_video_no_support_app), shareWithApp),
					Toast.LENGTH_SHORT).show();
    	} else if (shareType == 5) {
			shareToChat(context, videoInfo);
		} else if (shareType == 6) {
			shareToWxGame(videoInfo); 
		} else if (shareType == 9) {
			shareToQqShow(videoInfo);
		} else {
			videoInfo.shared = true;
			VideoCache.saveVideoInfo(videoInfo);
			MsdkShareHelper.shareVideoToScene(context, shareType, videoInfo);
		}
    }
    
    /**
	 * 打开游戏分享消息界面
	 */
    public void shareToChat(Context context, VideoInfo videoInfo) {
		String shareDesc = PluginConfig.getInstance().getShareDescription();
		// An empty configured description falls back to the resource string formatted with the
		// channel id.
		if(TextUtils.isEmpty(shareDesc)) {
			shareDesc = String.format(PluginCommon.getPluginContext().getResources().getString(R.string.sub_describe_video),
					PluginCommon.getChannelId());
		}
        String videoTitle = VideoCache.getTitle(videoInfo.localSourceUrl);
        videoInfo.shared = true;
        VideoCache.saveVideoInfo(videoInfo);
        // The extra is looked up by the file name of the local source path.
        String extra = VideoCache.getVideoExtra(RecordPathUtil.getFileName(videoInfo.localSourceUrl));
        SrpUIManager.getInstance().showInfoDialog(context, videoTitle, shareDesc, extra, videoInfo.videoId);
    }
    
	/**
	 * 通过mqqapi拉起QQ分享视频页面
	 */
    public void shareToWxGame(VideoInfo videoInfo) {
		videoInfo.shared = true;
		VideoCache.saveVideoInfo(videoInfo);
		// A null or empty URL opens nothing, but the shared flag has already been saved.
		String qqApiUrl = ShareConfig.buildQqApiShareUrl(videoInfo.videoId);
		if(!TextUtils.isEmpty(qqApiUrl)) {
			openUrl(qqApiUrl);
		}
    }

	/**
	 * 分享到QQShow
	 */
    public void shareToQqShow(VideoInfo videoInfo) {
		videoInfo.shared = true;
		VideoCache.saveVideoInfo(videoInfo);
		String url = ShareConfig.buildQqShowUrl(videoInfo.videoId, videoInfo.playTime);
		if(!TextUtils.isEmpty(url)) {
			openUrl(url);
		}
    }
    
    /**
     * Fires a VIEW intent with BROWSABLE and DEFAULT categories through the plugin helper. Any
     * exception, such as no app handling the scheme, is logged and shown as a toast.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            SCRPlugin.getInstance().getPluginHelper().startActivity(PluginCommon.getPluginContext(), SCRPlugin.getInstance(),intent);
        } catch (Exception e) {
        	Logger.e(TAG, "shareToQQGC fail: " + e.getMessage());
            SrpUIManager.getInstance().showToastResource(R.string.toast_cannot_call_qq);
            e.printStackTrace();
        }
    }
}

/*
 * Static helpers for recorded videos: detecting installed share-target apps, sorting integer share
 * types into WeChat (3, 4, 5), QQ (1, 2, 6) and copy-link (7), deleting videos with their database
 * and cache records, clearing temp files, estimating remaining recording time and sending shares.
 * Sharing starts at shareToScene: type 4 with videoType 2 uploads first and reports through
 * VideoShareCallback, type 7 copies a URL, 5 and 6 open game-circle flows, and other installed
 * types go through ReflectShareUtil. Every branch that actually shares sets VideoInfo.shared and
 * writes it back to VideoMapListCache, which isShared later reads.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordUtil;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.reflect.ReflectShareUtil;
import com.tencent.qqgamemi.srp.ui.SrpUIController;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;

public class VideoUtil {
    private static final String TAG = "VideoUtil";
    public static final String QQ_PKG_NAME = "com.tencent.mobileqq";
    public static final String WX_PKG_NAME = "com.tencent.mm";
    
    
    /**
     * Asks the media scanner to index one file; with a null MIME array the type is inferred from
     * the extension, and the completion callback only logs the path and resulting uri.
     */
    public static void scanFile(Context context, String filePath){
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG,"scanFile completed "+ path +"-> uri="+ uri);
            }
        });
    }
      
    
    
    /**
     * Copy-link needs no app, so it is true without a package check; any type outside 1 to 7
     * returns false.
     */
    public static boolean hasInstalledApp(Context mContext, int type) { 
    	if(VideoUtil.isCopyLink(type)){
    		return true;
    	}else if (VideoUtil.isWXType(type)){
    		return hasInstallWX(mContext);
    	}else if (VideoUtil.isQQType(type)){
    		return hasInstallQQ(mContext);
    	}
    	
    	return false;
    	
    }
    
    public static boolean hasInstallWX(Context mContext){
    	return hasInstalledApp(mContext, WX_PKG_NAME);
    }
    
    public static boolean hasInstallQQ(Context context){
    	return hasInstalledApp(context, QQ_PKG_NAME);
    }
    
    /**
     * The NameNotFoundException from getPackageInfo is swallowed, so an uninstalled package yields
     * false rather than an exception.
     */
    public static boolean hasInstalledApp(Context context, String packageName)
    {
       PackageManager packageManager = context.getPackageManager();
       
       PackageInfo packageInfo;
       boolean install = false;
       try
       {
    	 packageInfo = packageManager.getPackageInfo(packageName, 0);
    	if(packageInfo != null)
    	{
    	  install = true;
    	}
		
       }
       catch (PackageManager.NameNotFoundException e)
       {
       }
       
       return install;
    }
        
    // 微信类分享：3、4、5
    public static boolean isWXType(int shareType){
    	if (shareType == 3 || 
    			shareType == 4 ||
    			shareType == 5){
    		return true;
    	} else{
    		return false;
    	}
    }
    
    // QQ类分享：1、2、6
    public static boolean isQQType(int shareType){
    	if (shareType == 1 || 
    			shareType == 2 ||
    			shareType == 6){
    		return true;
    	} else {
    		return false;
    	}
    }
    
    // 复制链接：7
    public static boolean isCopyLink(int shareType){
    	if (shareType == 7){
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * The database row and cache entry are removed only when the file itself was deleted; a
     * missing file or a failed delete leaves both records and returns false.
     */
    public static boolean deleteVideoWithCache(String videoSourcePath){
    	boolean videoFileDeleted = false;
    	if (deleteVideoInner(videoSourcePath)){
    		videoFileDeleted = true;
    		DataModel.getInstance(QMiCommon.getPluginContext()).deleteVideo(videoSourcePath);
    		VideoMapListCache.deletVideoeDescribeByFilePath(videoSourcePath);
    	}
    	return videoFileDeleted;
    }
    
    /**
     * 尝试删掉sourcePath指向的文件
     * @param sourcePath
     * @return true: 删除成功
     */
    public static boolean deleteVideoInner(String sourcePath) {
		// False covers three cases: null path, no file at that path, or File.delete failing.
		boolean videoFileDeleted = false;
		if (sourcePath != null) {
			File file = new File(sourcePath);
			if (file.exists()) {
				videoFileDeleted = file.delete();
			}
		}
		return videoFileDeleted;
	}
    
    /**
     * Returns at once for an empty path or missing folder; otherwise deletion runs as a ThreadPool
     * job, so this method returns before any file is removed.
     */
    private static void clearTmpVideosInner(String folderPath){
    	if (TextUtils.isEmpty(folderPath)) {
			return;
		}
    	final File file = new File(folderPath);
    	if (file.exists()) {
    		ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
    			@Override
				public Object run(ThreadPool.JobContext jc) {
    				// Case-insensitive match: "clip.TMP" and "rec_tmp.mp4" are deleted, "rec.mp4"
    				// is kept; listFiles yields null when the path is not a readable directory,
    				// and failed deletes are ignored.
    				File[] fs = file.listFiles(new FilenameFilter(){
						public boolean accept(File dir, String filename) {
							String lowerFileName = filename.toLowerCase();
							return lowerFileName.endsWith(".tmp") || lowerFileName.endsWith("_tmp.mp4");
							}
    					});
    				if (fs != null) {
    					for (File tfile : fs) {
    						tfile.delete();
						}
					}
			        return null;
				}
			});
    	}
    }
    
    public static void clearMomentTmpVideos(){
    	String videoPath = PathUtil.getVideoPath();
    	clearTmpVideosInner(videoPath);
    }
    
    public static void clearManualTmpVideos(){
    	String videoPath = PathUtil.getManualVideoPath();
    	clearTmpVideosInner(videoPath);
    }
    
    /**
     * Unlike the temp cleanup, this runs on the caller's thread and removes the judgement path
     * itself, not only matching files.
     */
    public static void clearJudgementVideos(){
    	String judgePath = PathUtil.getJudgementVideoPath();
    	if (!TextUtils.isEmpty(judgePath)) {
    		FileUtil.delete(new File(judgePath), true);
		}
    }
    
    /**
     * Each call submits its own background job, so the two folders are cleared in no guaranteed
     * order.
     */
    public static void clearAllTmpVideos(){
    	clearManualTmpVideos();
		clearMomentTmpVideos();
    }
    
    /**
     * Shows the warning only when free external space is at most 100 MB; a null plugin, resources
     * or controller silently skips it. The size is inserted as text, e.g. 87.5 fills the
     * resource's placeholder.
     */
    public static void checkSpaceLow(Context context){
    	//显示toast提示，在不大于100M的情况下：
		SCRPlugin plugin = SCRPlugin.getInstance();
		if (plugin != null){
			Resources res = plugin.getResources();
			if(res != null){
				String toast = res.getString(R.string.content_first_low_storage);
				double size = Utility.Space.getExternalAvailableSpaceInMB();
				if(size <= 100){
					SrpUIController control = SrpUIController.getInstance();
					if(control != null){
						control.showUISRPToast(context, String.format(toast, String.valueOf(size)), 3000);
					}
				}
			}				
		}
    }
    
    
    /**
     * Only VideoUploadTask is handled; its upload record is updated with the server id even when
     * the file is gone, in which case null is returned and nothing is cached.
     */
    public static VideoInfo createVideoInfoByUploadTask(UploadTask taskd) {
		if (taskd instanceof VideoUploadTask) {
			String tserverVideoId = ((VideoUploadTask) taskd).serverVideoId;
			String tlocalVideoId = ((VideoUploadTask) taskd).videoId;
			String videoDescription = ((VideoUploadTask) taskd).videoDescription;
			String gamePackageName = ((VideoUploadTask) taskd).gamePackageName;
			VideoManager.getInstance().updateUploadRecord(tlocalVideoId, tserverVideoId);
			String uploadFilePath = ((VideoUploadTask) taskd).uploadFilePath;
			if (!TextUtils.isEmpty(uploadFilePath)) {
				File file = new File(uploadFilePath);
				if (file.exists()) {
					VideoInfo info = new VideoInfo();
					info.localSourceUrl = uploadFilePath;
					info.cloudSourceUrl = PathUtil.CommonUrl.createShareUrl(tserverVideoId);
					// The local file path doubles as the picture URL.
					info.picUrl = uploadFilePath;
					info.fileDesc = videoDescription;
					info.videoId = tserverVideoId;
					info.shared = false;
					info.gamePackageName = gamePackageName;
					info.fileSize = file.length();
					// Seconds since the epoch, narrowed to int.
					info.date = (int)(System.currentTimeMillis() / 1000);
					info.playTime = VideoManager.getInstance().getVideoPlayTime(info.localSourceUrl);
					VideoMapListCache.addOrUpadteVideoUploadInfoByPath(info);	
					return info;
				}
			}
		}
		return null;
	}

    /**
     * rightSize is megabytes of free space. Example: a 4,000,000 bit rate gives 4,000,000 * 60 /
     * 8,000,000 = 30 MB per minute; rightSize 90 gives 3.0 and "3.0分钟", rightSize 15 gives 0.5 and
     * "30.0秒".
     */
    public static String getAvailableTime(double rightSize){
    	VideoQuality videoQuality = RecordSettings.getInstance().getVideoQuality();
		int videoBitRate = RecordUtil.getBitRate(videoQuality.type);
		
		float presizeInMB = videoBitRate * 60.0f / 8000000;
		// Division uses doubles, so a zero bit rate makes the quotient infinite, which BigDecimal
		// rejects with NumberFormatException.
		BigDecimal b = new BigDecimal(rightSize / presizeInMB);
		// Rounding to two decimals happens before the seconds conversion, so 0.33 minutes shows as
		// 19.8 seconds.
		double allTime = b.setScale(2, BigDecimal.ROUND_HALF_UP) .doubleValue();
		String time = "";
		if(allTime < 1){
			double second = allTime * 60.0;
			time = second + "秒";
		}else{
			time = allTime + "分钟";
		}
		return time;
    }
    
    
  //复制到剪贴板
    @SuppressWarnings("deprecation")
    public static void clipboard(String text, Context context){
    	if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    		// The text serves as both the clip label and its content.
    		ClipData clip = ClipData.newPlainText(text, text);
    		clipboard.setPrimaryClip(clip);
    	} else {
    		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    		cmb.setText(text);
    	}
    	
    }
    
    /**
     * onPrepare marks the start of a share; onSuccess or onFail reports its outcome, with the
     * exact order depending on the path in shareToScene.
     */
    public static interface VideoShareCallback{
    	public void onPrepare(int shareType, int videoType);
    	public void onSuccess(int shareType, int videoType);
    	public void onFail(int shareType, int videoType);
    }
    
    public static void shareToScene(Context activity, VideoInfo vi, int shareType, int videoType) {
		shareToScene(activity, vi, shareType, videoType, null);
	}
    
    /**
     * 分享视频；微信朋友圈小视频（shareType 4，videoType 2）需先上传
     * 
     * @param activity
     * @param vi
     * @param shareType
     * @param videoType
     * @param callback
     */
    public static void shareToScene(
			Context activity,
			VideoInfo vi, 
			int shareType,
			int videoType,
			VideoShareCallback callback) {
    	// Only a WeChat share of videoType 2 takes the upload path; without WeChat installed a
    	// toast is shown and the callback is never called.
    	if (4 == shareType && videoType == 2) {
			if(!VideoUtil.hasInstallWX(activity)){
				String appName = "";
				if (VideoUtil.isWXType(shareType)) {
					appName = activity.getResources().getString(R.string.wx_app_name);
				}
				ToastUtil.makeText(
						QMiCommon.getPluginContext(), 
						String.format(activity.getResources().getString(R.string.tip_share_video_no_support_app), appName),
						Toast.LENGTH_SHORT).show();
			} else {
				shareToWXCircleSmallVideo(activity, vi, shareType, videoType, callback);
			}
			
		} else {
			// On the direct path both callbacks fire before the share is dispatched, so success
			// here means the request was handed on, not that it finished.
			if (callback != null) {
				callback.onPrepare(shareType, videoType);
				callback.onSuccess(shareType, videoType);
			}
			shareToScene(activity, vi, shareType);
		}
    }
    
    /**
     * 微信小视频分享：先上传视频，结果通过callback返回
     * 
     * @param activity
     * @param videoInfo
     * @param shareType
     * @param videoType
     * @param callback
     */
    private static void shareToWXCircleSmallVideo(
    		Context activity, 
    		final VideoInfo videoInfo, 
    		final int shareType, 
    		final int videoType, 
    		final VideoShareCallback callback) {
    	// The shared flag is cached before the upload starts, so it stays true even if the upload
    	// fails or is cancelled.
    	videoInfo.shared = true;
    	VideoMapListCache.addOrUpadteVideoUploadInfoByPath(videoInfo);
		UploadWXSmallVideoUtil upload = new UploadWXSmallVideoUtil(videoInfo.localSourceUrl, new BaseProxy.Callback() {
			public void onResponse(Object response) {
				LogUtil.i(TAG, "onResponse :" + response);
				// Only an UploadWXSmallVideoUtil.Param carries the uploaded video and picture URLs
				// needed for the WeChat share; any other response is reported as a failure.
				if (response != null && response instanceof UploadWXSmallVideoUtil.Param) {
					UploadWXSmallVideoUtil.Param param = (UploadWXSmallVideoUtil.Param)response;
					ReflectShareUtil.shareToWXCircleSmallVideo(videoInfo, param.videoUrl, param.picUrl);
					if (callback != null) {
						callback.onSuccess(shareType, videoType);
					}
				} else {
					if (callback != null) {
						callback.onFail(shareType, videoType);
					}
				}
			}
			
			public void onError(Integer result, String error_msg) {
				LogUtil.i(TAG, "onError result:" + result + ", error_msg:" + error_msg);
				if (callback != null) {
					callback.onFail(shareType, videoType);
				}
			}
			
			public void onCancel() {
				LogUtil.i(TAG, "onCancel");
				if (callback != null) {
					callback.onFail(shareType, videoType);
				}
			}
		});
		// An exception thrown by upload() is reported as onFail synchronously, and onPrepare is
		// still called afterwards, so a callback can see onFail before onPrepare.
		try {
			upload.upload();
		} catch (Exception e) {
			if (callback != null) {
				callback.onFail(shareType, videoType);
			}
		}
		if (callback != null) {
			callback.onPrepare(shareType, videoType);
		}
    }
    
    
    /**
     * Both parameters are ignored; this cancels whatever upload UploadWXSmallVideoUtil currently
     * tracks.
     */
    public static void cancelCurrentShare(Context context, String videoFile) {
    	UploadWXSmallVideoUtil.cancelCurrentShare();
	}
    
	public static void shareToScene(Context mContext, VideoInfo videoFile,
			int shareType) {

		// Copy-link skips the install check and does not set the shared flag; an empty share URL
		// does nothing and shows no message.
		if (shareType == 7) {
			String text = PathUtil.CommonUrl.createShareUrl(videoFile.videoId);
			if (!TextUtils.isEmpty(text)) {
				VideoUtil.clipboard(text, mContext);
				SrpUIController.getInstance().showUISRPToast(
						mContext.getResources().getString(R.string.copy_to_clipbord));			
			}
			return;
			
		}
		// The toast names WeChat or QQ; for a type in neither group the app name is left empty.
		if (!hasInstalledApp(mContext, shareType)) {
			String appName = "";
			if (VideoUtil.isWXType(shareType)) {
				appName = mContext.getResources().getString(R.string.wx_app_name);
			}
			if (VideoUtil.isQQType(shareType)) {
				appName = mContext.getResources().getString(R.string.qq_app_name);
			}
			ToastUtil.makeText(
					QMiCommon.getPluginContext(), 
					String.format(mContext.getResources().getString(R.string.tip_share_video_no_support_app), appName),
					Toast.LENGTH_SHORT).show();
		} else {
			// 5 opens the WeChat game-circle dialog, 6 the QQ game-circle page; remaining
			// installed types (1 to 4) go through ReflectShareUtil.
			if (shareType == 5) {
				shareToWXGC(mContext, videoFile);
			} else if (shareType == 6) {
				shareToQQGC(videoFile);
			} else {
				// 发给辅助SDK
				videoFile.shared = true;
				VideoMapListCache.addOrUpadteVideoUploadInfoByPath(videoFile);
				ReflectShareUtil.shareByMSDK(mContext, shareType, videoFile);
			}
		}
	}

	/**
	 * The title is the cached description for the local file, the subtitle formats the default
	 * application name into a resource string, and the thumbnail is looked up by file name.
	 */
	public static void shareToWXGC(Context activity, VideoInfo videoFile) {
		String subDes1 = QMiCommon.getPluginContext().getResources().getString(R.string.sub_describe_video);
		String appName = QMiCommon.getDefaultApplicationName();
		String subDes2 = String.format(subDes1, appName);
		String title = VideoMapListCache.getVideoDescribeByFilePath(videoFile.localSourceUrl);
		videoFile.shared = true;
		VideoMapListCache.addOrUpadteVideoUploadInfoByPath(videoFile);
		
		String videoName = PathUtil.getFileName(videoFile.localSourceUrl);
		String thumbnail = VideoMapListCache.getVideoThumbnailByVideoName(videoName);		
		SrpUIController.getInstance().showWXGameCircleDialog(activity, title, subDes2, thumbnail, videoFile.videoId);
	}

	
		
	/**
	 * The shared flag is set and cached before the URL is checked, so an empty URL still marks the
	 * video shared without opening anything.
	 */
	public static void shareToQQGC(VideoInfo videoFile) {
		videoFile.shared = true;
		VideoMapListCache.addOrUpadteVideoUploadInfoByPath(videoFile);
		String url = PathUtil.CommonUrl.createShareQQGCUrl(videoFile.videoId);
		if (!TextUtils.isEmpty(url)) {
			// Any failure to launch the browsable view intent is caught, logged and shown as a
			// toast instead of propagating.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				SCRPlugin.getInstance().getPluginHelper().startActivity(QMiCommon.getPluginContext(), SCRPlugin.getInstance(), intent);
			} catch (Exception e) {
				LogUtil.e(TAG, "shareToQQGC fail: "+ e.getMessage());
				SrpUIController.getInstance().showUISRPToast(R.string.toast_cannot_call_qq);
				e.printStackTrace();
			}
			
		}

	}
	
	/**
	 * Defaults to true for an empty path or a path with no cache entry; only a cached VideoInfo
	 * can report false.
	 */
	public static boolean isShared(String videoPath){
		boolean isShared = true;
		if (!TextUtils.isEmpty(videoPath)) {
			VideoInfo vinfo = VideoMapListCache.getVideoUploadInfoByPath(videoPath);
			if (vinfo != null) {
				isShared = vinfo.shared;
			}
		}
		return isShared;
	}
    
}

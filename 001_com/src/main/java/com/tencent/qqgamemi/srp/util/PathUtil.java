/*
 * Builds the external-storage directories and file names used for screen recordings, their
 * thumbnails and a default share image, and resolves the sharing and upload URLs. Every directory
 * is derived from getVideoRootPath, cached in a static field on first success and created on disk
 * as a side effect; if creation fails the cache is cleared, so the next call tries again.
 * Recording file names are second-resolution timestamps, and thumbnails are named from the video
 * name plus a resolution. The nested CommonUrl reads URLs from QMiCommon, reloads the config when
 * one is empty, and otherwise falls back to test or built-in constants.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.cache.RecordSettings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static-only helper; all cached paths live in static fields shared by every caller in the
 * process.
 */
public class PathUtil {
	public static final int SOURCE_TYPE = 0;
	public static final int CUT_TYPE = 1;
	/**
	 * Ends with "/", so the directory getters append child names to it without adding a separator.
	 */
	private static String VIDEO_ROOT_PATH;
	private static String VIDEO_MOMENT_PTATH;;
	private static String VIDEO_MANUAL_PATH;
	private static String VIDEO_JUDGEMENT_PATH;
	private static String TAG = "PathUtil";
	public static final String MP4_TYPE = ".mp4";
	/**
	 * 军师精彩时刻录屏文件存储目录名
	 */
	private static final String MOMENT_FILE_NAME = "ScreenRecord";

	/**
	 * 手动录屏文件存储目录名
	 */
	private static final String MANUAL_FILE_NAME = "ManualScreenRecord";

	/**
	 * 判定录屏文件存储目录名
	 */
	private static final String JUDGEMENT_FILE_NAME = "JudgementScreenRecord";

	/**
	 * 缩略图存储目录名
	 */
	private static final String IMAGE_FILE_NAME = "ScreenRcordImg";

	/**
	 * 分享缩略图显示文件名
	 */
	private static final String SHARE_DEFAULT_IMG_NAME = "ic_default_share.png";

	private static final String SGAME_PACKAGE_NAME = "com.tencent.tmgp.sgame";

	public static final String TMP_SUBFFIX = ".tmp";
	public static final String TMP_SUBFFIX_MP4 = "_tmp" + MP4_TYPE;

	/**
	 * 分享缩略图默认显示文件绝对路径
	 */
	private static final String SHARE_DEFAULT_IMG_PATH = getVideoRootPath() + IMAGE_FILE_NAME + File.separator + SHARE_DEFAULT_IMG_NAME;

	/*** file tag ***/
	public static final int TYPE_MOMENT = 0;// a critical scene and a
	// key Screen recording

	public static final int TYPE_MANUAL = 1;// manual Screen recording

	public static final int TYPE_JUDGEMENT = 3;// judgement Screen recording

	public static final int TYPE_OTHER = 2;// other video files


	/**
	 * 某目录下，可用存储路径
	 * NOTE:
	 * 1. 路径最后面含有"/"，外部路径如"/storage/sdcard/Tencent"则返回的结果为"/storage/sdcard/Tencent/"
	 * 2. 路径最后面含有"/"，外部路径如"/storage/sdcard/Tencent/"则返回的结果为"/storage/sdcard/Tencent/"；
	 * @return 返回文件路径上又有"/"，如: /storage/emulated/legacy/Tencent/record/
	 */
	public static String getStorePath(Context context, String extraStorePath) {
		// Returns a path ending in "/". extraStorePath is joined to the external storage path as
		// is, so it needs its own leading "/". When external storage is unmounted or not writable,
		// extraStorePath is ignored and the app's internal files directory is returned.
		String storePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + extraStorePath);
			if (!dir.exists()) {
				// The mkdirs result is not checked; the path is returned even if creation failed.
				dir.mkdirs();
			}
			storePath = dir.getAbsolutePath();
			if (!storePath.endsWith("/")) {
				storePath += "/";
			}
		} else {
			File dir = context.getFilesDir();
			storePath = dir.getAbsolutePath();
			if (!storePath.endsWith("/")) {
				storePath += "/";
			}
		}
		return storePath;
	}

	private static boolean isSgame(){
		// When the current game is SGAME_PACKAGE_NAME, the moment and manual directories get no
		// per-package subfolder and both share one thumbnail folder under the root.
		String curPackageName = QMiCommon.Application.getCurGamePkgName();
		if(curPackageName != null && curPackageName.equalsIgnoreCase(SGAME_PACKAGE_NAME)){
			return true;
		}
		return false;
	}

	/**
	 * 生成原视频文件父目录(用于存放精彩时刻和关键时刻录屏文件)
	 */
	public static String getVideoPath() {
		String path;
		// A cached value is returned without checking that the directory still exists.
		if (!TextUtils.isEmpty(VIDEO_MOMENT_PTATH)) {
			path = VIDEO_MOMENT_PTATH;
		} else {
			if(isSgame()){
				path = getVideoRootPath() + MOMENT_FILE_NAME;
			}else{
				// For other games, each package gets its own subfolder, e.g. root +
				// "ScreenRecord/" + package name.
				path =  getVideoRootPath() + MOMENT_FILE_NAME + File.separator + QMiCommon.Application.getCurGamePkgName();
			}
			VIDEO_MOMENT_PTATH = path;
			// create dir
			File pathFile = new File(path);
			if (!pathFile.exists() && !pathFile.mkdirs()) {
				// The computed path is still returned to this caller; only the cache is reset so
				// later calls retry creation.
				VIDEO_MOMENT_PTATH = null;
				LogUtil.e(TAG, "create video file path failed:" + path);
			}
		}
		return path;
	}

	/**
	 * 生成原视频文件根目录Tencent/shouyoubao/
	 */
	public static String getVideoRootPath() {
		String path;
		if (!TextUtils.isEmpty(VIDEO_ROOT_PATH)) {
			path = VIDEO_ROOT_PATH;
		} else {
			String RootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File RootFile = new File(RootPath);
			// 获取tencent的tencent目录
			String tencentName = "Tencent";
			// Looks for an existing top-level folder whose name matches "tencent" in any case and
			// reuses its exact spelling, so no second folder with different case is created.
			String[] files = RootFile.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.equalsIgnoreCase("tencent");
				}
			});
			if (files != null && files.length > 0) {
				tencentName = files[0];
			}
			// Example: storage "/sdcard" with an existing folder "TENCENT" gives
			// "/sdcard/TENCENT/shouyoubao/".
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + tencentName + "/" + "shouyoubao/";
			VIDEO_ROOT_PATH = path;
			// create dir
			File pathFile = new File(path);
			if (!pathFile.exists() && !pathFile.mkdirs()) {
				VIDEO_ROOT_PATH = null;
				LogUtil.e(TAG, "create video root path failed :" + path);
			}
		}

		return path;
	}


	/**
	 * 生成手动录屏原视频文件父目录
	 *
	 */
	public static String getManualVideoPath() {
		String path;
		if (!TextUtils.isEmpty(VIDEO_MANUAL_PATH)) {
			path = VIDEO_MANUAL_PATH;
		} else {
			if(isSgame()){
				path =  getVideoRootPath() + MANUAL_FILE_NAME;
			}else{
				path =  getVideoRootPath() + MANUAL_FILE_NAME + File.separator + QMiCommon.Application.getCurGamePkgName();
			}

			VIDEO_MANUAL_PATH = path;
			// create dir
			File pathFile = new File(path);
			if (!pathFile.exists() && !pathFile.mkdirs()) {
				VIDEO_MANUAL_PATH = null;
				LogUtil.e(TAG, "create source video file path fail : " + path);
			}
			LogUtil.i(TAG, "VIDEO_MANUAL_PATH:" + VIDEO_MANUAL_PATH);
		}
		return path;
	}

	/**
	 *生成判定录屏原视频文件父目录（对应一场游戏，用于存放一场游戏中的判定录屏文件）
     */
	public static String getJudgementVideoPath(){
		String path;
		if (!TextUtils.isEmpty(VIDEO_JUDGEMENT_PATH)) {
			path = VIDEO_JUDGEMENT_PATH;
		} else {
			// Unlike the moment and manual paths, this one always adds the package subfolder, even
			// for SGAME_PACKAGE_NAME.
			path = getVideoRootPath() + JUDGEMENT_FILE_NAME + File.separator + QMiCommon.Application.getCurGamePkgName();
			VIDEO_JUDGEMENT_PATH = path;
			// create dir
			File pathFile = new File(path);
			if (!pathFile.exists() && !pathFile.mkdirs()) {
				VIDEO_JUDGEMENT_PATH = null;
				LogUtil.e(TAG, "create judgement video file path fail : " + path);
			}
		}
		return path;
	}

	/**
	 * 生成原视频文件的绝对路径(录屏过程中的临时文件)
	 *
	 */
	private static String createVideoFilePath(int type) {
		// The timestamp has one-second resolution, so two calls in the same second produce the
		// same name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(COMMON_DATE);
		String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
		// Both source and cut files go into the moment directory; only the suffix differs.
		String dir = getVideoPath();
		String result = null;
		// SOURCE_TYPE gives "<stamp>_tmp.mp4" for the file being recorded; any other type gives
		// "<stamp>.mp4".
		String subfix = type == SOURCE_TYPE ? TMP_SUBFFIX_MP4 : MP4_TYPE;
		result = dir + File.separator + date + subfix;
		return result;

	}


	/***
	 *
	 * 创建裁剪视频文件
	 */
	public static String createCutVideoFilePath() {
		return createVideoFilePath(CUT_TYPE);
	}

	/***
	 *
	 * 创建多个裁剪视频文件路径，由于每个时间段会对应出一个视频，所以会返回多个文件路径
	 */
	public static String[] createMultiCutVideoFilePaths(){
		String rootPath = createCutVideoFilePath();
		// The cut path always ends in ".mp4", so the last "." is the one before the extension.
		int lastIndex = rootPath.lastIndexOf(".");
		String rootName = rootPath.substring(0, lastIndex) + "_";
		String[] paths;
		if(QMiCommon.RecordTimeStamp.isCut()){
			int length = QMiCommon.RecordTimeStamp.getSmallVideoInfoSortArray().size();
			 paths = new String[length + 1];
			for(int i = 0; i < length; i++){
				paths[i] = rootName + i + MP4_TYPE;
			}
			paths[length] = rootPath;
		}else{
			paths = new String[0];
		}
		return paths;
	}

	public static String createSourceVideoFilePath() {

		return createVideoFilePath(SOURCE_TYPE);
	}

	public static String createVideoManualVideoFilePath() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(COMMON_DATE);
		String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
		date += MP4_TYPE;
		String dir = getManualVideoPath();
		String result = null;
		result = dir + File.separator + date;
		return result;
	}

	/**
	 * 生成判定录屏文件的绝对路径
     */
	public static String createJudgementVideoFilePath() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(COMMON_DATE);
		String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
		date += MP4_TYPE;
		String dir = getJudgementVideoPath();
		String result = null;
		result = dir + File.separator + date;
		return result;
	}

	/***
	 *
	 * 通过文件的父目录得到文件的类型（精彩时刻、关键时刻、手动录屏、判定录屏或其他）
	 */
	public static int getVideoFileParentType(String parent) {
		if (parent != null) {
			if (parent.equalsIgnoreCase(getVideoPath())) {
				return TYPE_MOMENT;
			} else if (parent.equalsIgnoreCase(getManualVideoPath())) {
				return TYPE_MANUAL;
			} else if (parent.equalsIgnoreCase(getJudgementVideoPath())) {
				return TYPE_JUDGEMENT;
			}
		}
		return TYPE_OTHER;
	}

	/***
	 *
	 * 通过视频的文件路径得到视频的类型
	 */
	public static int getTypeByVideoFile(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				String parent = file.getParent();
				return getVideoFileParentType(parent);
			}
		}
		return TYPE_OTHER;
	}

	/***
	 *
	 * 生成精彩时刻录屏缩略图父目录(精彩时刻或关键时刻)
	 */
	public static String getRecordMomentImgPath() {
		String path = null;
		if(isSgame()){
			path = getVideoRootPath() + IMAGE_FILE_NAME;
		}else{
			path = getVideoPath() + File.separator + IMAGE_FILE_NAME;
		}
		return path;
	}

	/***
	 *
	 * 生成手动录屏视频缩略图父目录
	 */
	public static String getRecordManualImgPath() {
		String path = null;
		if(isSgame()){
			path = getVideoRootPath() + IMAGE_FILE_NAME;
		}else{
			path = getManualVideoPath() + File.separator + IMAGE_FILE_NAME;
		}
		return path;
	}

	/***
	 *
	 * 生成视频文件对应的缩略图路径(包括对应视频的图片分辨率)
	 *
	 */
	public static String createImgPathFromVideoFile(String path, int w,
			int h) {
		if (path == null) {
			return null;
		}
		String imgFilePath = null;
		String videoName = getFileName(path);
		if (videoName == null) {
			return null;
		}
		int lastIndex = videoName.lastIndexOf(".");
		String imgRootName = videoName.substring(0, lastIndex);
		String imgName = imgRootName + "-" + w + "x" + h + ".png";
		String imgRoot;
		if (getTypeByVideoFile(path) == TYPE_MANUAL) {
			imgRoot = getRecordManualImgPath();
		} else {
			imgRoot = getRecordMomentImgPath();
		}
		StringBuffer sb = new StringBuffer(imgRoot);
		sb.append(File.separator);
		sb.append(imgName);
		imgFilePath = sb.toString();
		return imgFilePath;
	}

	/***
	 *
	 *
	 * 根据视频的原视频文件绝对路径得到对应的缩略图文件绝对路径
	 */
	public static String getImagePathFromVideoPath(String videoFilePath,
			int w, int h) {
		String imgPath = createImgPathFromVideoFile(videoFilePath, w, h);
		if (imgPath == null) {
			return null;
		}
		File imgFile = new File(imgPath);
		if (!imgFile.exists()) {
			return null;
		}
		return imgPath;
	}

	/**
	 * Reverses the thumbnail naming: "S-720x1280.png" gives "S.mp4", cutting at the last "-". The
	 * image file must exist, otherwise getFileName returns null and so does this.
	 */
	public static String getVideoNameFromImgPath(String imgPath) {
		String imgRootName = getFileName(imgPath);
		if (imgRootName != null) {
			int index = imgRootName.lastIndexOf("-");
			String videoRootName = imgRootName.substring(0, index);
			if(videoRootName != null){
				return videoRootName + MP4_TYPE;
			}

		}
		return null;
	}

	/**
	 * Returns null for a path that does not exist, not just for a null path, so callers use it as
	 * an existence check too.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		
		File file = new File(path);

		if (!file.exists()) {
			return null;
		}
		return file.getName();
	}

	/**
	 * Copies the bundled asset SHARE_DEFAULT_IMG_NAME to SHARE_DEFAULT_IMG_PATH, creating the
	 * parent folder first and returning early if that fails.
	 */
	public static void moveAssertDefaultShareImg2ExtralPath(Context context) {
		if (null != SHARE_DEFAULT_IMG_PATH) {
			try {
				File desfile = new File(SHARE_DEFAULT_IMG_PATH);
				boolean flag = desfile.getParentFile().exists();
				if (!desfile.getParentFile().exists()) {
					flag = desfile.getParentFile().mkdirs();
				}
				LogUtil.i(TAG, "flag:" + flag);
				if (flag == false) {
					return;
				}

				desfile.createNewFile();
				if (!FileUtil.copyAssets(context, SHARE_DEFAULT_IMG_NAME, SHARE_DEFAULT_IMG_PATH)) {
					// Removes the empty file made by createNewFile when the copy fails, so a later
					// exists() check does not treat an empty placeholder as a ready image.
					desfile.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the image path, copying it from assets on first need; when no image is available it
	 * returns a single space instead of null, so callers must check for that value.
	 */
	public static String getDefaultShareImgPath(Context context) {
		String path = " ";
		if (null != SHARE_DEFAULT_IMG_PATH) {
			File f = new File(SHARE_DEFAULT_IMG_PATH);
			if (f.exists()) {
				path = f.getAbsolutePath();
			} else {
				moveAssertDefaultShareImg2ExtralPath(context);
				File ff = new File(SHARE_DEFAULT_IMG_PATH);
				if (ff.exists() == true) {
					path = SHARE_DEFAULT_IMG_PATH;
				} else {
					path = " ";
				}
			}
		}
		return path;
	}

	/**
	 *
	 * 根据路径判断改视频是否为小视频
	 * 以"_"下划线后缀命名的视频文件为小视频
	 */
	public static boolean isSmallVideo(String path){
		boolean isSmallVide = false;
		if (path == null) {
			return isSmallVide;
		}
		File file = new File(path);
		String fileName = file.getName();
		isSmallVide = fileName.contains("_");
		Log.i(TAG,"fileName:" + fileName

				+ ",isSmallVideo:" + isSmallVide);
		return isSmallVide;
	}


	/**
	 * Compile-time constant, so its use above this declaration works during class initialization.
	 */
	private static final String COMMON_DATE = "yyyyMMddHHmmss";

	/**
	 * Each getter first tries the value loaded from config in QMiCommon, then a test URL in the
	 * debug environment where one exists, then the built-in constant.
	 */
	public static class CommonUrl {

		/**
		 * 分享录屏根地址
		 */
		private static final String SHARE_ROOT_URL = "http://portal.example/v/hero/gm_index.html";

		/**
		 * 分享录屏测试根地址
		 */
		private static final String SHARE_ROOT_TEST_URL = "http://staging.example/v/hero/gm_index.html";

		/**
		 * 上传图片地址
		 */
		private static final String PIC_UPLOAD_URL = "http://picupload.example/cgi-bin/pic_upload";

		/**
		 * 上传图片测试地址
		 */
		public static final String PIC_UPLOAD_TEST_URL = "http://203.0.113.13:10086/cgi-bin/pic_upload";

		/**
		 * 分享到微信短视频的地址
		 */
		private static final String SHARE_WX_SHORT_VIDEO_URL = "http://shortvideo.example/cgi-bin/share_wx";

		/**
		 * 分享到微信短视频的地址
		 */
		public static final String SHARE_WX_SHORT_VIDEO_TEST_URL = "http://203.0.113.13:10086/cgi-bin/share_wx";


		/**
		 * 微信公众号H5播放器地址
		 */
		private static final String WXG_H5_PLAYER_URL = "http://portal.example/v/hero/h5_player.html";

		/**
		 * 微信公众号H5播放器测试地址
		 */
		public static final String WXG_H5_PLAYER_TEST_URL = "http://staging.example/v/hero/h5_player.html";

		/**
		 * 微信国服分享地址
		 */
		private static final String WXG_URL = "http://gamecircle.example/cgi-bin/h5/static/circle/share.html";


		/**
		 * QQ API地址 （跳转到QQ或QQ空间页面）
		 */
		private static final String QQAPI_URL = "mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix={Base64URL}";

		/**
		 * QQ国服分享地址
		 */
		private static final String QQGC_URL = "http://esports.example/king-time/zone?tabid=4&_wv=1024&_wwv=4";

		/**
		 * base64替换变量
		 */
		private static final String QQGC_URL_PARAM = "{Base64URL}";


		/**
		 * pic_upload 配置文件的Key
		 */
		public static final String PIC_UPLOAD_URL_KEY = "PIC_UPLOAD_URL";

		/**
		 * QQGC 配置文件的Key
		 */
		public static final String QQGC_URL_KEY = "QQGC_URL";

		/**
		 * QQAPI 配置文件的Key
		 */
		public static final String QQAPI_URL_KEY = "QQAPI_URL";

		/**
		 * share_wx 配置文件的Key
		 */
		public static final String SHARE_WX_SHORT_VIDEO_URL_KEY = "SHARE_WX_SHORT_VIDEO_URL";

		/**
		 * share_Root 配置文件的Key
		 */
		public static final String SHARE_ROOT_URL_KEY = "SHARE_ROOT_URL";

		/**
		 * H5 播放器地址 配置文件的Key
		 */
		public static final String WXG_H5_PLAYER_URL_KEY = "WXG_H5_PLAYER_URL";


		/**
		 * 微信国服分享地址 配置文件的Key
		 */
		public static final String WXG_URL_KEY = "WXG_URL";

		/**
		 * Reloads the common config from RecordSettings only when the value is null or empty; the
		 * getters read the QMiCommon field again afterwards.
		 */
		private static void checkUrl(String url){
			if(TextUtils.isEmpty(url)){
				QMiCommon.handlerConfig(RecordSettings.getInstance().getCommonConfigInfoJson());
			}

		}

		/**
		 * 上传图片地址
		 */
		public static String getPicUploadUrl() {
			checkUrl(QMiCommon.PIC_UPLOAD_URL);
			// An empty but non-null value passes this check and is returned as is.
			if (QMiCommon.PIC_UPLOAD_URL != null) {
				return QMiCommon.PIC_UPLOAD_URL;
			} else if (QMiCommon.DebugConfigUtil.isDebugEnv(QMiCommon.getPluginContext())) {
				return PIC_UPLOAD_TEST_URL;
			} else {
				return PIC_UPLOAD_URL;
			}
		}

		/**
		 * 分享微信视频地址
		 */
		public static String getWXShareUrl(){
			checkUrl(QMiCommon.SHARE_WX_SHORT_VIDEO_URL);
			if(QMiCommon.SHARE_WX_SHORT_VIDEO_URL != null){
				return QMiCommon.SHARE_WX_SHORT_VIDEO_URL;
			}else if (QMiCommon.DebugConfigUtil.isDebugEnv(QMiCommon.getPluginContext())){
				  return SHARE_WX_SHORT_VIDEO_TEST_URL;
			}else{
				return SHARE_WX_SHORT_VIDEO_URL;
			}
		}

		/**
		 * 微信公众号分享地址
		 */
		public static String getWXGUrl(){
			checkUrl(QMiCommon.WXG_URL);
			if(QMiCommon.WXG_URL != null){
				return QMiCommon.WXG_URL;
			}else{
				return WXG_URL;
			}
		}

		/**
		 *  微信公众号分享播放H5地址
		 */
		public static String getWXGH5PlayerRootUrl(){
			checkUrl(QMiCommon.WXG_H5_PLAYER_URL);
			if(QMiCommon.WXG_H5_PLAYER_URL != null){
				return QMiCommon.WXG_H5_PLAYER_URL;
			}else if(QMiCommon.DebugConfigUtil.isDebugEnv(QMiCommon.getPluginContext())){
				return WXG_H5_PLAYER_TEST_URL;
			}else{
				return WXG_H5_PLAYER_URL;
			}
		}

		/**
		 * 分享根地址
		 */
		public static String getShareRootUrl() {
			checkUrl(QMiCommon.SHARE_ROOT_URL);
			if (QMiCommon.SHARE_ROOT_URL != null) {
				return QMiCommon.SHARE_ROOT_URL;
			} else if (QMiCommon.DebugConfigUtil.isDebugEnv(QMiCommon.getPluginContext())) {
				return SHARE_ROOT_TEST_URL;
			} else {
				return SHARE_ROOT_URL;
			}

		}

		/**
		 *  QQAPI地址
		 */
		public static String getQQApiUrl(){
			checkUrl(QMiCommon.QQAPI_URL);
			if(QMiCommon.QQAPI_URL != null){
				return QMiCommon.QQAPI_URL;
			}else{
				return QQAPI_URL;
			}
		}

		/**
		 * QQGC地址
		 */
		public static String getQQGCUrl(){
			checkUrl(QMiCommon.QQGC_URL);
			if(QMiCommon.QQGC_URL != null){
				return QMiCommon.QQGC_URL;
			}else{
				return QQGC_URL;
			}
		}

		/**
		 * 创建分享链接
		 */
		public static String createShareUrl(String path) {
			// Result is root + "?game_id=<id>&file_uuid=<path>"; the root is assumed to contain no
			// query already, and path is appended without URL encoding.
			if (path == null) {
				return null;
			}
			String root = getShareRootUrl();
			LogUtil.i(TAG, "root : " + root);
			StringBuilder sb = new StringBuilder(root);
			sb.append("?game_id=");
			sb.append(QMiCommon.getGameID());
			sb.append("&file_uuid=");
			sb.append(path);
			return sb.toString();
		}

		/***
		 *
		 * 创建QQ国服完整的分享链接（QQAPIUrl + QQGCUrl）
		 */
		public static String createShareQQGCUrl(String path) {
			if (path == null) {
				return null;
			}
			String QQAPIUrl = getQQApiUrl();
			String QQGCUrl = getQQGCUrl();
			String result = null;
			// Built only for logging; the returned link does not use it.
			String videoUrl = createWXGH5PlayerUrl(path);
			LogUtil.i(TAG, "videoUrl:" + videoUrl);
			int lastIndex = QQGCUrl.length() - 1;
			String pageUrl;

			// Example: "x?" gives "x?game_id=G&vid=P"; "x?tab=4" gives "x?tab=4&game_id=G&vid=P".
			if(QQGCUrl.lastIndexOf("?") == lastIndex){
                pageUrl = String.format("%sgame_id=%s&vid=%s",QQGCUrl,QMiCommon.getGameID(),path);
			}else{
				pageUrl = String.format("%s&game_id=%s&vid=%s",QQGCUrl,QMiCommon.getGameID(),path);
			}
			LogUtil.i(TAG, "pageUrl:" + pageUrl);
			// Base64.DEFAULT output, with its padding and line breaks, goes into the template
			// without further URL encoding.
			String urlcode = Base64.encodeToString(pageUrl.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
			if (urlcode != null) {
				// If the template has no "{Base64URL}" marker, replace leaves it unchanged.
				result = QQAPIUrl.replace(QQGC_URL_PARAM, urlcode);
			}
			LogUtil.i(TAG, "newQQAPIUrl:" + result);
			return result;
		}


		/**
		 *  创建微信公众号H5播放器地址
		 */
		public static String createWXGH5PlayerUrl(String path){
			String gameId = QMiCommon.getGameID();
			// Always appends "?", so the player root must not already contain a query string.
			String pageUrl = String.format("%s?game_id=%s&vid=%s",getWXGH5PlayerRootUrl(),gameId,path);
			LogUtil.i(TAG, "createWXGH5PlayerUrl:" + pageUrl);
			return pageUrl;
		}
	}

}

/*
 * Starts the two server requests of a video upload and turns their replies into results for upload
 * listeners and into statistics reports. applyUploadVideoRequest posts an apply request, and
 * ApplyUploadVideoCallBack turns its reply into a server address, upload key and "already exists"
 * flag for the uploader. reportUploadVideoRequest builds a VideoInfo from the upload task, the
 * video file and the current user and posts it, and ReportUploadVideoCallBack passes success or
 * failure to the listener. Failure statistics go under "video_upload" when the file's parent
 * directory equals the recording directory, and under "free_video_upload" otherwise.
 */
package com.tencent.qqgamemi.srp.protocol;

import com.qt.qq.herotimesvr.CustomTitleInfo;
import com.qt.qq.herotimesvr.GameTagInfo;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observable;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.ApplyUploader;
import com.tencent.qqgamemi.srp.aws.upload.MediaUploaderProvider;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.media.info.VideoManager;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.io.File;
import java.util.List;

public class PBProxyManager extends Observable {
	/**
	 * Created when the class loads, so the constructor has already registered the connection
	 * observer by the time getInstance first returns.
	 */
	private static PBProxyManager instance = new PBProxyManager();

	/**
	 * 默认下为moment录制视频
	 */
	private String momentVideoPath = PathUtil.getVideoPath();

	/**
	 * Last event code seen by connentListener; -1 means none yet, and clearState puts it back so
	 * the next event is not filtered.
	 */
	private int what = -1;

	public final static String LOG_TAG = "PBProxyManager";

	/**
	 * 连接的回调
	 */
	private Observer connentListener = new Observer() {
		public void onNotify(Event event) {
			if (event == null) {
				return;
			}
			LogUtil.i(LOG_TAG, "event=" + event.what);
			// 如果上一个事件一样，则过滤
			if (what == event.what)
				return;
			what = event.what;
			switch (what) {
			}
			LogUtil.i(LOG_TAG, "connectListener:" + event.what);
			return;
		}
	};

	public PBProxyManager() {
		super("PBVideoProxy");
		registerEvent();
	}

	public void init() {
	}

	public static PBProxyManager getInstance() {
		return instance;
	}

	/**
	 * Used for plain data reports: an error is only logged, and a response or cancel does nothing.
	 */
	public static class ReportCallBack implements
			BaseProxy.Callback<ReportData> {
		@Override
		public void onError(Integer reslult, String errorMsg) {
			LogUtil.e(LOG_TAG,
					"ReportCallBack reslult:" + reslult + ",error:" + errorMsg);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onResponse(ReportData out) {
		}
	}

	/**
	 * 业务层上报数据接口
	 * 
	 * @param action
	 *            一级事件
	 * @param sub_action
	 *            二级事件
	 * @param videoId
	 *            视频id
	 * @param values
	 *            参数
	 */
	public void reportActionData(final String action, final String sub_action,
			final String videoId, final List<String> values) {
	}

	/**
	 * 申请上传处理
	 * 
	 * @param callback
	 *            申请结果回调
	 * @param uploadVideoPath
	 *            上传视频的全路径
	 * @param videoMd5
	 *            视频MD5
	 * @param fileSize
	 *            文件大小
	 * @param fileName
	 *            文件名称
	 * @param fileSuffix
	 *            文件后缀
	 */
	public void applyUploadVideoRequest(ApplyUploader.ApplyUploadCallback callback,
			String uploadVideoPath, String videoMd5, long fileSize,
			String fileName, String fileSuffix) {
		// The callback keeps the video path so that a failed apply can be filed under the right
		// statistics category.
		new ApplyUploadVideoProxyEx().postReqNoBusy(
				new ApplyUploadVideoCallBack(callback, uploadVideoPath),
				new ApplyUploadVideoProxyEx.Param(videoMd5, fileSize, fileName, fileSuffix));
		return;
	}

	/**
	 * 上报上传信息
	 * 
	 * @param callback
	 * @param task
	 */
	public void reportUploadVideoRequest(
			final MediaUploaderProvider.ReportUploadListener callback,
			final VideoUploaderTask task) {

		ReportUploadVideoProxyEx proxyEx = new ReportUploadVideoProxyEx();
		String uploadVideoPath = task.uploadFilePath;
		String videoId = task.videoId;
		String title = task.videoDescription;
		String url = task.thumnailUrl;
		// These three stay 0 when the path is null or the file does not exist.
		int openid = 0;
		int date = 0;
		int videoTime = 0;
		if ((uploadVideoPath != null)) {
			File vidFile = new File(uploadVideoPath);
			if (vidFile != null) {
				if (vidFile.exists()) {
					// File modification time, converted from milliseconds to seconds.
					date = (int) (vidFile.lastModified() / 1000L);
					videoTime = VideoManager.getInstance()
							.getVideoPlayTime(uploadVideoPath);
					// Start is taken as modification time minus play length, e.g. date 1000 and
					// videoTime 60 give 940, logged as recorderBeginTime and sent as game_time.
					openid = date - videoTime;
					LogUtil.i(LOG_TAG, "videoPath:" + uploadVideoPath
							+ ",videoTime:" + videoTime
							+ ",recorderBeginTime:" + openid + ",date:" + date);
				}
			}
		}

		VideoInfo.Builder videoInfo = new VideoInfo.Builder();
		videoInfo.vid(BaseProxy.safeEncodeUtf8(videoId));
		videoInfo.url(BaseProxy.safeEncodeUtf8(url));
		videoInfo.game_time(openid);
		// Share time is the current time in seconds.
		videoInfo.share_time((int) (System.currentTimeMillis() / 1000L));
		videoInfo.video_time(videoTime);

		CustomTitleInfo.Builder customTitleInfo = new CustomTitleInfo.Builder();
		customTitleInfo.title(BaseProxy.safeEncodeUtf8(title));
		videoInfo.custom_title(customTitleInfo.build());

		videoInfo.video_size((int) task.fileSize);
		videoInfo.uuid(BaseProxy.safeEncodeUtf8(MGCContext
				.getConnectionManager().getUUid()));
		videoInfo.user_nick(BaseProxy.safeEncodeUtf8(QMiCommon
				.getCurNickName()));
		videoInfo
				.user_icon(BaseProxy.safeEncodeUtf8(QMiCommon.getCurPicUrl()));
		LogUtil.i(LOG_TAG, "curNickName=" + QMiCommon.getCurNickName()
				+ ",picUrl:" + QMiCommon.getCurPicUrl() + ",title:" + title
				+ ",thumUrl:" + url);

		GameTagInfo.Builder gameTagInfo = new GameTagInfo.Builder();

		// Extra game key-value pairs for this video; tag_info is set only when at least one pair
		// is returned, otherwise the field stays unset.
		List<GameTagInfo.KVInfo> list = com.tencent.qqgamemi.plugin.QMiCommon.GameInfo
				.getGameExtraInfoList(uploadVideoPath);
		if (list.size() != 0) {
			gameTagInfo.kv_list(list);
			// The serialized GameTagInfo bytes are carried as they are inside VideoInfo.
			byte[] tagInfoBytes = gameTagInfo.build().toByteArray();
			String tagInfo = new String(tagInfoBytes);

			// Raw bytes go through safeEncode, while the text fields above use safeEncodeUtf8.
			videoInfo.tag_info(BaseProxy.safeEncode(tagInfoBytes));
			LogUtil.i(LOG_TAG, "gameTagInfoString=" + tagInfo);
		}
		// The callback keeps the listener and the file path so that the reply can be reported both
		// to the uploader and to statistics.
		proxyEx.postReq(
				new ReportUploadVideoCallBack(callback, task.uploadFilePath),
				new ReportUploadVideoProxyEx.Param(videoInfo.build()));
	}

	/**
	 * 申请上传回调func
	 * 
	 */
	class ApplyUploadVideoCallBack implements
			BaseProxy.Callback<ApplyUploadVideoProxyEx.Param> {
		String uploadVideoPath;
		String uploadVideoParentPath;
		/**
		 * One result object per callback, filled in by onResponse; onError builds a fresh one
		 * instead.
		 */
		final ApplyUploader.ApplyUploadResult result = new ApplyUploader.ApplyUploadResult();
		ApplyUploader.ApplyUploadCallback callback;

		public ApplyUploadVideoCallBack(ApplyUploader.ApplyUploadCallback callback,
				String uploadVideoPath) {
			super();
			this.callback = callback;
			this.uploadVideoPath = uploadVideoPath;
			LogUtil.i(LOG_TAG, "upload video Path:" + this.uploadVideoPath);
		}

		@Override
		public void onResponse(ApplyUploadVideoProxyEx.Param param) {
			// A null reply counts as a failed apply with the local code -101.
			if (param != null) {
				result.ip = param.svr_ip;
				result.port = param.svr_port;
				result.checkkey = param.upload_key;
				result.identityId = param.identityID;
				// The server sends exists as an integer, and only 1 means the file is already
				// present.
				result.exists = param.exists == 1;

				if (callback != null) {
					callback.onApplyFinish(result);
				}
				LogUtil.i(LOG_TAG,
						"apply upload success [ ip :" + result.ip
								+ " | port: " + result.port + " | checkey: "
								+ result.checkkey + " | exisits :"
								+ result.exists + " ]");
			} else {
				result.retCode = -101;
				result.retMsg = "申请上传失败(" + result.retCode + ")";
				if (callback != null) {
					callback.onApplyFinish(result);
				}

				LogUtil.e(LOG_TAG, "apply upload failed (" + result.retCode
						+ ")");

				// The parent directory picks the statistics category; when it is null, no
				// statistics are sent.
				uploadVideoParentPath = FileUtil
						.getParentFilePath(uploadVideoPath);
				if (uploadVideoParentPath != null) {
					if (uploadVideoParentPath.equals(momentVideoPath)) {
						// 上报系统接后台处理的相关信息
						ReportManager.getInstance().reportData(
								"video_upload",
								"fail_upload",
								Integer.valueOf(201),
								Integer.valueOf(result.retCode));
					} else {
						ReportManager.getInstance().reportData(
								"free_video_upload",
								"fail_upload",
								Integer.valueOf(201),
								Integer.valueOf(result.retCode));
					}
				}
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(Integer errorCode, String errorMsg) {
			// Carries the transport error code instead of -101, so statistics and the listener see
			// the real code.
			ApplyUploader.ApplyUploadResult result = new ApplyUploader.ApplyUploadResult();
			result.retCode = errorCode;
			result.retMsg = "申请上传失败(错误码：" + result.retCode + ")";
			if (callback != null) {
				callback.onApplyFinish(result);
			}

			LogUtil.e(LOG_TAG, "apply upload failed (" + result.retCode
					+ ",error_msg:" + errorMsg + ")");
			uploadVideoParentPath = FileUtil
					.getParentFilePath(uploadVideoPath);
			if (uploadVideoParentPath != null) {
				if (uploadVideoParentPath.equals(momentVideoPath)) {
					// 上报系统接后台处理的相关信息
					ReportManager.getInstance().reportData(
							"video_upload",
							"fail_upload",
							Integer.valueOf(201),
							Integer.valueOf(result.retCode));
				} else {
					ReportManager.getInstance().reportData(
							"free_video_upload",
							"fail_upload",
							Integer.valueOf(201),
							Integer.valueOf(result.retCode));
				}
			}
		}
	}

	/**
	 * 上传的回调func
	 * 
	 */
	class ReportUploadVideoCallBack implements
			BaseProxy.Callback<ReportUploadVideoProxyEx.Param> {

		private MediaUploaderProvider.ReportUploadListener mContentUploadListener;
		private String uploadFilePath;

		public ReportUploadVideoCallBack(
				MediaUploaderProvider.ReportUploadListener contentUploadListener,
				String uploadFilePath) {
			this.mContentUploadListener = contentUploadListener;
			this.uploadFilePath = uploadFilePath;
		}

		@Override
		public void onResponse(ReportUploadVideoProxyEx.Param out) {
			String parentFilePath;
			LogUtil.i(LOG_TAG,
					"upload success + report finish.");
			// Only a result equal to ERROR_SUCCESS counts as success; any other code, including
			// one the server sends in a normal reply, takes the failure branch.
			if (out.result.equals(BaseProxy.Callback.ERROR_SUCCESS)) {
				// 非录制目录的视频单独统计
				parentFilePath = FileUtil.getParentFilePath(uploadFilePath);
				// Success is counted only for videos outside the recording directory, and it is
				// compared against PathUtil.getVideoPath() read afresh.
				if (parentFilePath != null)
					if (!parentFilePath.equals(PathUtil.getVideoPath()))
						ReportManager
								.getInstance()
								.reportData(
										"free_video_upload",
										"success_upload");

				if (null != mContentUploadListener) {
					mContentUploadListener.onReportFinish(true);
				}
			} else {
				LogUtil.e(LOG_TAG,
						"report_fail because the result is :" + out.result);
				// The listener is told of the failure before statistics are filed, and the
				// server's result code goes along as the last value.
				if (null != mContentUploadListener) {
					mContentUploadListener.onReportFinish(false);
				}
				parentFilePath = FileUtil.getParentFilePath(uploadFilePath);
				if (parentFilePath != null) {
					// 有可能是录制的视频
					if (parentFilePath.equals(momentVideoPath)) {
						ReportManager.getInstance().reportData(
								"video_upload",
								"fail_upload",
								Integer.valueOf(203),
								out.result);
					} else {
						ReportManager.getInstance().reportData(
								"free_video_upload",
								"fail_upload",
								Integer.valueOf(203),
								out.result);
					}
				}
			}
		}

		@Override
		public void onError(Integer errorCode, String errorInfo) {
			// A transport error is handled like a failed result: the listener gets false and
			// statistics record errorCode with 203.
			if (null != mContentUploadListener) {
				mContentUploadListener.onReportFinish(false);
			}
			LogUtil.e(LOG_TAG, "onError--report_fail");
			String parentFilePath = FileUtil.getParentFilePath(uploadFilePath);
			if (parentFilePath != null) {
				// 有可能是录制的视频
				if (parentFilePath.equals(momentVideoPath)) {
					ReportManager.getInstance().reportData(
							"video_upload",
							"fail_upload",
							Integer.valueOf(203),
							errorCode);
				} else {
					ReportManager.getInstance().reportData(
							"free_video_upload",
							"fail_upload",
							Integer.valueOf(203),
							errorCode);
				}
			}
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * 注册监听事件
	 */
	public void registerEvent() {
		LogUtil.i(LOG_TAG, "start registerEvent=");
		// Subscribes connentListener to "PBConnectNotify"; the constructor calls this, so every
		// new instance registers its own observer.
		EventCenter.getInstance().addObserver(connentListener,
				"PBConnectNotify",
				4);
	}

	/**
	 * 重置连接状态
	 */
	public void clearState() {
		// Forgets the last connection event, so a repeat of that same event is delivered again.
		what = -1;
	}
}

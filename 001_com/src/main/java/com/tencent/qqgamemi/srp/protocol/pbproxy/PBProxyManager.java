/*
 * Singleton that sends the small-video requests to the backend: apply-for-upload, report the
 * uploaded video, fetch the user profile, fetch common config and query the game's SDK feature.
 * Each method builds a new BaseProxy subclass and wraps the caller's listener in a callback that
 * turns the reply into the listener's own result type. An upload runs in two requests.
 * applyUploadVideoRequest returns the server address, key and exists flag through
 * ApplyUploadVideoCallBack. Once the file is sent, reportUploadVideoRequest builds a VideoInfo,
 * and ReportUploadVideoCallBack either marks the task successful or aborts it. The constructor
 * subscribes to the connection-opened event, and the shared field what decides whether that event
 * triggers the profile and config fetch again.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qt.qq.herotimesvr.CustomTitleInfo;
import com.qt.qq.herotimesvr.GameTagInfo;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observable;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.protomessager.ProtoError;
import com.tencent.qqgamemi.report.VideoUploadReportManager;
import com.tencent.qqgamemi.srp.http.upload.ApplyUpload;
import com.tencent.qqgamemi.srp.http.upload.ContentUploader;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.UploadThumUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 小视频PB代理管理类，单例
 * 
 */
public class PBProxyManager extends Observable {
	
	public static final String LOG_TAG = "PBProxyManager";
	/**
	 * Created eagerly, but the constructor is public, and each instance built through it registers
	 * its own connection observer.
	 */
	private static PBProxyManager instance = new PBProxyManager();
	/**
	 * Code of the last connection event acted on; -1 means none yet, so any real event counts as
	 * new.
	 */
	private int what = -1;

	public PBProxyManager() {
		super("PBVideoProxy");
		registerEvent();
	}

	public static PBProxyManager getInstance() {
		return instance;
	}

	public void init() {
		// 暂时不做任何事
	}

	/**
	 * 申请上传视频到服务器
	 * 
	 * @param result
	 * @param videoPath
	 * @param videoId
	 * @param fileSize
	 * @param fileSha
	 * @param fileMd5
	 */
	public void applyUploadVideoRequest(ApplyUpload.ApplyUploadCallback result, String videoPath,
			String videoId, long fileSize,
			String fileSha, String fileMd5) {
		// A new proxy for each call, because a proxy keeps the param and callback of its own
		// request in fields.
		ApplyUploadVideoProxyEx mApplyUploadVideoProxyEx = new ApplyUploadVideoProxyEx();
		mApplyUploadVideoProxyEx.postReqNoBusy(new ApplyUploadVideoCallBack(result, videoPath), new ApplyUploadVideoProxyEx.Param(videoId, fileSize, fileSha, fileMd5));
	}

	/**
	 * 报告上传视频结果
	 * 
	 * @param result
	 * @param uploadTask
	 */
	public void reportUploadVideoRequest(ContentUploader.ContentUploadListener result, VideoUploadTask uploadTask) {
		if (uploadTask == null) {
			return;
		}
		
		ReportUploadVideoProxyEx mReportUploadVideoProxyEx = new ReportUploadVideoProxyEx();

		// Both stay 0 when the path is null or the file no longer exists.
		int videoTime = 0;
		int recoderBeginTime = 0;
		// 当前游戏信息和视频封面的标识
		String videoPath = uploadTask.uploadFilePath;
		String videoId = uploadTask.videoId;
		String description = uploadTask.videoDescription;
		String thumnailUrl = uploadTask.thumnailUrl;

		if (videoPath != null) {
			File file = new File(videoPath);
			if (file.exists()) {
				// Last-modified time in whole seconds, taken as the moment recording ended.
				int date = (int) (file.lastModified() / 1000);
				videoTime = VideoManager.getInstance().getVideoPlayTime(videoPath);
				// The start is the end time minus the play length. For example, a file last
				// written at 5000 with a play time of 100 gives a recoderBeginTime of 4900.
				recoderBeginTime = date - videoTime;
				LogUtil.i(LOG_TAG, "videoPath:" + videoPath + ",videoTime:" + videoTime + ",recorderBeginTime:"
						+ recoderBeginTime + ",date:" + date);
			}
			
			// With no thumbnail URL on the task, the one cached for this video's file name is used
			// instead.
			if (TextUtils.isEmpty(thumnailUrl)) {
				thumnailUrl = VideoMapListCache.getVideoThumbnailByVideoName(PathUtil
						.getFileName(videoPath));
			}
		}

		// 填充视频信息
		VideoInfo.Builder builder = new VideoInfo.Builder();
		builder.vid(BaseProxy.safeEncodeUtf8(videoId));
		builder.url(BaseProxy.safeEncodeUtf8(thumnailUrl));
		builder.game_time(recoderBeginTime);
		// share_time is the send time in epoch seconds, while game_time is the estimated start of
		// the recording.
		builder.share_time((int) (System.currentTimeMillis() / 1000));
		builder.video_time(videoTime);
		CustomTitleInfo.Builder titleInfo = new CustomTitleInfo.Builder();
		titleInfo.title(BaseProxy.safeEncodeUtf8(description));
		builder.custom_title(titleInfo.build());
		builder.video_size((int) uploadTask.fileSize);

		builder.uuid(BaseProxy.safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
		builder.user_nick(BaseProxy.safeEncodeUtf8(QMiCommon.getCurNickName()));
		builder.user_icon(BaseProxy.safeEncodeUtf8(QMiCommon.getCurPicUrl()));

		GameTagInfo.Builder gameTagInfoBuilder = new GameTagInfo.Builder();
		// With an empty list, tag_info is left unset. Otherwise the serialized GameTagInfo travels
		// in it as its own bytes.
		List<GameTagInfo.KVInfo> kvInfoList = QMiCommon.GameInfo.getGameExtraInfoList(videoPath);
		if (kvInfoList.size() != 0) {
			gameTagInfoBuilder.kv_list(kvInfoList);

			byte[] gameTagInfoBytes = gameTagInfoBuilder.build().toByteArray();
			// This string is built only for the log line below.
			String gameTagInfoString = new String(gameTagInfoBytes, Charset.forName("UTF-8"));
			// The raw protobuf bytes go through safeEncode, while text fields use safeEncodeUtf8.
			builder.tag_info(BaseProxy.safeEncode(gameTagInfoBytes));
			LogUtil.i(LOG_TAG, "gameTagInfoString=" + gameTagInfoString);
		}
		
		builder.submit_flag(uploadTask.submit_flag);
		builder.video_type(uploadTask.videoType);
		
		LogUtil.i(LOG_TAG,String.format("nickName:%s,picUrl:%s,title:%s,thumUrl:%s,submit_flag:%s,videoType:%s",
				QMiCommon.getCurNickName(),QMiCommon.getCurPicUrl(),description,thumnailUrl,
				uploadTask.submit_flag,uploadTask.videoType));
		mReportUploadVideoProxyEx.postReq(new ReportUploadVideoCallBack(result, uploadTask), new ReportUploadVideoProxyEx.Param(
				builder.build()));
	}

	/**
	 * 去后台获取用户信息
	 */
	public void getUserInfo(Handler handler) {
		// handler may be null, as when the connection listener calls this. The profile is then
		// saved and no message is sent.
		GetUserInfoProxyEx mGetUserInfoProxyEx=new GetUserInfoProxyEx();
		LogUtil.i(LOG_TAG,"getUserInfo=======");
		// 暂时没有传递参数
		mGetUserInfoProxyEx.postReq(new GetUserInfoCallBack(handler),
				new GetUserInfoProxyEx.Param());
	}

	/**
	 * 获取后台通用配置信息
	 */
	public void getCommonConfigInfo() {
		GetCommonConfigProxyEx mGetCommonConfigProxyEx=new GetCommonConfigProxyEx();
		mGetCommonConfigProxyEx.postReq(new GetCommonConfigInfoCallBack(),
				new GetCommonConfigProxyEx.Param());
	}

	
	/**
	 * 查询游戏的SDK特性（白名单）。The listener gets (result, videoBusId, sdkFeature) on success; a
	 * server error code, a failed send or a bad reply goes to onError, a timeout to onTimeOut.
	 */
	public void requestWhiteListInfo(int pluginVersion, final BaseProxy.MessageListener listener) {
		SdkFeatureProxyEx proxy = new SdkFeatureProxyEx();
		proxy.postReqNoBusy(new BaseProxy.Callback<SdkFeatureProxyEx.Param>() {
			@Override
			public void onResponse(SdkFeatureProxyEx.Param param) {
				// A result of 0 is success. Any other server code reaches the listener as ERROR
				// with the code in the message.
				if (param.result == 0) {
					listener.onSuccess(param.result, param.videoBusId, param.sdkFeature);
				} else {
					listener.onError(BaseProxy.ProxyStatus.ERROR, "result=" + param.result);
				}
			}

			@Override
			public void onError(Integer errorCode, String errorMsg) {
				// The proxy's error code is matched against ProtoError ordinals, so it must keep
				// that numbering.
				if (errorCode == ProtoError.TIMEOUT.ordinal()) {
					listener.onTimeOut(null);
				} else if (errorCode == ProtoError.SEND_ERROR.ordinal()) {
					listener.onError(BaseProxy.ProxyStatus.NO_NETWORK, errorMsg);
				} else {
					listener.onError(BaseProxy.ProxyStatus.EXCEPTION, errorMsg);
				}
			}

			// Cancellation isn't forwarded, so the listener hears nothing in that case.
			@Override
			public void onCancel() {
			}
		}, new SdkFeatureProxyEx.Param(QMiCommon.Application.getCurGamePkgName(), pluginVersion));
	}

	/**
	 * 上传代表小视频的图片
	 * @param imgFilePath 图片路径
	 * @param callback 上传回调
	 */
	public void uploadVideoThumnail(String imgFilePath, BaseProxy.Callback callback) {
		// All the work, including when callback fires, is left to UploadThumUtil.
		UploadThumUtil uploadThumUtil = new UploadThumUtil(imgFilePath, callback);
		uploadThumUtil.upload();
	}
	
	/**
	 * 上传视频回调
	 *
	 */
	class ReportUploadVideoCallBack implements BaseProxy.Callback<ReportUploadVideoProxyEx.Param> {

		/**
		 * May be null; every use checks before calling it.
		 */
		private ContentUploader.ContentUploadListener mContentUploadListener;
		private VideoUploadTask mUploadTask;

		public ReportUploadVideoCallBack(ContentUploader.ContentUploadListener contentUploadListener, VideoUploadTask uploadTask) {
			mContentUploadListener = contentUploadListener;
			mUploadTask = uploadTask;
		}
		
		@Override
		public void onResponse(ReportUploadVideoProxyEx.Param param) {
			LogUtil.i(LOG_TAG, "upload success + report finish.");
			// Only a result equal to ERROR_SUCCESS counts as a finished upload.
			// ReportUploadVideoProxyEx passes back every reply, whatever its result.
			if (param.result.equals(ERROR_SUCCESS)) {

				// 设置ServerVideoId
				String localVideoId = mUploadTask.videoId;
				if (localVideoId != null) {
					// The server id is the second underscore-separated part: "local_98765" gives
					// "98765". An id with no underscore leaves serverVideoId unchanged.
					String[] strs = localVideoId.split("_");
					if (strs.length > 1) {
						mUploadTask.serverVideoId = strs[1];
					}
				}

				// Report Success.
				VideoUploadReportManager.reportVideoUploadSuccess(mUploadTask.uploadFilePath);

				// The task is handed itself as the argument.
				mUploadTask.onUploadSuccess(mUploadTask);

				if (mContentUploadListener != null) {
					mContentUploadListener.onUploadFinish(true);
				}
			} else {
				LogUtil.e(LOG_TAG, "report_fail because the result is :" + param.result);
				if (mContentUploadListener != null) {
					mContentUploadListener.onUploadFinish(false);
				}
				
				if (mUploadTask == null) {
					LogUtil.e(LOG_TAG, "mUploadTadk is null");
				} else {
					String errorMsg = "结束上传发生错误";
					// The server's result code is the abort code, and 203 is the failure code this
					// class reports for the report step; ApplyUploadVideoCallBack uses 201.
					mUploadTask.abort(param.result, "", errorMsg, false);

					VideoUploadReportManager.reportVideoUploadFail(mUploadTask.uploadFilePath,
							203, param.result);
				}
			}
		}

		@Override
		public void onError(Integer result, String error_msg) {
			if (mContentUploadListener != null) {
				mContentUploadListener.onUploadFinish(false);
			}
			LogUtil.e(LOG_TAG, "onError--report_fail");

			if (mUploadTask == null) {
				LogUtil.e(LOG_TAG, "mUploadTadk is null");
			} else {
				String errorMsg = "结束上传发生错误";
				mUploadTask.abort(result, error_msg, errorMsg, false);
				
				VideoUploadReportManager.reportVideoUploadFail(mUploadTask.uploadFilePath,
						203, result);
			}
		}
		
		@Override
		public void onCancel() {
		}

	}
	
	/**
	 * 申请上传视频
	 *
	 */
	class ApplyUploadVideoCallBack implements BaseProxy.Callback<ApplyUploadVideoProxyEx.Param> {

		/**
		 * One result object per callback, filled on a reply. onError builds its own instead.
		 */
		final ApplyUpload.ApplyUploadResult result = new ApplyUpload.ApplyUploadResult();
		ApplyUpload.ApplyUploadCallback callback;
		String uploadVideoPath;

		public ApplyUploadVideoCallBack(ApplyUpload.ApplyUploadCallback result, String videoPath) {
			callback = result;
			uploadVideoPath = videoPath;
			LogUtil.i(LOG_TAG, "upload video Path:" + uploadVideoPath);
		}

		@Override
		public void onResponse(ApplyUploadVideoProxyEx.Param param) {
			if (param != null) {
				result.ip = param.svr_ip;
				result.port = param.svr_port;
				result.checkkey = param.upload_key;

				// Only a value of exactly 1 marks the file as already on the server; any other
				// value means it must be sent.
				result.exists = (param.exists.intValue() == 1) ? true : false;

				if (callback != null) {
					callback.onApplyFinish(result);
				}

				LogUtil.i(LOG_TAG, "apply upload success [ ip :" + result.ip + " | port: " + result.port
						+ " | checkey: " + result.checkkey + " | exisits :" + result.exists + " ]");
			} else {
				// A reply without a param is reported as code -101 with the apply-step failure
				// code 201.
				result.retCode = -101;
				result.retMsg = "申请上传失败(" + result.retCode + ")";
				if (callback != null) {
					callback.onApplyFinish(result);
				}
				LogUtil.e(LOG_TAG, "apply upload failed (" + result.retCode + ")");

				VideoUploadReportManager.reportVideoUploadFail(uploadVideoPath,
						201, result.retCode);
			}
		}

		@Override
		public void onError(Integer error_result, String error_msg) {
			// This local shadows the field, so an error never mixes with values from an earlier
			// reply.
			ApplyUpload.ApplyUploadResult result = new ApplyUpload.ApplyUploadResult();
			result.retCode = error_result;
			result.retMsg = "申请上传失败(错误码：" + result.retCode + ")";
			if (callback != null) {
				callback.onApplyFinish(result);
			}
			LogUtil.e(LOG_TAG, "apply upload failed (" + result.retCode + ",error_msg:" + error_msg + ")");

			VideoUploadReportManager.reportVideoUploadFail(uploadVideoPath,
					201, result.retCode);
		}
		
		@Override
		public void onCancel() {
		}

	}
	
	/**
	 * 获取用户信息回调
	 *
	 */
	static class GetUserInfoCallBack implements BaseProxy.Callback<GetUserInfoProxyEx.Param> {
		
		/**
		 * Optional; when it is set, a message with what = 0 is posted after the profile is stored.
		 */
		private Handler mainHandler;
		public GetUserInfoCallBack(Handler handler) {
			mainHandler = handler;
		}
		
		@Override
		public void onResponse(GetUserInfoProxyEx.Param param) {
			LogUtil.i(LOG_TAG, "getUserInfo success :" + param.toString());
			// The avatar URL, uuid and nick are stored in QMiCommon, where
			// reportUploadVideoRequest later reads the nick name and picture URL.
			QMiCommon.savePersonInfo(param.headpic_url, param.uuid, param.nick);
			if (mainHandler != null) {
				Message msg = Message.obtain();
				msg.what = 0;
				mainHandler.sendMessage(msg);
			}
		}

		/**
		 * Failures are dropped, so the handler gets no message and the stored profile stays as it
		 * was.
		 */
		@Override
		public void onError(Integer result, String error_msg) {
		}
		
		@Override
		public void onCancel() {
		}
	}
	
	
	/**
	 * 获取配置信息的回调
	 *
	 */
	static class GetCommonConfigInfoCallBack implements BaseProxy.Callback<GetCommonConfigProxyEx.Param> {

		@Override
		public void onResponse(GetCommonConfigProxyEx.Param param) {
			if (param != null) {
				// The config comes back as a single string, and QMiCommon.handlerConfig parses and
				// applies it.
				String jsonValue = param.value;
				LogUtil.i(LOG_TAG, "jsonValue : " + jsonValue);
				QMiCommon.handlerConfig(jsonValue);
			}
		}

		@Override
		public void onError(Integer result, String error_msg) {
			LogUtil.e(LOG_TAG, "GetCommonConfigInfoCallBack onError : "
					+ result + ",error_msg=" + error_msg);
		}
		
		@Override
		public void onCancel() {
		}
	}

	/**
	 * Runs from the constructor. connentListener is a field initializer, so it is already set by
	 * then.
	 */
	public void registerEvent() {
		LogUtil.i(LOG_TAG, "start registerEvent=");
		// 监听连接已打开事件（what = 4）
		EventCenter.getInstance().addObserver(connentListener,
				"PBConnectNotify", EventConst.PBConnectNotify.ACTION_BROADCAST_CONNECTION_OPENED);
	}

	private Observer connentListener = new Observer() {
		@Override
		public void onNotify(Event event) {
			if (event == null) {
				return;
			}
			LogUtil.i(LOG_TAG, "event=" + event.what);
			// Only a change of event code is acted on, so repeated connection-opened notices fetch
			// nothing until another code arrives or clearState resets what.
			if (what != event.what) {
				what = event.what;
				// 连接已打开后拉取用户信息和配置
				if (what == EventConst.PBConnectNotify.ACTION_BROADCAST_CONNECTION_OPENED) {
					// The work runs on a new thread and waits 500 ms before sending the two
					// requests, so the thread that delivered the notice isn't held up.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								LogUtil.i(LOG_TAG, "notify WHAT_CONNECTION_OPENED=====");
								PBProxyManager.this.getUserInfo(null);
								PBProxyManager.this.getCommonConfigInfo();
							} catch (InterruptedException e) {
								// If the thread is interrupted during the wait, neither request is
								// sent.
								e.printStackTrace();
							}
						}
					}).start();
				}
				LogUtil.i(LOG_TAG, "connectListener:" + event.what);
			}
		}
	};

	/**
	 * 重置标记
	 */
	public void clearState() {
		// 重置连接状态
		what = -1;
	}
	
}

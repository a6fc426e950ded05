/*
 * Singleton front end for the video service calls. Most request methods post a Runnable to the
 * main thread, and that Runnable creates a fresh proxy or reporter and sends it with one of the
 * nested callbacks. The callbacks turn replies into side effects: saving user info, parsing share
 * config, logging, or giving an upload address to the caller. On construction it subscribes to
 * connection events. A change into state 4 fetches user info and the common config, and resetState
 * lets that fetch run again.
 */
package com.tencent.qqgamemi.srp.proxy;

import android.os.Handler;
import android.os.Message;

import com.qt.qq.herotimesvr.CustomTitleInfo;
import com.qt.qq.herotimesvr.GameTagInfo;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventListener;
import com.tencent.component.event.EventSender;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.core.MgcContext;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.report.UploadReporter;
import com.tencent.qqgamemi.srp.invite.ShareConfig;
import com.tencent.qqgamemi.srp.invite.ShareUserInfo;
import com.tencent.qqgamemi.srp.media.video.VideoManager;
import com.tencent.qqgamemi.srp.util.CpuGpuInfo;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.upload.ApplyUploader;
import com.tencent.qqgamemi.upload.ContentUploader;
import com.tencent.qqgamemi.upload.ThumbnailUploader;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

public class VideoProxyManager extends EventSender
{
	/**
	 * Created eagerly when the class loads. Every instance, this one included, registers its own
	 * listener in the constructor.
	 */
	private static VideoProxyManager instance = new VideoProxyManager();

	public static VideoProxyManager getInstance()
	{
		return instance;
	}

	public VideoProxyManager()
	{
		super("PBVideoProxy");
		// connectListener is an instance field initialized before the constructor body runs, so
		// registerEvent never sees it as null.
		registerEvent();
	}
	
	public void onStart()
	{
	}
	
	// 申请上传视频
	public void startUpload(final ApplyUploader.ApplyUploadCallback callback, final String videoPath, final String videoId, 
			   final long fileSize, final String wxVideoId, final String checkSum)
	{
		// UploadApplyCallback keeps videoPath so that a failure can be reported against that file.
		PluginCommon.runOnMainThread(new Runnable() 
		{
			public void run()
			{
				new ApplyUploadVideoProxy().sendIgnoreBusy(new UploadApplyCallback(callback, videoPath), 
						   new ApplyUploadVideoProxy.ApplyUploadVideoParam(videoId, fileSize, wxVideoId, checkSum));
			}
		});	
	}
	
	// 提交上传任务
	public void submitUploadTask(final ContentUploader.ContentUploaderListener listener, final VideoUploadTask task)
	{
		PluginCommon.runOnMainThread(new Runnable() 
		{
			public void run()
			{
				// A null task is dropped without calling the listener.
				if (task != null)
				{
					new VideoUploadReporter().reportUpload(listener, task);
				}
			}
		});
	}

	/**
	 * Success is ignored and failures are only logged, so callers of reportEvent get no outcome.
	 */
	public static class ReportCallback implements BaseProxy.Callback<ReportData> 
	{
		@Override
		public void onSuccess(ReportData param) {}

		@Override
		public void onError2(Integer result, String msg)
		{
			Logger.e("PBProxyManager", "ReportCallBack reslult:" + result + ",error:" + msg);
		}
	}
	
	/**
	 * On success, saves head picture, uuid and nick into ShareUserInfo, then sends message 0 to
	 * the handler if one was given. Errors are ignored.
	 */
	static class UserInfoCallback implements BaseProxy.Callback<GetUserInfoProxy.UserInfoParam> 
	{
		private Handler handler;
		
		public UserInfoCallback(Handler handler)
		{
			this.handler = handler;
		}

		@Override
		public void onSuccess(GetUserInfoProxy.UserInfoParam param) 
		{
			Logger.i("PBProxyManager", "getUserInfo success :" + param.toString());
			ShareUserInfo.saveUserInfo(param.headpicUrl, param.uuid, param.nick);
			if (handler != null)
			{
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError2(Integer result, String msg) {}
	}

	/**
	 * Passes the returned JSON to ShareConfig.parseConfigJson; a null param is skipped and errors
	 * are only logged.
	 */
	static class ConfigCallback implements BaseProxy.Callback<GetCommonConfigProxy.CommonConfigParam>
	{
		@Override
		public void onSuccess(GetCommonConfigProxy.CommonConfigParam param)
		{
			if (param != null)
			{
				String jsonValue = param.value;
				Logger.i("PBProxyManager", "jsonValue : " + jsonValue);
				ShareConfig.parseConfigJson(jsonValue);
			}
		}

		@Override
		public void onError2(Integer result, String msg)
		{
			Logger.e("PBProxyManager", "GetCommonConfigInfoCallBack onError : "
					+ result + ",error_msg=" + msg);
		}
	}
	
    // 上传缩略图
    public void uploadThumbnail(final String filePath, final BaseProxy.Callback listener)
    {
       // Runs on the caller's thread, unlike the other requests, which post to the main thread.
       new ThumbnailUploader(filePath, listener).upload();
    }

	/**
	 * A null handler, as passed by the connect listener, only saves the user info and notifies no
	 * one.
	 */
	public void fetchUserInfo(final Handler handler)
	{
		PluginCommon.runOnMainThread(new Runnable()
		{
			public void run()
			{
				GetUserInfoProxy userInfoProxy = new GetUserInfoProxy();
				Logger.i("PBProxyManager", "getUserInfo=======");
				userInfoProxy.send(new UserInfoCallback(handler), new GetUserInfoProxy.UserInfoParam());
			}
		});
	}

	public void fetchCommonConfig()
	{
		PluginCommon.runOnMainThread(new Runnable()
		{
			public void run()
			{
				new GetCommonConfigProxy().send(new ConfigCallback(), new GetCommonConfigProxy.CommonConfigParam());
			}
		});
	}

	// 上报事件
	public void reportEvent(final String videoId, final String action, final String sub_action, final List<String> params)
	{
		PluginCommon.runOnMainThread(new Runnable()
		{
			public void run()
			{
				ReportProxy reportProxy = new ReportProxy();
				String cpu = CpuGpuInfo.getCpu();
				String gpu = CpuGpuInfo.getGpu();
				Long client_time = System.currentTimeMillis() / 1000;
				String game_name = PluginCommon.getChannelId();
				// A missing cpu, gpu or video id becomes an empty string. game_name is the channel
				// id and client_time is in seconds, while action, sub_action and params pass
				// through unchanged.
				if (cpu == null)
				{
					cpu = "";
				}
				if (gpu == null)
				{
					gpu = "";
				}
				String vid = videoId;
				if (vid == null)
				{
					vid = "";
				}
				reportProxy.sendIgnoreBusy(new ReportCallback(), new ReportData(vid, gpu, cpu, client_time, game_name, action, sub_action, params));
			}
		});
	}

	public static class ShareNoticeCallback implements BaseProxy.Callback<WxShortVideoShareReporter.ShareParam>
	{
		@Override
		public void onSuccess(WxShortVideoShareReporter.ShareParam param)
		{
			// vid defaults to an empty string so the log line still works when the param or its
			// VideoInfo is null.
			Object vid = "";
			if (param != null && param.videoInfo != null)
			{
				vid = param.videoInfo.vid;
			}
			Logger.i("PBProxyManager", "wx short video share notice report onResponse: " + param + ", vid: " + vid);
		}

		@Override
		public void onError2(Integer result, String msg)
		{
			Logger.i("PBProxyManager", "wx short video share notice report onError " + result + " , " + msg);
		}
	}
	
	// for WX
	public void shareShortVideo(final com.tencent.qqgamemi.srp.cache.database.VideoInfo cacheInfo)
	{
		PluginCommon.runOnMainThread(new Runnable()
		{
			public void run()
			{
				WxShortVideoShareReporter shareReporter = new WxShortVideoShareReporter();
				com.qt.qq.herotimesvr.VideoInfo videoInfo = buildVideoInfo(cacheInfo);

				String vid = "";
				// cacheInfo is read directly here, so it must not be null. This vid is only
				// logged; the request's vid was already set from the same field in buildVideoInfo.
				if (cacheInfo.wxVideoId != null)
				{
					vid = cacheInfo.wxVideoId;
				}
				Logger.i("PBProxyManager", "wx short video share vid:" + vid);

				shareReporter.send(new ShareNoticeCallback(), new WxShortVideoShareReporter.ShareParam(videoInfo));
			}
		});
	}
	
	// for WX
	private com.qt.qq.herotimesvr.VideoInfo buildVideoInfo(com.tencent.qqgamemi.srp.cache.database.VideoInfo videoInfo)
	{
		if (videoInfo == null)
		{
			return null;
		}

		// Maps a cached record onto the service VideoInfo. The local path drives timing, wxVideoId
		// becomes vid, fileDesc becomes the title, and picUrl becomes the thumbnail, or an empty
		// string if picUrl is null.
		String videoPath = videoInfo.localSourceUrl;
		String vid = videoInfo.wxVideoId;
		String title = videoInfo.fileDesc;

		VideoInfo.Builder builder = buildVideoInfoBuilder(videoPath, title);

		builder.vid(BaseProxy.stringToByteString(vid));
		String thumUrl = videoInfo.picUrl;
		if (thumUrl == null)
		{
			thumUrl = "";
		}
		builder.url(BaseProxy.stringToByteString(thumUrl));
		builder.video_size((int) videoInfo.fileSize);
		builder.pkg_name(BaseProxy.stringToByteString(videoInfo.gamePackageName));
		
		// video_type follows RecordPathUtil's path type: 0 maps to Moment and 1 maps to Manual.
		// Any other path type leaves videoType at 0, and a 0 value is never written to the
		// builder.
		int videoType = 0;
		int pathType = RecordPathUtil.getPathTypeOfFile(videoPath);
		if (pathType == 0)
		{
			videoType = VideoUploadTask.VideoType.Moment.getValue();
		}
		else if (pathType == 1)
		{
			videoType = VideoUploadTask.VideoType.Manual.getValue();
		}
		if (videoType != 0)
		{
			builder.video_type(videoType);
		}

		Logger.i("PBProxyManager", String.format("nickName:%s,picUrl:%s,title:%s,thumUrl:%s,videoType:%s", 
				ShareUserInfo.getNickName(), ShareUserInfo.getPicUrl(), title, thumUrl, videoType));

		return builder.build();
	}
	
	/**
	 * Returns an unbuilt builder with timing, share time, title, uuid, user nick and icon, and
	 * game tags. Timing stays 0 unless the file exists.
	 */
	private VideoInfo.Builder buildVideoInfoBuilder(final String videoPath, final String title)
	{
		int videoTime = 0;
		int recorderBeginTime = 0;
		if (videoPath != null)
		{
			File file = new File(videoPath);
			if (file.exists())
			{
				// lastModified is in milliseconds; dividing by 1000 puts date on the same seconds
				// scale as the duration before the subtraction.
				int date = (int) (file.lastModified() / 1000);
				videoTime = VideoManager.getInstance().getDurationSeconds(videoPath);
				recorderBeginTime = date - videoTime;

				Logger.i("PBProxyManager", "videoPath:" + videoPath + ",videoTime:" + videoTime + ",recorderBeginTime:" + recorderBeginTime + ",date:" + date);
			}
		}

		VideoInfo.Builder builder = new VideoInfo.Builder();
		builder.game_time(recorderBeginTime);
		builder.share_time((int) (System.currentTimeMillis() / 1000));
		builder.video_time(videoTime);

		CustomTitleInfo.Builder titleInfo = new CustomTitleInfo.Builder();
		titleInfo.title(BaseProxy.stringToByteString(title));
		builder.custom_title(titleInfo.build());
		builder.uuid(BaseProxy.stringToByteString(MgcContext.getConnectManager().getUuid()));
		builder.user_nick(BaseProxy.stringToByteString(ShareUserInfo.getNickName()));
		builder.user_icon(BaseProxy.stringToByteString(ShareUserInfo.getPicUrl()));

		GameTagInfo.Builder gameTagInfo = new GameTagInfo.Builder();
		List<GameTagInfo.KVInfo> kvinfoList = PluginCommon.GameExtraInfo.buildKvInfoList(videoPath);
		// Tags are serialized and attached only for a non-empty list; the UTF-8 string exists only
		// for logging.
		if (kvinfoList.size() != 0)
		{
			GameTagInfo gameTag = gameTagInfo.kv_list(kvinfoList).build();
			byte[] gameTagInfoBytes = gameTag.toByteArray();
			String gameTagInfoString = new String(gameTagInfoBytes, Charset.forName("UTF-8"));
			builder.tag_info(BaseProxy.bytesToByteString(gameTagInfoBytes));

			Logger.i("PBProxyManager", "gameTagInfoString=" + gameTagInfoString);
		}

		Logger.i("PBProxyManager", String.format("nickName:%s,picUrl:%s,title:%s",
				ShareUserInfo.getNickName(), ShareUserInfo.getPicUrl(), title));

		return builder;
	}

	// event
	public void registerEvent()
	{
		Logger.i("PBProxyManager", "start registerEvent=");
		EventBus.getInstance().register(connectListener, "PBConnectNotify", 4);
	}
	
	private EventListener connectListener = new EventListener()
	{
		@Override
		public void onEvent(Event event)
		{
			if (event == null)
			{
				return;
			}
			Logger.i("PBProxyManager", "event=" + event.what);
			// Repeats of the current state are ignored, so a burst of identical notifications
			// triggers at most one fetch.
			if (connectState == event.what)
			{
				return;
			}
			connectState = event.what;
			// Only a change into state 4 starts the fetches. fetchUserInfo gets no handler, so the
			// user info is saved but nothing is notified.
			if (connectState == 4)
			{
				fetchUserInfo(null);
				fetchCommonConfig();
			}
			Logger.i("PBProxyManager", "connectListener:" + event.what);
		}
	};
		
	/**
	 * Last connection state seen; -1 means no event has been handled yet.
	 */
	private int connectState = -1;
	
	/**
	 * Going back to -1 makes the next state-4 event fetch again, even if the state never left 4.
	 */
	public void resetState()
	{
		connectState = -1;
	}

	// upload callbacks
	class UploadApplyCallback implements BaseProxy.Callback<ApplyUploadVideoProxy.ApplyUploadVideoParam>
	{
		ApplyUploader.ApplyUploadCallback listener;
		String videoPath;
		/**
		 * One result object per callback, filled and passed to the listener by onSuccess.
		 */
		final ApplyUploader.ApplyUploadResult result = new ApplyUploader.ApplyUploadResult();

		public UploadApplyCallback(ApplyUploader.ApplyUploadCallback listener, String videoPath)
		{
			this.listener = listener;
			this.videoPath = videoPath;
			Logger.i("PBProxyManager", "upload video Path:" + this.videoPath);
		}

		@Override
		public void onSuccess(ApplyUploadVideoProxy.ApplyUploadVideoParam param)
		{
			if (param != null)
			{
				result.ip = param.svrIp;
				result.port = param.svrPort;
				result.checkKey = param.uploadKey;
				// exists is true only when the server sends 1. The listener is told before the log
				// line, and the log masks the check key.
				result.exists = (param.exists == 1);
				if (listener != null)
				{
					listener.onResult(result);
				}
				Logger.i("PBProxyManager", "apply upload success [ ip :" + result.ip + " | port: " + result.port + 
						" | checkey: " + (result.checkKey != null ? "***" : null) + " | exisits :" + result.exists + " ]");
			}
			else
			{
				// A null param counts as a failure with code -101. It also goes to UploadReporter
				// with the path, 201 and that code.
				result.retMsg = "申请上传失败(" + result.retCode + ")";
				result.retCode = -101;
				if (listener != null)
				{
					listener.onResult(result);
				}
				Logger.e("PBProxyManager", "apply upload failed (" + result.retCode + ")");
				UploadReporter.reportUploadFail(videoPath, 201, result.retCode);
			}
		}

		@Override
		public void onError2(Integer result, String msg)
		{
			// Errors build a separate result carrying the server's code, so the shared result
			// field is left untouched. The listener may be null.
			final ApplyUploader.ApplyUploadResult throwable = new ApplyUploader.ApplyUploadResult();
			throwable.retCode = result;
			throwable.retMsg = "申请上传失败(错误码：" + throwable.retCode + ")";
			if (listener != null)
			{
				listener.onResult(throwable);
			}
			Logger.e("PBProxyManager", "apply upload failed (" + throwable.retCode + ",error_msg:" + msg + ")");
			UploadReporter.reportUploadFail(videoPath, 201, throwable.retCode);
		}
	}
}

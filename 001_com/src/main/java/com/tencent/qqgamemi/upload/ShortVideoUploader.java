/*
 * Uploads a locally cached short video for sharing to WeChat and reports the resulting video and
 * cover URLs through a callback. startUpload first returns a cached URL pair for the key if there
 * is one. Otherwise it submits a pool job: buildHead and buildRequest make the protobuf header and
 * request, and sendUploadRequest posts both, Base64-encoded, with the video file as multipart form
 * data. handleResponse decodes the Base64 protobuf reply from the ProtoBody response header,
 * caches the URLs on success and notifies the listener. The upload address, the sequence counter
 * and the in-flight post are static and shared by all instances, so starting a new upload aborts
 * whichever post is still running.
 */
package com.tencent.qqgamemi.upload;

import android.text.TextUtils;
import android.util.Base64;

import zalmeto.CSHead;

import com.squareup.wire.Wire;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.component.utils.thread.ThreadPool.Job;
import com.tencent.component.utils.thread.ThreadPool.JobContext;
import com.tencent.qqgamemi.pbware.common.ClientContext;
import com.tencent.qqgamemi.pbware.core.ProtoFactory;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.MsdkWrapper.LoginInfo;
import com.tencent.qqgamemi.srp.invite.ShareConfig;
import com.tencent.qqgamemi.srp.proxy.BaseProxy;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import taltavex.CmdTypes;
import taltavex.ShortVideoShareReq;
import taltavex.ShortVideoShareRsp;
import taltavex.SubcmdTypes;

/**
* 
* @Description: 微信短视频上传
*/
public class ShortVideoUploader
{

	/**
	 * Upload endpoint read from ShareConfig; it is static, so every new instance's constructor
	 * overwrites it for all instances.
	 */
	private static String uploadIp;

	private String cacheKey;
	private BaseProxy.Callback listener;
	private static final Wire wire = new Wire();

	/**
	 * The post now executing, guarded by postLock, so cancelCurrentShare can abort it from another
	 * thread.
	 */
	private static HttpPost currentPost;
	private static volatile Object postLock = new Object();
	/**
	 * Request sequence for CSHead.seq; getAndIncrement hands out 1, 2, 3, and so on, across all
	 * instances and threads.
	 */
	private static volatile AtomicInteger sequence = new AtomicInteger(1);

	public ShortVideoUploader(String cacheKey, BaseProxy.Callback callback)
	{
		uploadIp = ShareConfig.getShareWxShortVideoUrl();
		Logger.i("WXSmallVideoUploader", "upload ip:" + uploadIp);
		this.cacheKey = cacheKey;
		this.listener = callback;
	}

	/**
	 * When the cache already holds both URLs for the key, onSuccess fires synchronously on the
	 * caller's thread; otherwise the work runs in a ThreadPool job and every callback fires on
	 * that pool thread. An empty key returns without calling the listener at all.
	 */
	public void startUpload()
	{
		// 没有文件名，不发起请求
		if (TextUtils.isEmpty(this.cacheKey))
		{
			return;
		}

		// 缓存的信息直接使用
		Map<String, String> videoConfig = VideoCache.getConfig(this.cacheKey);
		if (null != videoConfig)
		{
			String videoUrl = videoConfig.get("videoUrl");
			String picUrl = videoConfig.get("picUrl");
			// Both URLs must be non-empty; a partial cache entry falls through to a fresh upload.
			if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(picUrl))
			{
				Logger.d("WXSmallVideoUploader", "get cached short video share info");
				VideoShareInfo videoInfo = new VideoShareInfo(videoUrl, picUrl);
				callback.onSuccess(videoInfo);
				return;
			}
		}

		// 线程池，执行上传请求
		ThreadPool.getInstance().submit(new Job<Object>()
		{

			@Override
			public Object call(JobContext jc)
			{
				// CSHead
				CSHead head = buildHead();

				// CSBody
				ShortVideoShareReq body = buildRequest(cacheKey);
				// A null body means the video has no videoId in VideoCache, reported as error 6
				// without any network request.
				if (null == body)
				{
					callback.onError2(6, "VideoUploadReq is null");
				}
				else
				{
					sendUploadRequest(head, body, cacheKey);
				}
				return null;
			}
		});
	}

	/**
	 * Fills the common header from the shared sequence counter, the current user id, the client
	 * type shifted left by one bit and the plugin version; each call uses up one sequence number.
	 */
	private CSHead buildHead()
	{
		CSHead.Builder builder = new CSHead.Builder();
		// CSHead
		builder.command(CmdTypes.CMD_PIC_UPLOAD_SVR.getValue());
		builder.subcmd(SubcmdTypes.SUBCMD_SHORT_VIDEO_SHARE.getValue());
		builder.seq(sequence.getAndIncrement());
		builder.user_id(BaseProxy.stringToByteString(ClientContext.getInstance().getUserId()));
		builder.client_type(ClientContext.getInstance().getClientInfo().getClientType() << 1);
		builder.client_ver(SCRPlugin.getInstance().getScrPluginInfo().version);
		return builder.build();
	}

	/**
	 * Looks up the videoId by the full path, but the cover picture URL by the bare file name from
	 * getFileName, which is null if the file no longer exists. Returns null when there is no
	 * VideoInfo or its videoId is empty.
	 */
	public ShortVideoShareReq buildRequest(String fileName)
	{
		ShortVideoShareReq.Builder builder = new ShortVideoShareReq.Builder();

		// 取出videoId和picUrl
		VideoInfo videoInfo = VideoCache.getVideoInfo(fileName);
		if (null != videoInfo && !TextUtils.isEmpty(videoInfo.videoId))
		{
			builder.videoid(BaseProxy.stringToByteString(videoInfo.videoId));
			String picUrl = VideoCache.getVideoExtra(getFileName(fileName));

			builder.pic_url(BaseProxy.stringToByteString(picUrl));
			// May be null when there is no valid platform-1 login; the request is still built with
			// it.
			String wxOpenId = getWechatOpenId();
			builder.wechat_openid(BaseProxy.stringToByteString(wxOpenId));

			Logger.i("WXSmallVideoUploader", "videoId:" + videoInfo.videoId + ", imgUrl:" + picUrl + ", openId:" + wxOpenId);

			return builder.build();
		}
		return null;
	}

	/**
	 * 当前为有效的微信登录时返回openId，否则返回null
	 */
	private String getWechatOpenId()
	{
		String result = null;
		LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
		// Only a valid login whose platform equals 1 yields an openId.
		if (null != loginInfo && loginInfo.isValid() && loginInfo.platform == 1)
		{
			result = loginInfo.openId;
		}
		return result;
	}

	/**
	 * Returns the last path component, e.g. /sdcard/v/a.mp4 gives a.mp4, but only when the file
	 * exists; empty keys and missing files give null.
	 */
	private String getFileName(String cahceKey)
	{
		if (!TextUtils.isEmpty(cahceKey))
		{
			File videoFile = new File(cahceKey);
			if (null != videoFile && videoFile.exists())
			{
				return videoFile.getName();
			}
		}
		return null;
	}

	/**
	 * Runs synchronously on the calling thread. Codes passed to the listener: 1 unsupported
	 * encoding, 2 HTTP protocol error, 3 connect failure, 4 other I/O errors, 5 missing ProtoBody
	 * header, and any non-200 HTTP status as itself; a 200 with the header goes on to
	 * handleResponse.
	 */
	public void sendUploadRequest(CSHead head, ShortVideoShareReq body, String videoPath)
	{
		// Aborts any earlier upload first so that currentPost tracks only one post at a time.
		cancelCurrentShare();
		BasicHttpParams httpParams = new BasicHttpParams();
		// Timeouts: 15 s to get a pooled connection, 15 s to connect, 20 s of socket inactivity
		// while reading.
		ConnManagerParams.setTimeout(httpParams, 15000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(uploadIp);

		post.setHeader("Pragma", "no-cache");
		post.setHeader("Content-Type", "multipart/form-data;boundary=AaB03x");
		post.setHeader("Charsert", "UTF-8");

		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT, "AaB03x\r\n", Charset.forName("UTF-8"));
		try
		{
			byte[] headBuffer = head.toByteArray();
			byte[] bodyBuffer = body.toByteArray();
			// NO_WRAP keeps each Base64 string on one line, so it travels as a single form field
			// value.
			byte[] encodedHeadBytes = Base64.encode(headBuffer, Base64.NO_WRAP);
			byte[] encodedBodyBytes = Base64.encode(bodyBuffer, Base64.NO_WRAP);

			multipartEntity.addPart("ProtoHead", new StringBody(new String(encodedHeadBytes, Charset.forName("UTF-8")), Charset.forName("UTF-8")));
			multipartEntity.addPart("ProtoBody", new StringBody(new String(encodedBodyBytes, Charset.forName("UTF-8")), Charset.forName("UTF-8")));

			// The video file itself is sent as the third part.
			multipartEntity.addPart("MIME", new FileBody(new File(videoPath)));
			post.setEntity(multipartEntity);

			Logger.i("WXSmallVideoUploader", "new http post");

			// Published under the lock before execute so a concurrent cancelCurrentShare can abort
			// the blocking call.
			synchronized (postLock)
			{
				currentPost = post;
			}

			HttpResponse httpResponse = httpClient.execute(post);
			// start_upload is reported only after execute returns a response, so connection
			// failures never log it.
			ReportManager.getInstance().report("short_video_upload", "start_upload");
			int responeCode = httpResponse.getStatusLine().getStatusCode();
			Logger.i("WXSmallVideoUploader", "responeCode:" + responeCode);
			if (responeCode == 200)
			{
				// The server returns its protobuf reply in a response header, not in the entity.
				if (httpResponse.containsHeader("ProtoBody"))
				{
					Header header = httpResponse.getFirstHeader("ProtoBody");
					handleResponse(header.getValue(), videoPath);
				}
				else
				{
					callback.onError2(5, "body is empty!");
					ReportManager.getInstance().report("short_video_upload", "fail_upload");
				}
			}
			else
			{
				// 失败
				callback.onError2(responeCode, "responeCode is not 200!");
				ReportManager.getInstance().reportWithParams("short_video_upload", "fail_upload", responeCode);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			callback.onError2(1, e.getMessage());
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			callback.onError2(2, e.getMessage());
			e.printStackTrace();
		}
		catch (ConnectException e)
		{
			// ConnectException is a subclass of IOException, so it must be caught before the
			// IOException clause to get code 3; the same holds for the two clauses above it.
			callback.onError2(3, e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			callback.onError2(4, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// The client is created per request, so its connection manager is shut down on every
			// path, success or failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The server reports success when result equals the proto's DEFAULT_RESULT. A reply lacking a
	 * result reads as -1, which counts as a failure unless that default is -1. Any other result
	 * goes straight to the listener with the server's errmsg.
	 */
	private void handleResponse(String value, String videoPath)
	{
		if (TextUtils.isEmpty(value))
		{
			// 失败
			callback.onError2(5, "body is empty!");
			ReportManager.getInstance().reportWithParams("short_video_upload", "fail_upload", 5);
		}

		// 解析回复包
		else
		{
			try
			{
				byte[] bytes = Base64.decode(value.getBytes("UTF-8"), Base64.NO_WRAP);
				ShortVideoShareRsp videoUploadRsp = wire.parseFrom(bytes, ShortVideoShareRsp.class);
				int result = Wire.get(videoUploadRsp.result, -1);
				String errmsg = ProtoFactory.fromByteString(Wire.get(videoUploadRsp.errmsg, null));
				String videoUrl = ProtoFactory.fromByteString(Wire.get(videoUploadRsp.video_url, null));
				String picUrl = ProtoFactory.fromByteString(Wire.get(videoUploadRsp.pic_url, null));
				Logger.i("WXSmallVideoUploader", "result is " + result + ", videoUrl:" + videoUrl + ", picUrl:" + picUrl + ", videoPath:" + videoPath + ", errmsg:" + errmsg);
				if (result == ShortVideoShareRsp.DEFAULT_RESULT.intValue())
				{
					// 成功
					VideoShareInfo videoInfo = new VideoShareInfo(videoUrl, picUrl);
					Map<String, String> videoConfig = new HashMap<String, String>();
					videoConfig.put("videoUrl", videoUrl);
					videoConfig.put("picUrl", picUrl);
					// Stores the URL pair under cacheKey so the next startUpload for the same key
					// returns at once without uploading.
					VideoCache.putConfig(cacheKey, videoConfig);
					ReportManager.getInstance().report("short_video_upload", "success_upload");
					callback.onSuccess(videoInfo);
				}
				else
				{
					// 失败
					callback.onError2(result, errmsg);
					ReportManager.getInstance().reportWithParams("short_video_upload", "fail_upload", result);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				callback.onError2(1, e.getMessage());
				e.printStackTrace();
				ReportManager.getInstance().reportWithParams("short_video_upload", "fail_upload", 1);
			}
			catch (IOException e)
			{
				callback.onError2(4, e.getMessage());
				e.printStackTrace();
				ReportManager.getInstance().reportWithParams("short_video_upload", "fail_upload", 4);
			}
		}
	}

	/**
	 * Static, so it aborts whichever instance's post is in flight; an aborted post typically makes
	 * the blocked execute throw, which that upload reports through its error path. Nothing is done
	 * when no post is tracked.
	 */
	public static void cancelCurrentShare()
	{
		Logger.i("WXSmallVideoUploader", "cancelCurrentShare called.");
		synchronized (postLock)
		{
			if (currentPost != null)
			{
				try
				{
					currentPost.abort();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				currentPost = null;
			}
		}
	}

	/**
	 * Result pair handed to onSuccess, filled either from the cache or from the server reply.
	 */
	public static class VideoShareInfo
	{
		public VideoShareInfo(String videoUrl, String picUrl)
		{
			this.videoUrl = videoUrl;
			this.picUrl = picUrl;
		}

		public String videoUrl;
		public String picUrl;
	}

	/**
	 * Forwards to listener only when one was supplied, so a null callback given to the constructor
	 * just drops results. Because it is initialised at its declaration, it is ready before the
	 * constructor body runs.
	 */
	private BaseProxy.Callback callback = new BaseProxy.Callback()
	{

		@Override
		public void onSuccess(Object rsp)
		{
			if (listener != null)
			{
				listener.onSuccess(rsp);
			}
		}

		@Override
		public void onError2(Integer errorCode, String errorMsg)
		{
			if (listener != null)
			{
				listener.onError2(errorCode, errorMsg);
			}
		}
	};

}

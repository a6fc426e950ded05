/*
 * Builds a VideoInfo message from a VideoUploadTask. buildVideoInfo reads the task's path, id,
 * title and thumbnail. buildVideoInfoBuilder then fills the timing, title, user and game-tag
 * fields, and buildVideoInfo adds the task-specific fields and builds the message. Strings are
 * wrapped into ByteStrings through BaseProxy helpers.
 */
package com.tencent.qqgamemi.srp.proxy;

import android.text.TextUtils;

import com.qt.qq.herotimesvr.CustomTitleInfo;
import com.qt.qq.herotimesvr.GameTagInfo;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.core.MgcContext;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.invite.ShareUserInfo;
import com.tencent.qqgamemi.srp.media.video.VideoManager;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

public class VideoInfoHelper
{
	public static VideoInfo buildVideoInfo(VideoUploadTask task)
	{
		// A null task gives a null VideoInfo, so callers must check the result before use.
		if (task == null)
		{
			return null;
		}
		
		String videoPath = task.uploadFilePath;
		String vid = task.videoId;
		String title = task.title;
		String thumUrl = task.thumbUrl;
		
		// When the task has no thumbnail URL, the one saved in VideoCache under the video's file
		// name is used. If there is no path, the URL stays as given.
		if (videoPath != null && TextUtils.isEmpty(thumUrl))
		{
			thumUrl = VideoCache.getVideoExtra(RecordPathUtil.getFileName(videoPath));
		}
		
		VideoInfo.Builder builder = buildVideoInfoBuilder(videoPath, title);
		builder.vid(BaseProxy.stringToByteString(vid));
		builder.url(BaseProxy.stringToByteString(thumUrl));
		builder.pkg_name(BaseProxy.stringToByteString(task.gamePackageName));
		// The long file size is cast to int, so sizes above Integer.MAX_VALUE bytes wrap around.
		builder.video_size((int) task.fileSize);
		builder.submit_flag(task.submitFlag);
		builder.video_type(task.videoType);
		
		Logger.i("ProxyVideoInfoHelper", String.format("nickName:%s,picUrl:%s,title:%s,thumUrl:%s,submit_flag:%s,videoType:%s", 
			ShareUserInfo.getNickName(), ShareUserInfo.getPicUrl(), title, thumUrl, task.submitFlag, task.videoType));
		
		return builder.build();
	}
	
	/**
	 * Returns an unbuilt builder so the caller can still set vid, url, size and type. Timing is
	 * read only when the file exists; otherwise game_time and video_time stay 0.
	 */
	static VideoInfo.Builder buildVideoInfoBuilder(final String videoPath, final String title)
	{
		int videoTime = 0;
		int recorderBeginTime = 0;
		if (videoPath != null)
		{
			File file = new File(videoPath);
			if (file.exists())
			{
				// The recording start is the file's last-modified time minus its duration, both in
				// seconds. For example, a file modified at 1000600 with a 600 s video gives
				// game_time 1000000.
				int date = (int) (file.lastModified() / 1000);
				videoTime = VideoManager.getInstance().getDurationSeconds(videoPath);
				recorderBeginTime = date - videoTime;
				
				Logger.i("ProxyVideoInfoHelper", "videoPath:" + videoPath + ",videoTime:" + videoTime + ",recorderBeginTime:" + recorderBeginTime + ",date:" + date);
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
		// Game tags are serialized and attached only when the list is non-empty; the UTF-8 string
		// is built just for the log line.
		if (kvinfoList.size() != 0)
		{
			GameTagInfo gameTag = gameTagInfo.kv_list(kvinfoList).build();
			byte[] gameTagInfoBytes = gameTag.toByteArray();
			String gameTagInfoString = new String(gameTagInfoBytes, Charset.forName("UTF-8"));
			builder.tag_info(BaseProxy.bytesToByteString(gameTagInfoBytes));

			Logger.i("ProxyVideoInfoHelper", "gameTagInfoString=" + gameTagInfoString);
		}

		Logger.i("ProxyVideoInfoHelper", String.format("nickName:%s,picUrl:%s,title:%s",
				ShareUserInfo.getNickName(), ShareUserInfo.getPicUrl(), title));

		return builder;
	}

}

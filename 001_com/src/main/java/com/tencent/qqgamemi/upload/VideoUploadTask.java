/*
 * Runs one video upload. onProcessUploadTask first fills in missing business fields. It then
 * either reuses a stored apply result for the same videoId or requests a new one from
 * UploadManager. On success it starts an UploadSession, which reports back through this task's
 * Listener methods. Business fields travel through a Parcel in a fixed order.
 */
package com.tencent.qqgamemi.upload;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.log.Logger;
import com.tencent.component.utils.Md5Utils;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.AppConfig;
import com.tencent.qqgamemi.plugin.PluginHost;
import com.tencent.qqgamemi.plugin.PluginSettings;
import com.tencent.qqgamemi.plugin.loader.PluginLoader;
import com.tencent.qqgamemi.report.ReportHelper;
import com.tencent.qqgamemi.srp.cache.FileMd5Cache;
import com.tencent.qqgamemi.srp.media.record.MediaDurationProvider;
import com.tencent.qqgamemi.srp.util.VideoIdGenerator;
import com.tencent.qqgamemi.upload.UploadManager.ApplyCallback;
import com.tencent.qqgamemi.upload.UploadManager.UploadResult;

public class VideoUploadTask extends UploadTask implements UploadSession.Listener
{
	private String logTag = "VideoUploadTask";
	
	/**
	 * Ties an apply result to the videoId it was obtained for, so a later processing run reuses it
	 * only while that videoId still matches.
	 */
	private static class ApplyRecord
	{
		public String videoId;
		public UploadResult applyResult;
		
		private transient int hashCache;

		@Override
		public int hashCode()
		{
			// Hash is computed once and cached; if the computed value is 0 it cannot be told from
			// "not yet computed", so it is recomputed on each call.
			if (hashCache == 0)
			{
				final int prime = 31;
				int result = 0;
				result = prime * result + ((videoId == null) ? 0 : videoId.hashCode());
				result = prime * result + ((applyResult == null) ? 0 : applyResult.hashCode());
				hashCache = result;
			}
			return hashCache;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;

			// instanceof already gives false for null, so the null test only short-circuits.
			if (obj == null || !(obj instanceof ApplyRecord))
				return false;

			ApplyRecord other = (ApplyRecord) obj;
			if (
				((this.videoId == null) ? (other.videoId != null) : !this.videoId.equals(other.videoId))
					||
					((this.applyResult == null) ? (other.applyResult != null) : !this.applyResult.equals(other.applyResult))
			)
				return false;

			return true;
		}
	}
	
	private ApplyRecord applyRecord;
	
	public static enum VideoType
	{
		/**
		 * Each constant carries an integer code exposed through getValue; the videoType field
		 * below stores such a code as a plain int, 0 by default.
		 */
		Moment(2),Manual(3),Small(4);
		
		int value;
		
		VideoType(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
	}
	
	public static enum SubmitFlag
	{
		Report(4);
		
		int value;
		
		SubmitFlag(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
	}
	
	public VideoUploadTask()
	{
		super(UploadConfigFactory.create(PluginLoader.getInstance(
				 PluginHost.getContext()).getConfig()));
	}
	
	public String videoId;
	public String sessionId;
	public String fileDigest;
	public String fileMd5;
	public String title;
	public String description;
	public int submitFlag = 0;
	public int videoType = 0;
	
	@Override
	public void writeBizData(Parcel out)
	{
		// readBizData must read the same types in this exact order, or values land in the wrong
		// fields.
		out.writeString(videoId);
		out.writeString(sessionId);
		out.writeString(fileDigest);
		out.writeString(fileMd5);
		out.writeString(title);
		out.writeString(description);
		out.writeInt(submitFlag);
		out.writeInt(videoType);
	}

	@Override
	public void readBizData(Parcel in)
	{
		videoId = in.readString();
		sessionId = in.readString();
		fileDigest = in.readString();
		fileMd5 = in.readString();
		title = in.readString();
		description = in.readString();
		submitFlag = in.readInt();
		videoType = in.readInt();
	}

	@Override
	public void abort(int errno, String code, String msg, boolean recoverable)
	{
		super.abort(errno, code, msg, recoverable);
		// Only recoverable aborts are reported, tagged with 202 and the errno.
		if (recoverable)
		{
			ReportHelper.reportUploadAbort(uploadFilePath, 202, errno);
		}
	}

	@Override
	public void onProcessUploadTask()
	{
		resumeBusinessData();
		if (prepareBusinessData())
		{
			setBusinessData();
		}
		
		// Reuse needs a stored result with a non-empty ip that was issued for the current videoId;
		// anything else falls through to a fresh apply.
		if(applyRecord != null && applyRecord.applyResult != null
				&& !TextUtils.isEmpty(applyRecord.applyResult.ip) && videoId.equals(applyRecord.videoId))
		{
			startUpload(applyRecord.applyResult);
			Logger.d(logTag, "applyUploadResult is not null ,applyUploadIP:" + applyRecord.applyResult.ip);
		}
		else
		{
			UploadManager.getInstance().apply(this, new ApplyCallback()
			{
				@Override
				public void onResult(final UploadResult result)
				{
					// A null result neither starts nor aborts the task here.
					if (result != null)
					{
						if (result.code == 0)
						{
							// The MD5 is computed on a pool thread, concurrently with the session
							// started below.
							ThreadPool.execute(new Runnable()
							{
								
								@Override
								public void run()
								{
									fileMd5 = Md5Utils.getFileMd5(uploadFilePath);
								}
							});
							
							applyRecord = new ApplyRecord();
							applyRecord.videoId = videoId;
							applyRecord.applyResult = result;
							startUpload(applyRecord.applyResult);
						}
						else
						{
							// Aborts as non-recoverable, so the override above sends no report;
							// result.msg fills both the code and msg arguments.
							abort(result.code, result.msg, result.msg, false);
						}
					}
				}
			});
		}
	}
	
	private void startUpload(UploadResult result)
	{
		// A new session is built on every call, with this task serving as both its task and its
		// listener.
		UploadSession session = new UploadSession(VideoUploadTask.this, result);
		session.setListener(VideoUploadTask.this);
		session.start();
	}

	@Override
	public void onUploadComplete(boolean recoverable)
	{
		// The recoverable flag is not used; only the videoId and file path are passed on.
		MediaDurationProvider.getInstance().recordVideo(videoId, uploadFilePath);
	}

	@Override
	public void onUploadAborted(boolean recoverable)
	{
	}

	// Fills in missing business data; returns true when anything was changed or reset
	private boolean prepareBusinessData()
	{
		boolean isReset = false;
		boolean needResend = false;

		if (TextUtils.isEmpty(videoId))
		{
			videoId = VideoIdGenerator.generateId();
			Logger.d(logTag, "videoId : " + videoId);
			isReset = true;
		}

		if (TextUtils.isEmpty(sessionId))
		{
			sessionId = AppConfig.getSessionId();
			needResend = true;
		}

		if (uploadFilePath != null)
		{
			String fileMd5 = FileMd5Cache.getMd5(uploadFilePath);
			// Null-aware comparison with the previous digest: cached "b" against stored "a" marks
			// a reset, while null against null does not.
			if(!(fileMd5 == null ? fileDigest == null : fileMd5.equals(fileDigest)))
				isReset = true;
			fileDigest = fileMd5;
			Logger.d(logTag, "uploadFilePath : " + uploadFilePath + ":" + fileDigest);
		}

		// The settings digest is the fallback when the file path is null or the cache gave no MD5.
		if (TextUtils.isEmpty(fileDigest))
		{
			fileDigest = PluginSettings.getInstance().getFileDigest();
			needResend = true;
		}
		
		return isReset || needResend;
	}
}

/*
 * Acts as the single entry point over five storage providers for the video square: upload task
 * records, MD5 marks of videos, per-file descriptions and thumbnail URLs, queued report data and
 * uploaded video info. Each public method checks its input where needed and then forwards to one
 * provider. Each provider gets its EntityManager from QMiEntityManagerFactory. The private
 * constructor builds all providers once, and callers share them through the lazily created static
 * instance, so every caller reads and writes the same tables.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderTaskInfo;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.util.IOUtils;

import java.util.List;

/**
 * 数据广场的存储操作，与数据相关的操作
 */
public class DataModel {
	static final String LOG_TAG = "DataModel";

	/**
	 * Created on the first getInstance call. The context passed in that first call is the one
	 * every provider keeps; contexts passed later are ignored.
	 */
	private static DataModel instance;

	private VideoEncryptionProvider mVideoEncryptionProvider;
	private VideoDescribeProvider mVideoDescribeProvider;
	private ReportDataProvider mReportDataProvider;
	private VideoInfoProvider mVideoInfoProvider;
	private VideoUploaderInfoProvider mVideoUploaderTaskProvider;

	private Context mContext;

	private DataModel(Context context) {
		mContext = context;
		mVideoEncryptionProvider = new VideoEncryptionProvider(mContext);
		mVideoDescribeProvider = new VideoDescribeProvider(mContext);
		mReportDataProvider = new ReportDataProvider(mContext);
		mVideoInfoProvider = new VideoInfoProvider(mContext);
		mVideoUploaderTaskProvider = new VideoUploaderInfoProvider(mContext);
	}

	/**
	 * Returns the existing instance whenever one exists, so the argument only matters on the first
	 * call.
	 */
	public static DataModel getInstance(Context context) {
		if (instance == null) {
			instance = new DataModel(context);
		}

		return instance;
	}

	/**
	 * Uses the plugin context from QMiCommon as the context for a first-time creation.
	 */
	public static DataModel getInstance() {
		return getInstance(QMiCommon.getPluginContext());
	}

	/**
	 * Stores a snapshot of the task, keyed by file name in the provider. Before saving it sets
	 * taskid to -1, blanks the identity ID and the author token, zeroes sendSize and sets the
	 * state to NULL. The saved row keeps the task's other fields without this progress and
	 * credential data. If UploaderTaskInfo.create returns null, nothing is written.
	 */
	public void saveOrUpdateUploaderTask(VideoUploaderTask task) {
		UploaderTaskInfo taskInfo = UploaderTaskInfo.create(task);
		if (taskInfo != null) {
			taskInfo.taskid = -1;
			taskInfo.awsIdentityID = "";
			taskInfo.awsAuthorToken = "";
			taskInfo.sendSize = 0;
			taskInfo.uploadState = UploadState.NULL.getValue();

			mVideoUploaderTaskProvider.updateAndSave(taskInfo);
		}
	}

	/**
	 * Writes only when the task's uploadState equals SUCCESS. Unlike saveOrUpdateUploaderTask, it
	 * keeps sendSize, but it still clears taskid and the two credential strings.
	 */
	public void saveOrUpdateUploaderTaskSuccess(VideoUploaderTask task) {
		if (task == null) {
			return;
		}

		if (task.uploadState == UploadState.SUCCESS.getValue()) {
			UploaderTaskInfo taskInfo = UploaderTaskInfo.create(task);
			if (taskInfo != null) {
				taskInfo.taskid = -1;
				taskInfo.awsIdentityID = "";
				taskInfo.awsAuthorToken = "";
				taskInfo.uploadState = UploadState.SUCCESS.getValue();

				mVideoUploaderTaskProvider.updateAndSave(taskInfo);
			}
		}
	}

	/**
	 * Looks up by the stored fileName column. A null name returns null without touching the
	 * database.
	 */
	public VideoUploaderTask getVideoUploaderTaskByFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		return UploaderTaskInfo.getVideoUploaderTask(mVideoUploaderTaskProvider
				.getTaskByPath(fileName));
	}

	/**
	 * Marking, checking and deleting all key on the MD5 string that IOUtils.getVideoChanceToMD5
	 * derives from the file name. When that call yields null, marking and deleting do nothing and
	 * checkVideo reports false.
	 */
	public void markVideo(String fileName) {
		String md5 = IOUtils.getVideoChanceToMD5(fileName);
		if (md5 != null) {
			mVideoEncryptionProvider.update(md5);
		}
	}

	public boolean checkVideo(String fileName) {
		String md5 = IOUtils.getVideoChanceToMD5(fileName);
		if (md5 != null) {
			return mVideoEncryptionProvider.checkVideoByMD5(md5);
		}
		return false;
	}

	public void deleteVideo(String fileName) {
		String md5 = IOUtils.getVideoChanceToMD5(fileName);
		if (md5 != null) {
			mVideoEncryptionProvider.deleteMD5(md5);
		}
	}

	// 保存视频描述及扩展信息
	public void saveVideoDescribe(String fileName, String describe,
			String extraInfo) {
		// Null or empty file names are dropped, because the file name is the lookup key for the
		// description row.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		mVideoDescribeProvider.updateAndSave(fileName, describe, extraInfo);
	}

	// 保存视频截图Url
	public void saveVideoThumnail(String fileName, String thumbnailUrl) {
		if (TextUtils.isEmpty(fileName)) {
			return;
		}

		mVideoDescribeProvider.updateAndSaveThumUrl(fileName, thumbnailUrl);
	}

	// 搜索视频截图Url
	public String findVideoThumbnailByFileName(String fileName) {
		return mVideoDescribeProvider.findVideoThumbnailByFileName(fileName);
	}

	// 搜索视频描述信息
	public String findDescribeByFileName(String fileName) {
		return mVideoDescribeProvider.findVideoDescribeInfoByFileName(fileName);
	}

	// 搜索视频描述的扩展信息
	public String findExtraInfoByFileName(String fileName) {
		return mVideoDescribeProvider.findVideoExtraInfoByFileName(fileName);
	}

	// 删除保存的视频描述信息
	public void deleteVideoDescribeByFileName(String fileName) {
		mVideoDescribeProvider.deleteDescribeByFileName(fileName);
	}

	/*********************** ReportData 相关操作 ********************************/

	public void saveReportData(ReportData reportData) {
		// Copies the four fields into a new row. The provider skips the write when both action and
		// sub_action are empty.
		mReportDataProvider.insertReportData(reportData.videoId,
				reportData.action, reportData.sub_action, reportData.params);
	}

	/**
	 * May return null when the provider has no EntityManager.
	 */
	public List<ReportData> getReportData() {
		return mReportDataProvider.findReportDatas();
	}

	public void cleanReportData() {
		mReportDataProvider.deleteReportDatas();
	}

	/*********************** 视频相关 ********************************/
	public void saveUploadVideoInfo(VideoInfo videoInfo) {
		// A null videoInfo is ignored here, because the provider passes its argument straight to
		// saveOrUpdate.
		if (videoInfo != null) {
			mVideoInfoProvider.updateAndSave(videoInfo);
		}
	}

	public VideoInfo getUploadVideoInfoByVid(String vid) {
		return mVideoInfoProvider.getVideoInfoByVid(vid);
	}

	public void deleteUploadVideoInfoByVid(String vid) {
		mVideoInfoProvider.deleteVideoInfoByVid(vid);
	}

	/**
	 * The file path is matched against the localSourceUrl column.
	 */
	public VideoInfo getUploadVideoInfoByFilePath(String filePath) {
		return mVideoInfoProvider.getVideoInfoByFilePath(filePath);
	}

	public void deleteUploadVideoInfoByFilePath(String filePath) {
		mVideoInfoProvider.deleteVideoInfoByFilePath(filePath);
	}

	public void cleanUploadVideoInfo() {
		mVideoInfoProvider.deleteAll();
	}

}

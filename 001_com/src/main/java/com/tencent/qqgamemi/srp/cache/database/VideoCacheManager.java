/*
 * Exposes upload-task, encryption-marker and description operations behind one singleton, each
 * delegating to one of five providers built with the same context. Encryption markers are keyed by
 * the string StorageUtil.readFileHead returns for a path rather than by the path itself.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderTaskInfo;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.util.StorageUtil;

public class VideoCacheManager {

	private Context context;
	private VideoEncryptionProvider encryptionProvider;
	private VideoDescribeProvider describeProvider;
	private UploadSettingProvider uploadSettingProvider;
	private ShareInfoProvider shareInfoProvider;
	private static VideoCacheManager instance = null;

	private UploaderTaskProvider uploaderTaskProvider;

	private VideoCacheManager(Context context) {
		this.context = context;

		encryptionProvider = new VideoEncryptionProvider(this.context);
		describeProvider = new VideoDescribeProvider(this.context);
		uploadSettingProvider = new UploadSettingProvider(this.context);
		shareInfoProvider = new ShareInfoProvider(this.context);
		uploaderTaskProvider = new UploaderTaskProvider(this.context);
	}

	/**
	 * Not synchronized, and only the context from the first call is used; contexts passed later
	 * are ignored.
	 */
	public static VideoCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new VideoCacheManager(context);
		}
		return instance;
	}

	public static VideoCacheManager getInstance() {
		return getInstance(SCRPlugin.getInstance().getContext());
	}

	/**
	 * Saves the task with id -1, empty AWS identity and token, zero bytes sent and state NULL, so
	 * the stored record no longer carries progress or credentials.
	 */
	public void resetUploadTask(VideoUploaderTask task) {
		UploaderTaskInfo info = UploaderTaskInfo.create(task);
		if (info != null) {
			info.taskid = (-1);
			info.awsIdentityID = "";
			info.awsAuthorToken = "";
			info.sendSize = 0;
			info.uploadState = UploadState.NULL.getValue();
			uploaderTaskProvider.saveTask(info);
		}
	}

	public void saveUploadedTask(VideoUploaderTask task) {
		// Only tasks in SUCCESS state are saved; unlike resetUploadTask, sendSize is kept while
		// the id and credentials are cleared.
		if (task != null && task.uploadState == UploadState.SUCCESS.getValue()) {
			UploaderTaskInfo info = UploaderTaskInfo.create(task);
			if (info != null) {
				info.taskid = (-1);
				info.awsIdentityID = "";
				info.awsAuthorToken = "";
				info.uploadState = UploadState.SUCCESS.getValue();
				uploaderTaskProvider.saveTask(info);
			}
		}
	}

	public VideoUploaderTask getUploadTask(String fileName) {
		if (fileName == null) {
			return null;
		}
		UploaderTaskInfo info = uploaderTaskProvider.getTask(fileName);
		return UploaderTaskInfo.getVideoUploaderTask(info);
	}

	public void addEncryption(String path) {
		// A null head result makes this a no-op; removeEncryption does the same, and hasEncryption
		// returns false.
		String md5 = StorageUtil.readFileHead(path);
		if (md5 != null) {
			encryptionProvider.update(md5);
		}
	}

	public boolean hasEncryption(String path) {

		String md5 = StorageUtil.readFileHead(path);
		return md5 != null ? encryptionProvider.checkVideoByMD5(md5) : false;
	}

	public void removeEncryption(String path) {

		String md5 = StorageUtil.readFileHead(path);
		if (md5 != null) {
			encryptionProvider.deleteMD5(md5);
		}
	}

	public void saveDescribe(String fileName, String describe, String extraInfo) {
		// Null or empty file names are skipped here, though the getters and removeDescribe pass
		// fileName on unchecked.
		if (!TextUtils.isEmpty(fileName)) {
			describeProvider.updateAndSave(fileName, describe, extraInfo);
		}
	}

	public String getDescribe(String fileName) {
		return describeProvider.findVideoDescribeInfoByFileName(fileName);
	}

	public String getExtraInfo(String fileName) {

		return describeProvider.findVideoExtraInfoByFileName(fileName);
	}

	public void removeDescribe(String fileName) {

		describeProvider.deleteDescribeByFileName(fileName);
	}
}

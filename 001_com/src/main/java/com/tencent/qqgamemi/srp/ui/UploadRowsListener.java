package com.tencent.qqgamemi.srp.ui;

import android.content.Context;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.util.List;

/**
 * Keeps a video list's upload rows in step with the upload task list of the signed-in user: on
 * each change, re-reads the video upload tasks on the main thread and hands them to the list.
 */
abstract class UploadRowsListener implements VideoUploadManager.VideoTaskListListener {

	/** The list's context, read when the task list changes. */
	abstract Context context();

	/** Puts the upload tasks into the list's rows. */
	abstract void showUploadTasks(List<UploadTask> tasks);

	@Override
	public String getTaskFileFilter() {
		return PathUtil.getVideoPath();
	}

	@Override
	public void onTaskListChange(List<UploadTask> taskList) {
		QMiCommon.runOnMain(new Runnable() {
			@Override
			public void run() {
				showUploadTasks(VideoUploadManager.getInstance(QMiApi.getInstance(context()).getUin()).getTaskList(VideoUploadTask.class));
			}
		});
	}

	@Override
	public void onTastListProgressChange(float totalSize, float recevSize) {
	}

	@Override
	public void onTaskSuccess(UploadTask task) {
	}

	@Override
	public void onTaskSuccess(UploadTask task, VideoInfo videoInfo) {
	}

	@Override
	public void onTaskFailed(UploadTask task) {
	}
}

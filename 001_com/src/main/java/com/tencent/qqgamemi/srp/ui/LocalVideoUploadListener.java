package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.util.List;

/**
 * Keeps LocalVideoListLayout's upload rows in step with the upload task list of the signed-in
 * user.
 */
class LocalVideoUploadListener implements VideoUploadManager.VideoTaskListListener {

	final LocalVideoListLayout layout;

	LocalVideoUploadListener(LocalVideoListLayout layout) {
		this.layout = layout;
	}

	@Override
	public String getTaskFileFilter() {
		return PathUtil.getVideoPath();
	}

	@Override
	public void onTaskListChange(List<UploadTask> taskList) {
		QMiCommon.runOnMain(new Runnable() {
			@Override
			public void run() {
				layout.adapter.updateUploaVideoInfos(VideoUploadManager.getInstance(QMiApi.getInstance(layout.context).getUin()).getTaskList(VideoUploadTask.class));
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

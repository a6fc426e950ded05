package com.tencent.qqgamemi.srp.ui;

import android.content.Context;

import com.tencent.component.net.http.upload.UploadTask;

import java.util.List;

/**
 * Keeps LocalVideoListLayout's upload rows in step with the upload task list of the signed-in
 * user.
 */
class LocalVideoUploadListener extends UploadRowsListener {

	final LocalVideoListLayout layout;

	LocalVideoUploadListener(LocalVideoListLayout layout) {
		this.layout = layout;
	}

	@Override
	Context context() {
		return layout.context;
	}

	@Override
	void showUploadTasks(List<UploadTask> tasks) {
		layout.adapter.updateUploaVideoInfos(tasks);
	}
}

package com.tencent.qqgamemi.srp.ui;

import android.content.Context;

import com.tencent.component.net.http.upload.UploadTask;

import java.util.List;

/**
 * Keeps VideoListDialog's upload rows in step with the upload task list of the signed-in user.
 */
class VideoListUploadListener extends UploadRowsListener {

        final VideoListDialog dialog;

        VideoListUploadListener(VideoListDialog dialog) {
                this.dialog = dialog;
        }

        @Override
        Context context() {
                return dialog.context;
        }

        @Override
        void showUploadTasks(List<UploadTask> tasks) {
                dialog.adapter.updateUploaVideoInfos(tasks);
        }
}

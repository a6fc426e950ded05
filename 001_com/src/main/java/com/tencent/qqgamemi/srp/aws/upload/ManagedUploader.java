/*
 * Drives a two-stage upload: the video file first, then its thumbnail, and finally a report
 * through VideoProxyManager whose existence answer decides whether listeners see SUCCESS or a
 * failure. All notifications go through the inherited onUploadStateChanged and onUploadFailed. A
 * video's task id stays in the shared path-to-id map from getTaskIdsByPath while the video
 * transfer runs and is removed once it succeeds. resumeUpload restarts at whichever stage is
 * unfinished.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.qqgamemi.srp.cleanup.VideoProxyManager;

abstract public class ManagedUploader extends NotifyUploader {

    VideoUploader videoUploader;
    ImageUploader imageUploader;

    ManagedUploader() {
        // Built once per instance and shares the inherited transferUtility, so resumeUpload can
        // query and resume transfers started earlier.
        videoUploader = new VideoUploader(transferUtility);
    }

    /**
     * 开始上传缩略图
     */
    private void startImageUpload(final VideoUploaderTask uploadTask) {
        // Each thumbnail stage replaces imageUploader with a new instance; resumeUpload only
        // creates one when none exists yet.
        imageUploader = new ImageUploader(transferUtility);
        imageUploader.uploadThumbnail(uploadTask, new ImageUploader.ImageUploadListener() {
            @Override
            public void onThumbnailFailed(VideoUploaderTask taskInfo, String path) {
                // A failed thumbnail still leads to the report, and the outcome depends only on
                // whether the report says the video exists, so a missing thumbnail alone does not
                // fail the task.
                VideoProxyManager.getInstance().reportVideo(new ExistsCheckListener() {
                    @Override
                    public void onExistsChecked(boolean existed) {
                        if (existed) {
                            onUploadStateChanged(uploadTask, UploadState.SUCCESS);
                        } else {
                            onUploadFailed(uploadTask);
                        }
                    }
                }, uploadTask);
            }

            @Override
            public void onThumbnailProgress(String key, long bytesSent, long bytesTotal, int percent) {
            }

            @Override
            public void onThumbnailStateChanged(VideoUploaderTask taskInfo, String filepath, UploadState state) {
                // Only SUCCESS leads anywhere; other thumbnail states send no notification from
                // here.
                if (state == UploadState.SUCCESS) {
                    // 上报上传结果
                    VideoProxyManager.getInstance().reportVideo(new ExistsCheckListener() {
                        @Override
                        public void onExistsChecked(boolean existed) {
                            if (existed) {
                                onUploadStateChanged(uploadTask, UploadState.SUCCESS);
                            } else {
                                onUploadFailed(uploadTask);
                            }
                        }
                    }, uploadTask);
                }
            }
        });
    }

    /**
     * 视频上传
     */
    void startVideoUpload(final VideoUploaderTask uploadTask) {
        int taskid = videoUploader.uploadVideo(uploadTask, new VideoUploader.VideoUploadListener() {
            @Override
            public void onUploadFinished(VideoUploaderTask taskInfo) {
                onUploadFailed(taskInfo);
            }

            @Override
            public void onProgressChanged2(VideoUploaderTask taskInfo, long bytesSent, long bytesTotal, int percent) {
                onUploadProgress(taskInfo, bytesSent, bytesTotal, percent);
            }

            @Override
            public void onStateChanged2(TransferUtilityWrap transferUtility, VideoUploaderTask taskInfo, String filepath, UploadState state) {
                // Non-success states are forwarded as they are. On success the path's id leaves
                // the map because the video transfer is over, and the thumbnail stage starts, so
                // listeners see SUCCESS only after the report.
                if (state != UploadState.SUCCESS) {
                    onUploadStateChanged(taskInfo, state);
                } else {
                    getTaskIdsByPath().remove(filepath);
                    startImageUpload(taskInfo);
                }
            }
        });
        uploadTask.taskid = taskid;
        // -1 means uploadVideo started no transfer: the task keeps taskid -1, nothing is stored in
        // the map, and listeners are told of the failure at once.
        if (taskid != -1) {
            getTaskIdsByPath().put(uploadTask.uploadFilePath, taskid);
        } else {
            onUploadFailed(uploadTask);
        }
    }

    /**
     * 重启上传
     */
    protected void resumeUpload(VideoUploaderTask uploadTask) {
        if (uploadTask != null) {
            // A finished video needs only the thumbnail stage: an existing thumbnail reports
            // SUCCESS straight away without a new report call, otherwise the thumbnail upload
            // starts. A null task is ignored.
            if (videoUploader.isUploadDone(uploadTask)) {
                if (imageUploader == null) {
                    imageUploader = new ImageUploader(transferUtility);
                }
                if (imageUploader.hasThumbnail(uploadTask)) {
                    onUploadStateChanged(uploadTask, UploadState.SUCCESS);
                } else {
                    startImageUpload(uploadTask);
                }
            } else {
                videoUploader.resume(uploadTask);
            }
        }
    }

    /**
     * Receives the report result; true means the uploaded video is known to exist and the task
     * counts as a success.
     */
    public interface ExistsCheckListener {
        void onExistsChecked(boolean existed);
    }
}

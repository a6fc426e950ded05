/*
 * Runs a video upload in stages over the shared transfer utility: the video file first, then its
 * cover image, then a report of the upload to the server through PBProxyManager. While the video
 * transfers, its transfer ID is kept in the path-to-ID map, and the entry is removed once the
 * video succeeds. The final SUCCESS state reaches listeners only after the server report finishes.
 * Progress and errors of the video stage go straight to the notify methods.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.qqgamemi.srp.http.upload.ContentUploader;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;

/**
 * 视频上传管理类
 */
public abstract class MediaUploaderProvider extends NotifyUploaderProvider {
    /**
     * Replaced by a new ImageUploader on each cover upload.
     */
    ImageUploader imageUploader;
    VideoUploader videoUploader = new VideoUploader(transferUtilityWrap);

    MediaUploaderProvider(){

    }
    private void uploadImage(final VideoUploaderTask uploadTask){
        imageUploader =  new ImageUploader(transferUtilityWrap);
        // Only the cover's SUCCESS state and its errors lead anywhere; its progress and other
        // states are dropped.
        imageUploader.upload(uploadTask, new ImageUploader.ImageUploaderListener() {

			@Override
			public void onStateChanged(VideoUploaderTask videoUploaderTask, String filePath, UploadState state) {
                if (state == UploadState.SUCCESS){
                    // The report is built after the cover URL has been stored on the task, so
                    // toUploadTask copies that URL into it.
                    PBProxyManager.getInstance().reportUploadVideoRequest(new ContentUploader.ContentUploadListener() {
                        @Override
                        public void onContentUploadFinish(boolean result) {

                        }

                        @Override
                        public void onUploadFinish(boolean result) {
                            notifyOnStateChangedListeners(uploadTask, UploadState.SUCCESS);
                        }
                    }, toUploadTask(uploadTask));
                }
			}

			@Override
			public void onProgressChanged(String filePath, long current,
					long total, int percentage) {
			}

			@Override
			public void onError(final VideoUploaderTask videoUploaderTask, String filePath) {
                // A cover error still sends the report, and listeners then get SUCCESS for the
                // video task.
                PBProxyManager.getInstance().reportUploadVideoRequest(new ContentUploader.ContentUploadListener() {
                    @Override
                    public void onContentUploadFinish(boolean result) {

                    }

                    @Override
                    public void onUploadFinish(boolean result) {
                        notifyOnStateChangedListeners(uploadTask, UploadState.SUCCESS);
                    }
                }, toUploadTask(uploadTask));
			}
        });
    }

    /**
     * Expects transferUtilityWrap to hold current credentials. It starts the transfer and records
     * its ID under the file path, or reports an error at once when the uploader returns -1.
     */
    void uploadVideo(final VideoUploaderTask videoUploaderTask){
        int id = videoUploader.upload(videoUploaderTask, new VideoUploader.VideoUploaderInnerListener() {

            @Override
            public void onStateChanged(TransferUtilityWrap transferUtilityWrap, VideoUploaderTask videoUploaderTask, String filePath, UploadState state) {
                // States other than SUCCESS go out directly; SUCCESS is held back until the cover
                // and report stages finish.
                if (state != UploadState.SUCCESS){
                    notifyOnStateChangedListeners(videoUploaderTask, state);
                }
                else{
                    // 如果视频已上传成功，就在map中移除上传ID和文件路径的映射
                    getTransferObserverIDMap().remove(filePath);
                    uploadImage(videoUploaderTask);
                }
            }

            @Override
            public void onProgressChanged(VideoUploaderTask videoUploaderTask, long current, long total, int percentage) {
                notifyOnProgressChangedListeners(videoUploaderTask, current, total, percentage);
            }

            @Override
            public void onError(VideoUploaderTask videoUploaderTask) {
                notifyOnErrorListeners(videoUploaderTask);
            }
        });

        // taskid is set even when it is -1.
        videoUploaderTask.taskid = id;
        if (id != -1){
            getTransferObserverIDMap().put(videoUploaderTask.uploadFilePath, id);
        }
        else{
    		notifyOnErrorListeners(videoUploaderTask);
        }
    }

    /** The report takes the upload line's task: the fields it reads, copied over. */
    private static VideoUploadTask toUploadTask(VideoUploaderTask task) {
        VideoUploadTask uploadTask = new VideoUploadTask();
        uploadTask.uploadFilePath = task.uploadFilePath;
        uploadTask.fileSize = task.fileSize;
        uploadTask.videoId = task.videoId;
        uploadTask.videoDescription = task.videoDescription;
        uploadTask.thumnailUrl = task.thumnailUrl;
        return uploadTask;
    }
}

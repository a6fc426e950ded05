/*
 * Video-specific AWS uploader that supplies the object key and content type for video files. It
 * wraps the caller's listener so that each upload event is enriched and persisted. On success the
 * object URL is resolved and written into the task before the caller is notified. Every state or
 * progress change saves the task through UploaderDBManager, whether or not a caller listener was
 * given, while errors are only forwarded.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.util.Log;

import com.tencent.component.utils.FileUtil;

import java.io.File;

public class VideoUploader extends AWSUploader<VideoUploaderTask> {
    private String TAG = "VideoUploader";
    
    private String videoFilePath;
    /**
     * Kept here as well as passed to the superclass so that state callbacks can hand it to the
     * inner listener.
     */
    private TransferUtilityWrap transferUtilityWrap;
    
    public VideoUploader(TransferUtilityWrap transferUtilityWrap) {
    	super(transferUtilityWrap);
    	this.transferUtilityWrap = transferUtilityWrap;
    }
    
    
    /**
     * 开始上传视频
     * 
     * @param videoUploaderTask	上传任务，uploadFilePath指向视频文件
     * @param videoUploaderListener	上传监听
     * @return	记录id
     */
    public int upload(final VideoUploaderTask videoUploaderTask, final VideoUploaderInnerListener videoUploaderListener) {
    	// The task's path is remembered in videoFilePath and also passed as the file to upload;
    	// the superclass result is returned as the record id.
    	videoFilePath = videoUploaderTask.uploadFilePath;
        return super.upload(videoUploaderTask, videoFilePath, new UploaderListener<VideoUploaderTask>() {
            @Override
            public void onStateChanged(VideoUploaderTask videoUploaderTask, String videoPath, UploadState state) {
                Log.i(TAG, "onStateChanged [" + state + "]:" + state+",videoPath:"+videoPath);
                if (videoUploaderListener != null) {
                	// The URL is set before notifying and before the save below, so both the
                	// listener and the stored row see it.
                	if (state == UploadState.SUCCESS) {
                		String videoUrl = getAWSUploadFileUrl(videoPath);
                		videoUploaderTask.videoUrl = videoUrl;
                		Log.i(TAG, "videoUrl:"+videoUrl);
                	}
                    videoUploaderListener.onStateChanged(transferUtilityWrap, videoUploaderTask, videoPath, state);
                }
                /** 数据库存储上传任务 **/
        		UploaderDBManager.getInstance().saveOrUpdateVideoUploaderTaskToNative(videoUploaderTask);
            }

            @Override
            public void onProgressChanged(VideoUploaderTask videoUploaderTask, String videoPath, long bytesCurrent, long bytesTotal, int progress) {
                if (videoUploaderListener != null) {
                	videoUploaderListener.onProgressChanged(videoUploaderTask, bytesCurrent, bytesTotal, progress);
                }
                /** 数据库存储上传任务 **/
        		UploaderDBManager.getInstance().saveOrUpdateVideoUploaderTaskToNative(videoUploaderTask);
            }

            @Override
            public void onError(VideoUploaderTask videoUploaderTask, String videoPath) {
                if (videoUploaderListener != null) {
                	videoUploaderListener.onError(videoUploaderTask);
                }
            }
        });
    }

    /**
     * Builds the object key from the bare file name under a video/ prefix, e.g.
     * "/sdcard/rec/a.mp4" becomes "video/a.mp4". Returns null when the path is not a legal file.
     */
    @Override
    protected String getUploadKey(String videoPath) {
        if (FileUtil.isLegalFile(videoPath)) {
	    	File file = new File(videoPath);
	    	return String.format("video/%s", file.getName());
        } else {
        	return null;
        }
    }

    @Override
    protected String getMetaContentType() {
        return "video/mp4";
    }

    /**
     * Callback contract between this uploader and its owner. Unlike UploaderListener, it also
     * passes the transfer wrapper on state changes and drops the path from progress and error
     * events.
     */
    protected interface VideoUploaderInnerListener {
        void onStateChanged(TransferUtilityWrap mTransferUtilityWrap, VideoUploaderTask videoUploaderTask, String videoPath, UploadState state);
        void onProgressChanged(VideoUploaderTask videoUploaderTask, long bytesCurrent, long bytesTotal, int progress);
        void onError(VideoUploaderTask videoUploaderTask);
    }
}

/*
 * Uploads a video's cover image. It asks VideoThumbUtil for a thumbnail path of the video and, on
 * a main-looper Handler message, uploads that image through the inherited AWSUploader upload. When
 * the image upload succeeds, the resulting AWS URL is stored on the video task as thumnailUrl and
 * the task is saved. State, progress and errors are passed on to an ImageUploaderListener, with
 * the video task attached where the listener takes one. Images are stored under an image/ key with
 * PNG content type.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.component.utils.FileUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;

import java.io.File;

/**
 * 封面上传
 * 1、提取视频封面图片
 * 2、上传封面图片，上传成功后回调监听者
 *
 */
public class ImageUploader extends AWSUploader {

    String TAG = "ImageUploader";
    /**
     * Path of the last thumbnail received; each success message overwrites it.
     */
    private String imageFilePath;

    public ImageUploader(TransferUtilityWrap transferUtilityWrap) {
        super(transferUtilityWrap);
    }

    /**
     * Each callback carries the path of the step that raised it: the thumbnail path for upload
     * events, or the video path when thumbnail extraction fails.
     */
    public interface ImageUploaderListener {
        void onError(VideoUploaderTask videoUploaderTask, String filePath);

        void onProgressChanged(String filePath, long current, long total, int percentage);

        void onStateChanged(VideoUploaderTask videoUploaderTask, String filePath, UploadState state);
    }

    public void upload(final VideoUploaderTask uploadTask, final ImageUploaderListener listener){
        uploadInner(uploadTask, uploadTask.uploadFilePath, listener);
    }

	private void uploadInner(final VideoUploaderTask uploadTask, final String videoFilePath, final ImageUploaderListener listener){
        // The Handler is bound to the main looper, so the message handling and the start of the
        // image upload run on the main thread.
        VideoThumbUtil.getVideoThumbnailPathForUpload(videoFilePath, new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == VideoThumbUtil.WHAT_VIDEOTHUMPATH_SUCCESS){
                    imageFilePath = (String)msg.obj;
                    // The uploader's param is null; the video task reaches the listener calls
                    // through this closure instead.
                    int id = upload(null, imageFilePath, new AWSUploader.UploaderListener() {
                        @Override
                        public void onStateChanged(Object param, String filePath, UploadState state) {
                            // With no listener, a successful upload neither records the URL nor
                            // saves the task.
                            if (listener != null) {
                                if (state == UploadState.SUCCESS){
                                    String imageUrl = getAWSUploadFileUrl(filePath);
                                    uploadTask.thumnailUrl = imageUrl;
                                    Log.i(TAG, "thumnailUrl:" + imageUrl);
                                    UploaderDBManager.getInstance().saveOrUpdateVideoUploaderTaskToNative(uploadTask);
                                }
                                listener.onStateChanged(uploadTask, filePath, state);
                            }
                        }

                        @Override
                        public void onProgressChanged(Object param, String filePath, long current, long total, int percentage) {
                            if (listener != null) {
                                listener.onProgressChanged(filePath, current, total, percentage);
                            }
                        }

                        @Override
                        public void onError(Object param, String filePath) {
                            if (listener != null) {
                                listener.onError(uploadTask, filePath);
                            }
                        }
                    });
                    // An image that cannot be sent (e.g. an empty thumbnail) ends the step as an error.
                    if (id == -1 && listener != null) {
                        listener.onError(uploadTask, imageFilePath);
                    }
                }else{
                    // Any other message counts as an extraction failure; its obj, if present, is
                    // only logged.
                    String errorMsg = msg.obj == null ? "erro is unknown" : msg.obj.toString();
                    Log.e(TAG, errorMsg);
                    if (listener != null) {
                        listener.onError(uploadTask, videoFilePath);
                    }
                }
            }
        });
	}

    /**
     * @return 返回aws中上传的封面图片key
     */
    @Override
    protected String getUploadKey(String filePath) {
        // The key is image/ plus the file name, e.g. /sdcard/a/cover.png becomes image/cover.png;
        // a path that fails isLegalFile yields null.
        return FileUtil.isLegalFile(filePath) ? String.format("image/%s", new File(filePath).getName()) : null;
    }

    /**
     * 返回上传文件meta信息
     */
    @Override
    protected String getMetaContentType() {
        return "image/png";
    }
}

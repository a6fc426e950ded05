/*
 * Asks the server, through PBProxyManager, for an AWS identity ID and authorization token for one
 * video upload task, and passes the filled task to a callback. Before the request it merges the
 * task with any copy stored under the same file name and sets the file size. It gives the task a
 * video ID if it has none and stores it. It then computes the file's MD5 and SHA-1, which are sent
 * with the request.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.util.Log;

import com.tencent.component.net.http.upload.UploadUtil;
import com.tencent.component.utils.FileUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.http.upload.ApplyUpload;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;

import java.io.File;

/**
 * 向服务器申请AWS上传认证，包括标识符和授权Token
 */
public class ApplyUploader {
    private String TAG = "ApplyUploader";

    interface AuthenticationCallback{
        void success(VideoUploaderTask videoUploaderTask);
        void fail(VideoUploaderTask videoUploaderTask);
    }

    /**
     * Synchronized per instance; the caller gets the result only through authenticationCallback,
     * which is called from inside the server's reply callback.
     */
    public synchronized void requestAuthorData(final VideoUploaderTask userLogTask, final AuthenticationCallback authenticationCallback) {

        if (userLogTask == null) {
            return;
        }
    	String filePath = userLogTask.uploadFilePath;
        if (!FileUtil.isLegalFile(filePath) && authenticationCallback != null) {
            authenticationCallback.fail(userLogTask);
            return;
        }

        // A stored task for this file name is used in place of the caller's task, so its video ID
        // and other saved fields are kept; only the description comes from the caller.
        VideoUploaderTask nativeTask = UploaderDBManager.getInstance().getNativeVideoUploaderTask(filePath);
        VideoUploaderTask tmpTask = userLogTask;
        if (nativeTask != null){
            tmpTask = nativeTask;
            tmpTask.videoDescription = userLogTask.videoDescription;
        }
        File file = new File(filePath);
        tmpTask.fileSize = file.length();

        // The video ID is the bus ID, an underscore and a UUID; it is saved so a later request for
        // the same file finds and reuses it.
        if (tmpTask.videoId == null) {
            tmpTask.videoId = QMiCommon.GameInfo.getVideoBusId() + "_" + VideoUploadTask.getUUID();
            UploaderDBManager.getInstance().saveOrUpdateVideoUploaderTaskToNative(tmpTask);
        }

        final String videoFileMd5 = UploadUtil.getMd5(file);
        String videoFileSha1 = UploadUtil.fileToSHA1(filePath);
        final VideoUploaderTask task = tmpTask;
    	PBProxyManager.getInstance().applyUploadVideoRequest(new ApplyUpload.ApplyUploadCallback() {

			@Override
			public void onApplyFinish(ApplyUpload.ApplyUploadResult result) {
				// Only retCode 0 counts as success; the identity and key are written onto the task
				// that was sent, which may be the stored copy rather than userLogTask.
				if (result != null && result.retCode == 0){
					task.awsIdentityID = result.identityId;
					task.awsAuthorToken = result.checkkey;
					if (authenticationCallback != null){
						authenticationCallback.success(task);
					}
				}
				else{
					if (authenticationCallback != null) {
		                authenticationCallback.fail(task);
		            }
					Log.e(TAG, "getIdentityId requestAuthorData is fail!");
				}
			}

    	}, filePath, tmpTask.videoId, tmpTask.fileSize, videoFileSha1, videoFileMd5);
    }
}

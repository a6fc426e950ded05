/*
 * Process-wide singleton that starts, pauses, resumes and cancels video uploads by file path,
 * forwarding to the transfer wrapper it inherits. Starting an upload first refreshes the transfer
 * utility and calls uploadVideo only from that callback. pause, resume and cancle turn the path
 * into a transfer observer id and pass it on.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.content.Context;

/**
 * Uploader管理类
 *
 */
public class UploaderManager extends MediaUploaderProvider {
	private static String TAG = "UploaderManager";
	
	private static volatile UploaderManager instance = null;
	public static UploaderManager getInstance() {
		if (instance == null) {
			synchronized (TAG) {
				// The second null check inside the lock stops two racing threads from each
				// creating an instance.
				if (instance == null) {
					instance = new UploaderManager();
				}
			}	
		}
		return instance;
	}
	
	@Override
	public void upload(Context context, VideoUploaderTask uploadTask) {
		refreshTransferUtility(context, uploadTask, new BaseUploaderProvider.TransferUtilityCallback() {
			
			@Override
			public void onTransfer(TransferUtilityWrap mTransferUtilityWrap, VideoUploaderTask videoUploaderTask) {
				uploadVideo(videoUploaderTask);
			}
			
		});
	}

	@Override
	public void pause(String videoPath) {
		if (videoPath == null) {
			return;
		} else {
			int id = getTransferObserverIDByPath(videoPath);
			transferUtilityWrap.pause(id);
		}
	}

	@Override
	public void resume(Context context, String videoPath) {
		if (videoPath == null) {
			return;
		} else {
			// With no live transfer utility there is no observer to resume, so the stored task is
			// reloaded and uploaded again from the start.
			if (transferUtilityWrap.getTransferUtility() == null) {
				VideoUploaderTask uploadTask = UploaderDBManager.getInstance().getNativeVideoUploaderTask(videoPath);
				upload(context, uploadTask);
			} else {
				int id = getTransferObserverIDByPath(videoPath);
				transferUtilityWrap.resume(id);
			}
		}
	}

	@Override
	public void cancle(String videoPath) {
		if (videoPath == null) {
			return;
		} else {
			int id = getTransferObserverIDByPath(videoPath);
			transferUtilityWrap.cancle(id);
		}
	}
}

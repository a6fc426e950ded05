/*
 * Receives upload callbacks: per-task progress, state and error events carry their
 * VideoUploaderTask, whereas onProgressMultiChanged reports only sizes and a percentage.
 */
package com.tencent.qqgamemi.srp.aws.upload;

public interface VideoUploaderListener {
	void onProgressChanged(VideoUploaderTask videoUploaderTask, long bytesCurrent,
			long bytesTotal, int percentage);
	void onProgressMultiChanged(long currentFileSize, long totalFileSize, int percentage);
	void onStateChanged(VideoUploaderTask videoUploaderTask, UploadState state);
	void onError(VideoUploaderTask videoUploaderTask);
}

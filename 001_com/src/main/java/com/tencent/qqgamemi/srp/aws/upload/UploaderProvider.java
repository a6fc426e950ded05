/*
 * Contract for upload services: upload takes a whole VideoUploaderTask, while resume, pause and
 * cancle address an upload by file path alone.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.content.Context;

public interface UploaderProvider {
	public void upload(final Context context, final VideoUploaderTask videoUploaderTask);
	public void resume(final Context context, final String uploadFilePath);
	public void cancle(String uploadFilePath);
	public void pause(String uploadFilePath);
}

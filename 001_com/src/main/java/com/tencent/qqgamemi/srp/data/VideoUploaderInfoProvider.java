/*
 * Reads and writes UploaderTaskInfo rows through an entity manager, using the file name as the key
 * that identifies each task.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.qqgamemi.srp.aws.upload.UploaderTaskInfo;

public class VideoUploaderInfoProvider {
	private static String LOG_TAG = "VideoUploaderTask";
	private final EntityManager<UploaderTaskInfo> mEntityManager;

	public VideoUploaderInfoProvider(Context context) {
		QMiEntityManagerFactory emFactory = QMiEntityManagerFactory
				.getInstance(context);
		mEntityManager = emFactory.getEntityManager(UploaderTaskInfo.class,
				"", null);
	}

	public void updateAndSave(UploaderTaskInfo uploaderTaskInfo) {
		// Upsert by file name: reusing the id of an existing row makes saveOrUpdate overwrite that
		// row instead of adding a duplicate.
		UploaderTaskInfo old = mEntityManager.findFirst(Selector.create().where(UploaderTaskInfo.FILENAME, "=", uploaderTaskInfo.fileName));
		if (old != null) {
			uploaderTaskInfo.id = old.id;
		}
		mEntityManager.saveOrUpdate(uploaderTaskInfo);
	}
	
	public UploaderTaskInfo getTaskByPath(String fileName) {
		// Matches on the fileName column, so callers pass a bare file name rather than a full
		// path; the first match is returned.
		UploaderTaskInfo qMiVideoTaskInfo = mEntityManager.findFirst(Selector.create().where(UploaderTaskInfo.FILENAME, "=", fileName));
		return qMiVideoTaskInfo;
	}
}

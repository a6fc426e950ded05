/*
 * Saves UploaderTaskInfo rows matched by their fileName column and finds a task by that name,
 * using an EntityManager from QMiEntityManagerFactory.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.qqgamemi.srp.aws.upload.UploaderTaskInfo;

public class VideoUploaderInfoProvider {

	private static String LOG_TAG = "VideoUploaderTask";

	private final EntityManager<UploaderTaskInfo> mEntityManager;

	public VideoUploaderInfoProvider(Context context) {
		mEntityManager = QMiEntityManagerFactory.getInstance(context)
				.getEntityManager(UploaderTaskInfo.class, "", null);
	}

	public void updateAndSave(UploaderTaskInfo uploaderTaskInfo) {
		// Reads the stored row for the same fileName first, so the new record takes over its id
		// before it is passed to saveOrUpdate.
		UploaderTaskInfo uploaderTaskInfoDB = mEntityManager
				.findFirst(Selector.create().where("fileName", "=",
						uploaderTaskInfo.fileName));
		if (uploaderTaskInfoDB != null) {
			uploaderTaskInfo.id = uploaderTaskInfoDB.id;
		}

		mEntityManager.saveOrUpdate(uploaderTaskInfo);
	}

	public UploaderTaskInfo getTaskByPath(String fileName) {
		// Returns the first row whose fileName equals the argument, or null when none matches.
		return mEntityManager
				.findFirst(Selector.create().where("fileName", "=", fileName));
	}
}

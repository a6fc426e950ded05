/*
 * Stores VideoInfo rows and finds or deletes them either by videoId or by local file path (the
 * localSourceUrl column), using an EntityManager from QMiEntityManagerFactory. A null or empty key
 * makes a lookup return null and a delete do nothing.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;

public class VideoInfoProvider {

	private static String LOG_TAG = "VideoInfoProvider";

	private final EntityManager<VideoInfo> mEntityManager;

	public VideoInfoProvider(Context context) {
		mEntityManager = QMiEntityManagerFactory.getInstance(context)
				.getEntityManager(VideoInfo.class, "", null);
	}

	/**
	 * DataModel calls this only with a non-null VideoInfo.
	 */
	public void updateAndSave(VideoInfo videoInfo) {
		mEntityManager.saveOrUpdate(videoInfo);
	}

	public VideoInfo getVideoInfoByVid(String vid) {
		if (TextUtils.isEmpty(vid)) {
			return null;
		}
		// Returns the first row whose videoId equals vid.
		return mEntityManager.findFirst(Selector.create()
				.where(VideoInfo.VIDEOID, "=", vid));
	}

	public VideoInfo getVideoInfoByFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		return mEntityManager.findFirst(Selector.create()
				.where(VideoInfo.LOCALSOURCEURL, "=", filePath));
	}

	public void deleteVideoInfoByVid(String vid) {
		if (TextUtils.isEmpty(vid)) {
			return;
		}
		// Deletes every row with this videoId, not just the first one that getVideoInfoByVid would
		// return.
		mEntityManager.delete(WhereBuilder.create(VideoInfo.VIDEOID, "=", vid));
	}

	public void deleteVideoInfoByFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		mEntityManager.delete(WhereBuilder.create(VideoInfo.LOCALSOURCEURL, "=", filePath));
	}

	public void deleteAll() {
		mEntityManager.deleteAll();
	}
}

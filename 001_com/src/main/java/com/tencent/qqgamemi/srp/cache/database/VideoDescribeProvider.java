/*
 * Keeps one row per file name, holding a description, extra info and a thumbnail URL, through an
 * EntityManager from QMiEntityManagerFactory. Both save methods first look up the row by the
 * fileName column, then either modify it or create a new one. That way, description writes and
 * thumbnail writes land on the same row. Each find method returns one field of that row, or null
 * when the row is missing.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.component.utils.log.LogUtil;

public class VideoDescribeProvider {

	private static final String TAG = "VideoDescribeProvider";

	private final EntityManager<VideoDescribeInfo> mEntityManager;

	public VideoDescribeProvider(Context context) {
		mEntityManager = QMiEntityManagerFactory.getInstance(context)
				.getEntityManager(VideoDescribeInfo.class, "", null);
	}

	public void updateAndSave(String fileName, String describe,
			String extraInfo) {
		// Null values become a single space, so the emptiness check below only rejects explicit
		// empty strings. For example, (null, "") stores " " and "", while ("", "") writes nothing.
		if (describe == null) {
			describe = " ";
		}

		if (extraInfo == null) {
			extraInfo = " ";
		}

		if (TextUtils.isEmpty(describe) && TextUtils.isEmpty(extraInfo)) {
			return;
		}

		// Reusing the found row keeps its THUMBNAILURL; only the description and extra info are
		// overwritten.
		VideoDescribeInfo info = getVideoDescribeInfoByFileName(fileName);
		if (info != null) {
			info.DESCRIBE = describe;
			info.EXTRAINFO = extraInfo;
		} else {
			info = new VideoDescribeInfo();
			info.FINE_NAME = fileName;
			info.DESCRIBE = describe;
			info.EXTRAINFO = extraInfo;
		}

		if (mEntityManager != null) {
			mEntityManager.saveOrUpdate(info);
		}
	}

	public void updateAndSaveThumUrl(String fileName, String thumbnailUrl) {
		// A null URL is ignored, but an empty URL is saved.
		if (thumbnailUrl == null) {
			return;
		}
		VideoDescribeInfo info = getVideoDescribeInfoByFileName(fileName);
		if (info == null) {
			info = new VideoDescribeInfo();
			info.FINE_NAME = fileName;
		}
		info.THUMBNAILURL = thumbnailUrl;
		if (mEntityManager != null) {
			mEntityManager.saveOrUpdate(info);
		}
	}

	/**
	 * Matches on the column named fileName and returns the first hit. Returns null when nothing
	 * matches or when there is no manager.
	 */
	public VideoDescribeInfo getVideoDescribeInfoByFileName(String fileName) {
		if (mEntityManager == null) {
			LogUtil.d(TAG, "mEntityManager= null");
			return null;
		}
		return mEntityManager
				.findFirst(Selector.create().where("fileName", "=", fileName));
	}

	public String findVideoDescribeInfoByFileName(String fileName) {
		VideoDescribeInfo info = getVideoDescribeInfoByFileName(fileName);
		if (info != null) {
			return info.DESCRIBE;
		}
		return null;
	}

	public String findVideoExtraInfoByFileName(String fileName) {
		VideoDescribeInfo info = getVideoDescribeInfoByFileName(fileName);
		if (info != null) {
			return info.EXTRAINFO;
		}
		return null;
	}

	public String findVideoThumbnailByFileName(String fileName) {
		VideoDescribeInfo info = getVideoDescribeInfoByFileName(fileName);
		if (info != null) {
			return info.THUMBNAILURL;
		}
		return null;
	}

	/**
	 * Removes every row whose fileName column equals the argument.
	 */
	public void deleteDescribeByFileName(String fileName) {
		LogUtil.i(TAG, "decribe=" + fileName);
		if (mEntityManager != null) {
			mEntityManager.delete(WhereBuilder.create("fileName", "=", fileName));
		}
	}
}

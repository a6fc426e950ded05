/*
 * Records MD5 strings of videos as VideoEncryptionInfo rows. It can report whether a given MD5 was
 * recorded, or remove it. Lookups load every row and compare in memory, and both checking and
 * deleting go through findVideoEncryptionInfoByMD5.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.utils.log.LogUtil;

import java.util.List;

public class VideoEncryptionProvider {

	private static final String TAG = "VideoEncryptionProvider";

	private final EntityManager<VideoEncryptionInfo> mEntityManager;

	public VideoEncryptionProvider(Context context) {
		mEntityManager = QMiEntityManagerFactory.getInstance(context)
				.getEntityManager(VideoEncryptionInfo.class, "", null);
	}

	/**
	 * Always builds a fresh object holding only the MD5, without first looking for an existing
	 * row.
	 */
	public void update(String Md5) {
		VideoEncryptionInfo videoEncryptionInfo = new VideoEncryptionInfo();
		videoEncryptionInfo.MD5 = Md5;

		if (mEntityManager != null) {
			mEntityManager.saveOrUpdate(videoEncryptionInfo);
		}
	}

	public VideoEncryptionInfo findVideoEncryptionInfoByMD5(String Md5) {
		VideoEncryptionInfo videoEncryptionInfo = null;
		if (mEntityManager == null) {
			LogUtil.d(TAG, "mEntityManager= null");
			return null;
		}
		// Scans all rows in order; the first row whose non-empty MD5 equals the argument is
		// returned. A null or empty argument therefore never matches and yields null.
		List<VideoEncryptionInfo> list = mEntityManager.findAll();
		if (list != null && list.size() > 0) {
			for (VideoEncryptionInfo info : list) {
				if (info != null && !TextUtils.isEmpty(info.MD5)
						&& info.MD5.equals(Md5)) {
					videoEncryptionInfo = info;
					return videoEncryptionInfo;
				}
			}
		}
		return videoEncryptionInfo;
	}

	public boolean checkVideoByMD5(String Md5) {
		VideoEncryptionInfo info = findVideoEncryptionInfoByMD5(Md5);
		if (info == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Deletes only the first matching row.
	 */
	public void deleteMD5(String md5) {
		VideoEncryptionInfo videoEncryptionInfo = findVideoEncryptionInfoByMD5(md5);
		if (videoEncryptionInfo != null) {
			if (mEntityManager != null) {
				mEntityManager.delete(videoEncryptionInfo);
			}
		}
	}
}

/*
 * Persists ReportData rows through an EntityManager from QMiEntityManagerFactory. Callers can
 * insert one row, read all rows back, or delete them all. Each method skips the database when no
 * manager was obtained.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.qqgamemi.report.ReportData;

import java.util.List;

public class ReportDataProvider {

	private static final String TAG = "VideoEncryptionProvider";

	private final EntityManager<ReportData> mEntityManager;

	public ReportDataProvider(Context context) {
		mEntityManager = QMiEntityManagerFactory.getInstance(context)
				.getEntityManager(ReportData.class, "", null);
	}

	public void insertReportData(String videoId, String action,
			String sub_action, List<String> params) {
		// A row needs at least one of action or sub_action. When both are null or empty, nothing
		// is written.
		if (TextUtils.isEmpty(action) && TextUtils.isEmpty(sub_action))
			return;
		ReportData data = new ReportData();
		data.videoId = videoId;
		data.action = action;
		data.sub_action = sub_action;
		// A null or empty list leaves params at the new object's default instead of storing an
		// empty list.
		if (params != null && params.size() > 0) {
			data.params = params;
		}

		if (mEntityManager != null) {
			mEntityManager.saveOrUpdate(data);
		}
	}

	public List<ReportData> findReportDatas() {
		if (mEntityManager != null) {
			return mEntityManager.findAll();
		} else {
			// Returns null, not an empty list, to signal that there is no manager.
			return null;
		}
	}

	public void deleteReportDatas() {
		if (mEntityManager == null)
			return;
		mEntityManager.deleteAll();
	}
}

/*
 * Stores report records as ReportData entities in the per-plugin database, because openId is null,
 * under an empty table name. The entity manager is fetched once at construction. If it is null,
 * saves are skipped, getReports returns null and clearReports does nothing.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.DatabaseCallbacks;
import com.tencent.qqgamemi.report.ReportData;

import java.util.List;

public class ReportCache {
	private final DatabaseCallbacks<ReportData> entityManager;

    public ReportCache(Context context) {
        entityManager = EntityManagerFactory.getInstance(context).getEntityManager(ReportData.class, "", null);
    }

    public void addReport(String video_id, String action, String sub_action, List<String> params) {
    	// A record is kept when either action or sub_action is non-empty. For example, action ""
    	// with sub_action "play" is saved.
    	if ((!TextUtils.isEmpty(action)) || !TextUtils.isEmpty(sub_action))
    	{
    		ReportData rc = new ReportData();
    		rc.videoId = video_id;
    		rc.action = action;
    		rc.sub_action = sub_action;
    		// A null or empty params list leaves the field at its default.
    		if (params != null && params.size()>0) {
    		    rc.params = params;
    		}
    		if (entityManager != null) {
        		entityManager.save(rc);
        	}
    	}
    	return;
    }
    
    public List<ReportData> getReports() {
    	return entityManager != null ? entityManager.findAll() : null;
    }
    
    public void clearReports() {
    	if (entityManager != null) {
    		entityManager.deleteAll();
    	}
    }
    
}

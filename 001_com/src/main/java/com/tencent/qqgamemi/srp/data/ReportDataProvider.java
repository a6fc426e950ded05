/*
 * Stores report entries in the ReportData table of the per-account database, then reads or clears
 * them all at once. The entity manager may be null, and each method then does nothing or returns
 * null.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.qqgamemi.report.ReportData;

import java.util.List;

public class ReportDataProvider {
	private static final String TAG = "VideoEncryptionProvider";
    private final EntityManager<ReportData> mEntityManager;
    public ReportDataProvider(Context context) {
    	mEntityManager = QMiEntityManagerFactory.getInstance(context).getEntityManager(ReportData.class,"",null);
    }

    public void insertReportData(String videoId,String action,String sub_action,List<String> params) {
        // An entry is skipped only when both action fields are empty; either one alone is enough
        // to save it.
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(sub_action)) {
            return;
        }
        ReportData reportData = new ReportData();
        reportData.videoId = videoId;
        reportData.action = action ;
        reportData.sub_action = sub_action;
        // An empty list is not copied, so the entity keeps its own default params.
        if(params != null && params.size() >0){
        	reportData.params = params;
        }
        if(mEntityManager != null)
        	mEntityManager.saveOrUpdate(reportData);
    }

    public List<ReportData> findReportDatas(){
    	if(mEntityManager != null)
        	return mEntityManager.findAll();
        // A null return here means no entity manager, not an empty table.
        return null;
    }
    public void deleteReportDatas(){
    	if(mEntityManager != null){
    		mEntityManager.deleteAll();
    	}
    }
}

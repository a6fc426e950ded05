/*
 * Stores upload VideoInfo records and finds or deletes them by the "videoId" or "localSourceUrl"
 * column. An empty key returns null or does nothing, without touching the database. Every method
 * uses mEntityManager directly.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.qqgamemi.srp.model.VideoInfo;

public class VideoInfoProvider {
	private static String LOG_TAG = VideoInfoProvider.class.getSimpleName();
    private final EntityManager<VideoInfo> mEntityManager;
    public VideoInfoProvider(Context context) {
    	mEntityManager = QMiEntityManagerFactory.getInstance(context).getEntityManager(VideoInfo.class,"",null);
    }

    /**
     * Inserts the record, or updates the stored one that matches its key.
     */
    public void updateAndSave(VideoInfo videoInfo){
        mEntityManager.saveOrUpdate(videoInfo);
    }

    /**
     * When several rows share an id, findFirst returns only the first.
     */
    public VideoInfo getVideoInfoByVid(String vid){
    	if(TextUtils.isEmpty(vid)){
    		return null;
    	}
		VideoInfo vdi = mEntityManager.findFirst(Selector.create().where("videoId", "=", vid));
    	return vdi;
    }

    public VideoInfo getVideoInfoByFilePath(String filePath){
    	if(TextUtils.isEmpty(filePath)){
    		return null;
    	}
		VideoInfo vdi = mEntityManager.findFirst(Selector.create().where("localSourceUrl", "=", filePath));
    	return vdi;
    }
    
    /**
     * Deletes every row with this id, not just the first.
     */
    public void deleteVideoInfoByVid(String vid) {
    	if(!TextUtils.isEmpty(vid)){
    		mEntityManager.delete(WhereBuilder.create("videoId", "=", vid));
    	}
    }
    
    public void deleteVideoInfoByFilePath(String filePath) {
    	if(!TextUtils.isEmpty(filePath)){
    		mEntityManager.delete(WhereBuilder.create("localSourceUrl", "=", filePath));
    	}
    }

    /**
     * Removes all upload records in the table.
     */
    public void deleteAll() {
        mEntityManager.deleteAll();
    }
}

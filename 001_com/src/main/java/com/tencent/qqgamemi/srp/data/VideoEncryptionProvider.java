/*
 * Keeps a set of video MD5 digests in the per-account database. Lookup loads every row and
 * compares the strings one by one, so its cost grows with the number of marked videos. Check and
 * delete both go through that lookup.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.model.VideoEncryptionInfo;

import java.util.ArrayList;

public class VideoEncryptionProvider {
	private static final String TAG = "VideoEncryptionProvider";
    private final EntityManager<VideoEncryptionInfo> mEntityManager;
    public VideoEncryptionProvider(Context context) {
    	mEntityManager = QMiEntityManagerFactory.getInstance(context).getEntityManager(VideoEncryptionInfo.class,"",null);
    }

    /**
     * Each call builds a new entity, and whether a repeated digest makes a duplicate row depends
     * on how saveOrUpdate keys this entity.
     */
    public void update(String MD5) {
        VideoEncryptionInfo vei = new VideoEncryptionInfo();
        vei.MD5 = MD5;
        if(mEntityManager != null)
        	mEntityManager.saveOrUpdate(vei);
    }

    public VideoEncryptionInfo findVideoEncryptionInfoByMD5(String MD5){
    	if(mEntityManager == null){
    		LogUtil.d(TAG, "mEntityManager= null");
    		return null;
    	}
    	VideoEncryptionInfo tempVEI=null;
    	// The cast assumes that findAll returns an ArrayList.
    	ArrayList<VideoEncryptionInfo> vDescripInfos = (ArrayList<VideoEncryptionInfo>) mEntityManager.findAll();
    	if(vDescripInfos!= null && vDescripInfos.size()>0){
    		for (VideoEncryptionInfo vei : vDescripInfos) {
    			if(vei != null){
    				String videoMD5 = vei.MD5;
        			if(!TextUtils.isEmpty(videoMD5)){
        				// The match is an exact, case-sensitive string comparison, and rows with
        				// empty digests are skipped.
        				String decodeStr = videoMD5;
        				if(decodeStr.equals(MD5)){
        					tempVEI=vei;
        					break;
        				}
        			}
				}
			}
    	}
    	return tempVEI;
    }

    public boolean checkVideoByMD5(String MD5){
    	if(findVideoEncryptionInfoByMD5(MD5)!= null){
    		return true;
    	}
    	return false;
    }

    /**
     * Only the first matching row is deleted, so a duplicate digest would still pass
     * checkVideoByMD5.
     */
    public void deleteMD5(String MD5) {
    	VideoEncryptionInfo vei = findVideoEncryptionInfoByMD5(MD5);
		if(vei != null && mEntityManager != null){
			mEntityManager.delete(vei);
		}
    }
}

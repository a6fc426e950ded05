/*
 * Keeps one VideoDescribeInfo row per file name, holding the description, extra info and thumbnail
 * URL, looked up through the "fileName" column. Writes read the existing row, change some fields
 * and save it. Updating the thumbnail therefore keeps the description, and updating the
 * description keeps the thumbnail. Each method checks whether the entity manager is null.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.model.VideoDescribeInfo;

public class VideoDescribeProvider {
	private static final String TAG = "VideoDescribeProvider";
    private final EntityManager<VideoDescribeInfo> mEntityManager;

    public VideoDescribeProvider(Context context) {
    	mEntityManager = QMiEntityManagerFactory.getInstance(context).getEntityManager(VideoDescribeInfo.class,"",null);
    }

    public void updateAndSave(String fileName ,String videoDescribe, String videoExtraInfo){
    	// Null becomes a single space, so the emptiness check below returns only when a caller
    	// passes two empty strings.
    	if (videoDescribe == null)
            videoDescribe = " ";
        if (videoExtraInfo == null)
            videoExtraInfo = " ";
        if (TextUtils.isEmpty(videoDescribe) && TextUtils.isEmpty(videoExtraInfo))
            return;
        // The existing row is updated in place, so its thumbnail URL survives a description
        // update.
        VideoDescribeInfo vdi = getVideoDescribeInfoByFileName(fileName);
        if (vdi != null) {
            vdi.DESCRIBE = videoDescribe;
            vdi.EXTRAINFO = videoExtraInfo;
        }else {
            vdi = new VideoDescribeInfo();
            vdi.FINE_NAME = fileName;
            vdi.DESCRIBE = videoDescribe;
            vdi.EXTRAINFO = videoExtraInfo;
        }
        if(mEntityManager != null)
        	mEntityManager.saveOrUpdate(vdi);
    }

    public void updateAndSaveThumUrl(String fileName,String thumnailUrl){
    	// Only null is ignored; an empty URL is stored and replaces the old one.
    	if (thumnailUrl == null)
    		return;
        VideoDescribeInfo vdi = getVideoDescribeInfoByFileName(fileName);
        if (vdi == null) {
        	vdi = new VideoDescribeInfo();
        	vdi.FINE_NAME = fileName;
        }
        vdi.THUMBNAILURL = thumnailUrl;
        if(mEntityManager != null)
        	mEntityManager.saveOrUpdate(vdi);
    }

    public VideoDescribeInfo getVideoDescribeInfoByFileName(String fileName){
    	if(mEntityManager == null){
    		LogUtil.d(TAG, "mEntityManager= null");
    		return null;
    	}
		// When several rows share a name, only the first match is returned and updated.
		VideoDescribeInfo vdi = mEntityManager.findFirst(Selector.create().where(
				"fileName", "=", fileName));
    	return vdi;
    }

    public String findVideoDescribeInfoByFileName(String fileName){
    	VideoDescribeInfo vdi = getVideoDescribeInfoByFileName(fileName);
    	if(vdi!= null)
    		return vdi.DESCRIBE;
    	return null;
    }

    public String findVideoExtraInfoByFileName(String fileName){
    	VideoDescribeInfo vdi = getVideoDescribeInfoByFileName(fileName);
    	if(vdi!= null)
    		return vdi.EXTRAINFO;
    	return null;
    }
    
    public String findVideoThumbnailByFileName(String fileName){
    	VideoDescribeInfo vdi = getVideoDescribeInfoByFileName(fileName);
    	if(vdi!= null)
    		return vdi.THUMBNAILURL;
    	return null;
    }
    
    /**
     * Deletes every row with this name, including its thumbnail URL.
     */
    public void deleteDescribeByFileName(String fileName) {
    	LogUtil.i(TAG, "decribe=" + fileName);
		if(mEntityManager != null)
			mEntityManager.delete(WhereBuilder.create("fileName", "=", fileName));
    }
}

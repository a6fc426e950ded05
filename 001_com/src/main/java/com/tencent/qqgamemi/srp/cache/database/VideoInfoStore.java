/*
 * Wraps an entity manager for VideoInfo rows, obtained from VideoDatabaseManager, so callers can
 * save a video record and look one up by its local file path.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.condition.Condition;

public class VideoInfoStore {

    private static String tag = "VideoInfoProvider";

    private final EntityManager<VideoInfo> videoInfoDao;

    public VideoInfoStore(Context context){
        VideoDatabaseManager manager = VideoDatabaseManager.getInstance(context);
        videoInfoDao = manager.getEntityManager(VideoInfo.class, "", null);
    }


    public void save(VideoInfo videoInfo) {
        videoInfoDao.save(videoInfo);
    }


    /**
     * Returns null for a null or empty path without querying; otherwise returns the first row
     * whose localSourceUrl equals the path, or whatever findFirst yields when none matches.
     */
    public VideoInfo findByLocalUrl(String localSourceUrl) {
        if (TextUtils.isEmpty(localSourceUrl))
            return null;
        Condition condition = Condition.create();
        return videoInfoDao.findFirst(condition.where("localSourceUrl", "=", localSourceUrl));
    }


}

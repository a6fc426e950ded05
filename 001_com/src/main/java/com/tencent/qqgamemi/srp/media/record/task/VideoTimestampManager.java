/*
 * Keeps the actual timestamps and the clip, battle and story IDs for each video file path, in a
 * synchronized map backed by a database table. The single instance loads every stored row into the
 * map when it is created, if a plugin context exists. After that, reads use only the map, while
 * saves and removals update both the map and the database. If there is no context, the database
 * stays null and the data lives in memory only. Lookups for unknown paths return "-1" for IDs and
 * null for timestamps.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.PluginRuntime;
import com.tencent.qqgamemi.srp.agent.sdk.Timestamp;
import com.tencent.qqgamemi.srp.cache.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTimestampManager {

    /**
     * Stays null when PluginRuntime had no context at construction, so every database call below
     * checks it first.
     */
    private com.tencent.component.db.EntityManager<ActualTimestamp> database = null;
    /**
     * Keyed by video path. Each single call is synchronized, but a containsKey followed by a get
     * is two separate locked steps.
     */
    private Map<String, ActualTimestamp> timestampCache = Collections.synchronizedMap(new HashMap<String, ActualTimestamp>());
    @Table(name = "ActualTimestamp", version = 3)
    public static class ActualTimestamp{

        @Id(strategy = 3)
        private long id;

        /**
         * 视频文件路径
         */
        @Column(name = "video_path")
        public String videoPath;


        /**
         * 剪辑ID
         */
        @Column(name = "clip_id")
        public String clipID;

        /**
         * 对战ID
         */
        @Column(name = "battle_id")
        public String battleID;

        /**
         * 故事编号
         */
        @Column(name = "story_id")
        public String storyID;
        /**
         * 视频真实有效的时间戳
         */
        @Column(name = "actual_time_timestamp_list")
        public ArrayList<Timestamp> actualTimestamp;

        public ActualTimestamp() {
        }

        public ActualTimestamp(String videoPath, String clipID, String battleID, String storyID, Timestamp[] timestamp) {
            this.videoPath = videoPath;
            this.clipID = clipID;
            this.battleID = battleID;
            this.storyID = storyID;
            // Copies the array into a new list, so later writes to the caller's array do not reach
            // the stored row. A null array makes this throw NullPointerException.
            this.actualTimestamp = new ArrayList<Timestamp>(Arrays.asList(timestamp));
        }
    }


    private VideoTimestampManager(){


        final Context avtivity = PluginRuntime.getContext();
        if(avtivity!= null) {
            database = DatabaseHelper.getInstance(avtivity).getEntityManager(ActualTimestamp.class, "", null);

            // If several rows share a video path, the row loaded last wins in the map.
            List<ActualTimestamp> timestampList = database.findAll();
            for (ActualTimestamp timestamp : timestampList) {
                if (timestamp == null) {
                    continue;
                }
                timestampCache.put(timestamp.videoPath, timestamp);
            }
        }
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, and the JVM runs class initialization only once,
         * even across threads.
         */
        private static final VideoTimestampManager instance = new VideoTimestampManager();
    }

    public static VideoTimestampManager getInstance() {
        return VideoTimestampManager.InstanceHolder.instance;
    }

    public void saveActualTimestamp(String videoPath, Timestamp[] actualTimestamp, String clipId, String battleId, String storyId){
        if (TextUtils.isEmpty(videoPath))
            return;

        LogUtil.info("VideoTimestampManager", "saveVideoActualTimestamp videoPath: " + videoPath
                + ", timestamp: " + Arrays.toString(actualTimestamp));
        // Replaces any cached entry for the same path, so the cache keeps only the latest save per
        // video.
        ActualTimestamp timestamp = new ActualTimestamp(videoPath, clipId,battleId,storyId, actualTimestamp);
        timestampCache.put(videoPath, timestamp);
        if (database != null)
            database.save(timestamp);
    }

    public Timestamp[] getActualTimestamps(String videoPath){
        if (TextUtils.isEmpty(videoPath) || !timestampCache.containsKey(videoPath))
            return null;

        ActualTimestamp cache = timestampCache.get(videoPath);

        if(cache == null || cache.actualTimestamp == null){
            return  null;
        }
        // Returns a new array on each call, but its Timestamp objects are the same ones held in
        // the cache.
        Timestamp[] tr = new Timestamp[cache.actualTimestamp.size()];
        return  cache.actualTimestamp.toArray(tr);
    }

    public String getClipId(String videoPath){
        if (TextUtils.isEmpty(videoPath) || !timestampCache.containsKey(videoPath))
            return "-1";

        ActualTimestamp cache = timestampCache.get(videoPath);
        if(cache == null){
            return "-1";
        }
        // Can still return null if the row was saved with a null clip ID.
        return cache.clipID;
    }

    public  String getBattleId(String videoPath){

        if (TextUtils.isEmpty(videoPath) || !timestampCache.containsKey(videoPath))
            return "-1";

        ActualTimestamp cache = timestampCache.get(videoPath);
        if(cache == null){
            return "-1";
        }
        return cache.battleID;
    }

    public  String getStoryId(String videoPath){

        if (TextUtils.isEmpty(videoPath) || !timestampCache.containsKey(videoPath))
            return "-1";

        ActualTimestamp cache = timestampCache.get(videoPath);
        if(cache == null){
            return "-1";
        }
        return cache.storyID;
    }

    public void removeActualTimestamp(String videoPath){
        if (TextUtils.isEmpty(videoPath) ||!timestampCache.containsKey(videoPath))
            return;
         ActualTimestamp videoInfo = timestampCache.get(videoPath);
        if (videoInfo != null && database != null)
            database.delete(videoInfo);
        // The cache entry is dropped even when there is no database, so in-memory state always
        // loses the path.
        timestampCache.remove(videoPath);
    }

}

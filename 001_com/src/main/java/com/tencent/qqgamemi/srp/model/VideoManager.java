/*
 * Lists the video files in a local directory on a background thread, posts them to a Handler,
 * reads video durations with MediaMetadataRetriever, and keeps upload records keyed by vid in the
 * plugin entity database. While isFirstShow is true, a scan validates every file through
 * DataModel.checkVideo. Later scans reuse any info already held in VideoMapListCache and validate
 * only files it lacks. New VideoInfo objects are filled from file attributes and metadata, cached,
 * and returned newest first. Scans are serialised on the manager instance. The first-show flag is
 * static, so all instances share it.
 */
package com.tencent.qqgamemi.srp.model;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.event.Observable;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.database.VideoUploadRecord;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频管理器
 */
public class VideoManager extends Observable {

    private static final String TAG = "VideoManager";

    /**
     * Static flag that forces full validation on the first scan in the process. It is cleared at
     * the end of any scan of either directory, so later scans of both directories may use cached
     * entries.
     */
    private static boolean isFirstShow = true;

    /**
     * Payload posted to the Handler as Message.obj. When a scan finds nothing, count stays 0 and
     * videoInfos stays null. gamePackage is always set.
     */
    public static class VideoRequestResult {
        public int    count        = 0;
        public List<VideoInfo> videoInfos;
        public String gamePackage;
    }

    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile VideoManager instance = null;

    /**
     * Lazily creates the shared manager on the first call. The constructor is public, so other
     * instances can still exist alongside this one.
     */
    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    public VideoManager() {
        super("Video");

    }

    /**
     * Starts a new thread for each call. The result reaches the caller only through the Handler,
     * so it is delivered on the Handler's looper thread, not returned.
     */
    private void requestLocalVideo(final String videoLocalPath, final String gamePackage, final Handler handler) {
        LogUtil.d(TAG, "requestLocalVideo=" + gamePackage);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks on this instance so two scans never interleave their cache reads and
                // writes or their update of isFirstShow.
                synchronized (VideoManager.this) {


                    long t1 = System.currentTimeMillis();
                    List<VideoInfo> videos = scanLocalVideoInfo(videoLocalPath,gamePackage);
                    LogUtil.d(TAG, "scan duration:" + ((System.currentTimeMillis() - t1) / 1000.0f));

                    VideoRequestResult result = new VideoRequestResult();
                    result.gamePackage = gamePackage;
                    LogUtil.i(TAG, "VideoRequestResult result.gamePackage = " + result.gamePackage);

                    // A null list (missing directory, no files) and an empty list (every file
                    // rejected) produce the same result: count 0 and a null videoInfos.
                    if (videos != null && videos.size() != 0) {
                        result.count = videos.size();
                        LogUtil.i(TAG, "VideoRequestResult count = " + result.count);
                        result.videoInfos = videos;
                    }

                    // With a null handler, the scan still runs and still fills the cache, but
                    // nothing is delivered.
                    if (handler != null) {
                        android.os.Message msg = new android.os.Message();
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                }
            }
        }).start();
    }

    /**
     * The trailing separator matters because scanLocalVideoInfo builds each file path by plain
     * concatenation of the directory and the file name.
     */
    public void getLocalMomentVideoInfos(String gamePackage, Handler handler) {
        requestLocalVideo(PathUtil.getVideoPath() + File.separator, gamePackage, handler);
    }
    /**
     * Same as the moment variant, but for the manual-recording directory. Both directories go
     * through one code path.
     */
    public void getLocalManualVideoInfos(String gamePackage, Handler handler) {
        requestLocalVideo(PathUtil.getManualVideoPath() + File.separator, gamePackage, handler);
    }

    @TargetApi(10)
    private ArrayList<VideoInfo> scanLocalVideoInfo(String mVideoLocation , String matchPackageName) {
        LogUtil.d(TAG, "scanLocalVideoInfo");
        // Returns null, not an empty list, for an empty location, a missing directory, or a
        // directory that lists nothing.
        if (TextUtils.isEmpty(mVideoLocation)) {
            return null;
        }

        File mLocalVideoFile = new File(mVideoLocation);
        if (!mLocalVideoFile.exists()) {
            return null;
        }
        File[] videoFiles = mLocalVideoFile.listFiles();
        if (videoFiles == null || videoFiles.length == 0) {
            return null;
        }

        ArrayList<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        String newFilePath = null;
        VideoInfo info = null;
        boolean isLocalCheckedVideo = false;
        for (File videoFile : videoFiles) {
            // For example, location "/v/" and file "a.mp4" give "/v/a.mp4". Without the trailing
            // separator the name would be glued onto the directory.
            newFilePath = mVideoLocation + videoFile.getName();

            // 只有在首次进来时执行验证，不然使用缓存中已验证过的视频信息
            if( isFirstShow == false &&
                    VideoMapListCache.isChecked(mVideoLocation,newFilePath)){
                // The cached object is reused exactly as stored. Its size, date and duration are
                // not reread from the file.
                info  =  VideoMapListCache.getLocalVideoInfos(mVideoLocation,newFilePath);
                videoInfos.add(info);
                continue;
            }else{
                // 本地视频验证失败，不进入
                isLocalCheckedVideo = DataModel.getInstance(QMiCommon.getPluginContext()).checkVideo(
                        newFilePath);
                // Files rejected by checkVideo are skipped and are not cached, so a later scan
                // validates them again.
                if(isLocalCheckedVideo){
                    info = new VideoInfo();
                }else{
                    continue;
                }
            }

            info.fileName = videoFile.getName();
            // Converts milliseconds to whole seconds, truncating. For example, 5,500 ms becomes 5.
            // The int fits seconds, not milliseconds.
            info.date = (int)(videoFile.lastModified() / 1000);
            info.localSourceUrl = newFilePath;
            info.picUrl = info.localSourceUrl;
            info.gamePackageName = matchPackageName;
            info.fileSize = videoFile.length();
            // Looks up the description by full path: memory first, then the database.
            info.fileDesc =  VideoMapListCache.getVideoDescribeByFilePath(newFilePath);
            info.shared = true;
            // MediaMetadataRetriever needs API 10. Below that, playTime keeps its default value.
            if (PlatformUtil.version() >= 10) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // If the file cannot be opened as media, it is dropped entirely: it is not
                    // listed and not cached.
                    retriever.setDataSource(info.localSourceUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        retriever.release();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    continue;
                }
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time != null) {
                    // The duration is in milliseconds. For example, "65432" gives 65 seconds after
                    // integer division.
                    info.playTime = Integer.parseInt(time) / 1000; // 单位是s
                }
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only files that were freshly built are cached here. Files taken from the cache skip
            // this step through the continue above.
            videoInfos.add(info);

            // 存入缓存
            VideoMapListCache.addNewLocalVideoInfoCache(mVideoLocation,newFilePath, info);
        }

        // 首次进入验证完成后，需要重置标志
        isFirstShow = false;

        // The null check is always true at this point, because the list was created above.
        if (videoInfos != null) {
            Collections.sort(videoInfos, new Comparator<VideoInfo>() {
                @Override
                public int compare(VideoInfo lhs, VideoInfo rhs) {
                    // Sorts in descending order by date, newest first. For example, dates 10 and
                    // 30 give compare(10, 30) = 20, so 30 comes first.
                    return rhs.date - lhs.date;
                }
            });
        }

        return videoInfos;
    }

    /**
     * Returns -1 for a null path, for API levels below 10, or when no duration can be read.
     * Otherwise it returns whole seconds, truncated.
     */
    public int getVideoPlayTime (String videoPath){
        int playTime = -1;
        if (videoPath != null) {
            String time = getRetrieverVideoTime(videoPath);
            if (time != null) {
                playTime = Integer.parseInt(time) / 1000; // 单位是s
            }
        }
        return  playTime;
    }

    /**
     * Returns the raw duration string in milliseconds, or null. Release is attempted whether or
     * not setDataSource succeeded.
     */
    public String getRetrieverVideoTime(String videoPath){
        String time = null;
        if (PlatformUtil.version() >= 10) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       return time;
    }

    /**
     * Same as getVideoPlayTime but keeps milliseconds. For example, "65432" gives 65432. Returns
     * -1 when no duration is available.
     */
    public long getVideoPlayTimeMilliScend(String videoPath){
        long playTime = -1;
        if(videoPath != null){
            String time = getRetrieverVideoTime(videoPath);
            if (time != null) {
                playTime = Long.parseLong(time); // 单位是ms
            }
        }
        return playTime;
    }

    /** The record tasks' and clip dialog's names for getVideoPlayTime / getVideoPlayTimeMilliScend. */
    public int getVideoDurationSeconds(String videoPath) {
        // Pure delegation, so it returns the same seconds value and the same -1 cases as
        // getVideoPlayTime.
        return getVideoPlayTime(videoPath);
    }

    /**
     * Another alias for getVideoPlayTime that returns seconds, not milliseconds.
     */
    public int getVideoDuration(String videoPath) {
        return getVideoPlayTime(videoPath);
    }

    /**
     * Alias for getVideoPlayTimeMilliScend that returns milliseconds.
     */
    public long getVideoDurationMillis(String videoPath) {
        return getVideoPlayTimeMilliScend(videoPath);
    }

    /**
     * Returns the text between the first '-' and the last '.' that follows it. For example,
     * "abc-com.x.y.mp4" gives "com.x.y". Returns null when there is no such span.
     */
    private String getPackageName(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }

        String packegName = null;
        // The pattern is greedy: ".*" runs to the last possible dot, and the unescaped "." needs
        // at least one character before that dot. So "-." alone does not match.
        Pattern pattern = Pattern.compile("-.*.\\.");
        Matcher matcher = pattern.matcher(fileName);
        // Only the first match is used, because of the break below.
        while (matcher.find()) {
            int start = matcher.start() + 1;
            int end = matcher.end() - 1;
            if (end > start) {
                packegName = fileName.substring(start, end);
            }
            break;
        }

        return packegName;
    }

    /**
     * 按vid查找上传记录，没有则返回null
     */
    public VideoUploadRecord getUploadRecord(String videoId) {
        // Queries the "vid" column. If several records share the vid, only the first one found is
        // returned.
        Selector sel = Selector.create();
        sel.where("vid", "=", videoId);
        EntityManager<VideoUploadRecord> manager = SCRPluginEntityManager.getInstance().getEntityManager(VideoUploadRecord.class, null);
        List<VideoUploadRecord> records = manager.findAll(sel);
        if (records != null && records.size() > 0) {
            return records.get(0);
        } else {
            return null;
        }
    }

    /**
     * Rewrites the record's vid from the local id to the server id. It does nothing when no record
     * has the local id.
     */
    public void updateUploadRecord(String localVid, String cloundVid) {
        VideoUploadRecord record = getUploadRecord(localVid);
        if (record != null) {
            record.vid = cloundVid;
            EntityManager<VideoUploadRecord> manager = SCRPluginEntityManager.getInstance().getEntityManager(VideoUploadRecord.class, null);
            manager.update(record, "vid");
        }
    }

    /**
     * saveOrUpdate lets the entity manager decide whether to insert the record or update an
     * existing one.
     */
    public void addUploadRecord(String vid, String localUrl) {
        VideoUploadRecord record = new VideoUploadRecord();
        record.vid = vid;
        record.localUrl = localUrl;
        EntityManager<VideoUploadRecord> manager = SCRPluginEntityManager.getInstance().getEntityManager(VideoUploadRecord.class, null);
        manager.saveOrUpdate(record);
    }

    /**
     * Removes every record with this vid, whereas getUploadRecord returns only the first.
     */
    public void deleteUploadRecord(String videoId) {
        Selector sel = Selector.create();
        sel.where("vid", "=", videoId);
        EntityManager<VideoUploadRecord> manager = SCRPluginEntityManager.getInstance().getEntityManager(VideoUploadRecord.class, null);
        List<VideoUploadRecord> records = manager.findAll(sel);

        for(VideoUploadRecord uploadRecord : records){
            manager.delete(uploadRecord);
        }
    }

}

/*
 * Singleton that lists recorded videos in local storage and keeps per-video upload records in the
 * plugin database. getLocalMomentVideoInfos and getLocalManualVideoInfos each start a background
 * thread that scans one directory. The scan combines each accepted file with its upload task
 * state, description and duration, then sorts the entries newest first. The result is posted to
 * the caller's Handler as a VideoRequestResult. Scans and lazy singleton creation lock the same
 * TAG string, so they never overlap. Duration helpers use MediaMetadataRetriever, and the record
 * methods query, update and save VideoUploadRecord rows keyed by vid.
 */
package com.tencent.qqgamemi.srp.media.info;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.event.Observable;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.srp.aws.upload.UploaderDBManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.cache.database.SCRPluginEntityManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.database.VideoUploadRecord;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 视频文件管理器
public class VideoManager extends Observable {
    private static final String TAG = "VideoManager";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile VideoManager instance = null;

    public static VideoManager getInstance() {
        if (null == instance) {
            // Locks the TAG constant, the same monitor held by scan threads, so the first
            // getInstance call can wait for a running scan.
            synchronized (TAG) {
                if (null == instance) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    public VideoManager() {
        // The name "Video" is handed to the Observable base.
        super("Video");
    }

    // 异步线程请求本地视频资源
    private void requestLocalVideo(final String videoLocalPath, final String gamePackageName, final Handler callback) {
        LogUtil.d(TAG, "requestLocalVideo=" + gamePackageName);

        // A new thread is started for every request; the result reaches the callback on the Looper
        // that the Handler is bound to.
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding TAG for the whole scan makes overlapping requests run one after another.
                synchronized (TAG) {
                    long startUp = System.currentTimeMillis();
                    ArrayList<VideoInfo> infos = scanLocalVideoInfo(videoLocalPath, gamePackageName);
                    long endUp = System.currentTimeMillis();
                    float fixedTime = (endUp - startUp) / 1000.0F;
                    LogUtil.d(TAG, "scan duration:" + fixedTime);

                    VideoRequestResult result = new VideoRequestResult();
                    result.gamePackage = gamePackageName;
                    // When nothing is found, videoInfos stays null, so receivers should check
                    // count before reading the list.
                    if (infos == null || infos.size() == 0) {
                        result.count = 0;
                    } else {
                        result.count = infos.size();
                        result.videoInfos = infos;
                    }

                    // Without a callback the scan still runs, but its result is discarded.
                    if (callback != null) {
                        Message message = new Message();
                        message.obj = result;
                        callback.sendMessage(message);
                    }
                }
            }
        });
        request.start();
    }

    // 本地时刻视频的获取回调
    public void getLocalMomentVideoInfos(final String gamePackageName, final Handler callback) {
        // The separator is appended because scanLocalVideoInfo builds each file path by
        // concatenating dir and the file name.
        requestLocalVideo(PathUtil.getVideoPath() + File.separator, gamePackageName, callback);
    }

    // 本地自定义视频
    public void getLocalManualVideoInfos(final String gamePackageName, final Handler callback) {
        requestLocalVideo(PathUtil.getManualVideoPath() + File.separator, gamePackageName, callback);
    }

    // 扫描本地目录文件生成videoinfo
    private ArrayList<VideoInfo> scanLocalVideoInfo(String dir, final String curGamePkgName) {
        LogUtil.d(TAG, "scanLocalVideoInfo");
        // Returns null, not an empty list, when the path is empty, the directory is missing or it
        // has no entries.
        if (TextUtils.isEmpty(dir)) return null;

        File fileDir = new File(dir);
        if (!fileDir.exists()) return null;

        ArrayList<VideoInfo> lists = null;

        File[] files = fileDir.listFiles();
        if (null != files && files.length != 0) {
            lists = new ArrayList<VideoInfo>();
            for (File file : files) {
                String filePath = dir + file.getName();
                // Only files accepted by DataModel.checkVideo become entries; all other files are
                // skipped without logging.
                if (DataModel.getInstance(SCRPlugin.getInstance().getContext()).checkVideo(filePath)) {
                    VideoInfo tempInfo = new VideoInfo();
                    tempInfo.fileName = file.getName();
                    // Last-modified time in seconds, cast to int; the sort below orders entries by
                    // this value.
                    tempInfo.date = (int) (file.lastModified() / 1000);
                    tempInfo.localSourceUrl = dir + tempInfo.fileName;
                    // The video file path also serves as the thumbnail path.
                    tempInfo.localPicUrl = tempInfo.localSourceUrl;
                    // A matching upload task fills in the video id, cloud URLs, upload state and
                    // progress; without one, those fields keep their VideoInfo defaults.
                    VideoUploaderTask task = UploaderDBManager.getInstance().
                            getNativeVideoUploaderTask(tempInfo.localSourceUrl);
                    if (task != null) {
                        tempInfo.videoId = task.videoId;
                        tempInfo.cloudSourceUrl = task.videoUrl;
                        tempInfo.cloudPicUrl = task.thumnailUrl;
                        tempInfo.uploadState = UploaderDBManager.getInstance().getFileUploadState(task);
                        tempInfo.progress = UploaderDBManager.getInstance().getFileUploadProgress(task);
                    }
                    tempInfo.gamePackageName = curGamePkgName;
                    tempInfo.fileSize = file.length();
                    tempInfo.fileDesc = VideoMapListCache.getVideoDescribeByFilePath(filePath);

                    // Duration is read only when PlatformUtil.version() is at least 10; below
                    // that, playTime is left unset.
                    if (PlatformUtil.version() >= 10) {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        try {
                            retr.setDataSource(tempInfo.localSourceUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            retr.release();
                            continue;
                        }

                        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retr.release();
                        if (time != null) {
                            // Metadata duration is in milliseconds; for example "65432" gives a
                            // playTime of 65 seconds.
                            tempInfo.playTime = Integer.parseInt(time) / 1000;
                        }
                    }

                    lists.add(tempInfo);
                }
            }

            // Newest first: an entry with a larger date sorts earlier.
            Collections.sort(lists, new Comparator<VideoInfo>() {
                @Override
                public int compare(VideoInfo lhs, VideoInfo rhs) {
                    return rhs.date - lhs.date;
                }
            });
        }

        return lists;
    }

    // 通过上传任务生成info信息
    public static VideoInfo createVideoInfoFromUploadTask(VideoUploaderTask task) {
        if (null == task) return null;

        VideoInfo tempInfo = new VideoInfo();
        tempInfo.videoId = task.videoId;
        tempInfo.localSourceUrl = task.uploadFilePath;
        tempInfo.cloudSourceUrl = task.videoUrl;
        tempInfo.cloudPicUrl = task.thumnailUrl;
        tempInfo.fileDesc = task.videoDescription;
        tempInfo.uploadState = UploaderDBManager.getInstance().getFileUploadState(task);
        tempInfo.progress = UploaderDBManager.getInstance().getFileUploadProgress(task);
        return tempInfo;
    }

    /**
     * A non-static inner class, so every result keeps a reference to the VideoManager that created
     * it.
     */
    public class VideoRequestResult {
        public int count = 0;
        public String gamePackage;
        public List<VideoInfo> videoInfos;
    }

    /**
     * 返回视频播放时长，返回秒
     *
     * @param videoPath
     * @return
     */
    public int getVideoPlayTime(String videoPath) {
        // Returns -1 for a null path or when no duration is available; otherwise it returns whole
        // seconds, rounded down.
        if (videoPath == null) {
            return -1;
        }
        int playTime = -1;
        String time = getRetrieverVideoTime(videoPath);
        if (time != null) {
            playTime = Integer.parseInt(time) / 1000;
        }
        return playTime;
    }

    /**
     * 通过MediaMetaData获得视频时常，返回毫秒
     *
     * @param videoPath
     * @return
     */
    public String getRetrieverVideoTime(String videoPath) {
        // On versions below 10 no retriever is created and null is returned, which callers turn
        // into -1.
        if (PlatformUtil.version() >= 10) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return time;
        }
        return null;
    }

    /**
     * 直接返回单位为毫秒的时长，可用于Media播放
     *
     * @param videoPath
     * @return
     */
    public long getVideoPlayTimeMilliScend(String videoPath) {
        if (videoPath == null) {
            return -1;
        }
        long playTime = -1;
        String time = getRetrieverVideoTime(videoPath);
        if (time != null) {
            // Keeps the millisecond value, unlike getVideoPlayTime, which divides by 1000.
            playTime = Long.parseLong(time);
        }
        return playTime;
    }

    /**
     * 通过vid查询数据库中的视频动作记录
     *
     * @param vid
     * @return
     */
    public VideoUploadRecord getUploadRecord(String vid) {
        // Selects rows whose vid equals the argument.
        Selector selector = Selector.create();
        selector.where("vid", "=", vid);
        List<VideoUploadRecord> ls = (List<VideoUploadRecord>) SCRPluginEntityManager.getInstance()
                .getEntityManager(VideoUploadRecord.class, null).findAll(selector);
        if (ls != null && ls.size() > 0) {
            // If several rows share a vid, only the first one returned is used.
            return ls.get(0);
        }
        return null;
    }

    public void updateUploadRecord(String oldVid, String newVid) {
        VideoUploadRecord record = getUploadRecord(oldVid);
        // Nothing is changed when no record has oldVid.
        if (record != null) {
            record.vid = newVid;
            // The vid field of the loaded record is changed, and update is passed the column name
            // "vid".
            SCRPluginEntityManager.getInstance()
                    .getEntityManager(VideoUploadRecord.class, null).update(record, "vid");
        }
    }

    /**
     * 将这条视频记录保存到DB中
     *
     * @param vid
     * @param localUrl
     */
    public void addUploadRecord(String vid, String localUrl) {
        VideoUploadRecord record = new VideoUploadRecord();
        record.vid = vid;
        // localUrl ties the vid to the local file path, so the record can be looked up later
        // through getUploadRecord.
        record.localUrl = localUrl;
        SCRPluginEntityManager.getInstance().getEntityManager(VideoUploadRecord.class, null).saveOrUpdate(record);
    }
}

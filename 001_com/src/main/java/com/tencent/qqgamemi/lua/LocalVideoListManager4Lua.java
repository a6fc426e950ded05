/*
 * Bridges a native UI layer to the local video library of a game recorder: it loads the moment or
 * manual video list, turns it into JSON and pushes it and upload, delete and progress events to
 * native code through nativeSREventPost. initLocalVideoListManager4Lua must run first; it
 * registers the event observers and the upload task-list listener, loads the first list and asks
 * native code to show the dialog, while closeLocalVideoDialog removes the red-dot and record
 * observers and the upload listener. Native calls into share, play, upload, cancel and delete by
 * file path, and each resolves its VideoInfo from VideoCache. All state is static, the list and
 * red-dot handlers run on the main looper, and no event reaches native code through sendSREvent2UE
 * until setSREventPostEnable has been called.
 */
package com.tencent.qqgamemi.lua;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventObserver;
import com.tencent.component.event.EventSource;
import com.tencent.component.net.http.upload.IUploadTaskCallback;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.FileUtils;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QmiEnvironment;
import com.tencent.qqgamemi.plugin.PluginApp;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.engine.GameEngineInfo;
import com.tencent.qqgamemi.plugin.support.v6.app.ActivityTracker;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.agent.sdk.Timestamp;
import com.tencent.qqgamemi.srp.cache.RedDotPreference;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.loader.LocalVideoLoader;
import com.tencent.qqgamemi.srp.media.record.task.RedDotNotifier;
import com.tencent.qqgamemi.srp.media.record.task.VideoTimestampManager;
import com.tencent.qqgamemi.srp.share.LoginManager;
import com.tencent.qqgamemi.srp.share.ShareHelper;
import com.tencent.qqgamemi.srp.share.ShareManager;
import com.tencent.qqgamemi.srp.share.SlugShareHelper;
import com.tencent.qqgamemi.srp.share.SlugUrlBuilder;
import com.tencent.qqgamemi.srp.share.UserAccount;
import com.tencent.qqgamemi.srp.share.WebpageShareManager;
import com.tencent.qqgamemi.srp.ui.UiManager;
import com.tencent.qqgamemi.srp.ui.dialog.ManualAlertWiFiDialog;
import com.tencent.qqgamemi.srp.ui.dialog.ShareDialog;
import com.tencent.qqgamemi.srp.util.ArrayUtils;
import com.tencent.qqgamemi.srp.util.PathUtils;
import com.tencent.qqgamemi.srp.util.SizeUtils;
import com.tencent.qqgamemi.srp.util.ToastUtils;
import com.tencent.qqgamemi.srp.util.VideoFileUtils;
import com.tencent.qqgamemi.srp.util.VideoUtils;
import com.tencent.qqgamemi.srp.videoproxy.VideoProxy;
import com.tencent.qqgamemi.stat.StatReporter;
import com.tencent.qqgamemi.upload.UploadManager;
import com.tencent.qqgamemi.upload.VideoUploadTask;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless facade of static entry points; every field below is shared by all callers, so two
 * dialogs open at once would overwrite each other's lists and flags.
 */
public class LocalVideoListManager4Lua {
    private static final String TAG = "LocalVideoListManager4Lua";

    /**
     * Set by getVideoInfo to true only when the moment type was requested last; onTaskUploaded
     * reads it to decide whether a finished upload lights the moment red dot.
     */
    private static boolean mIsBroadCastRedDot = false;

    /**
     * Replaced wholesale by the manual handler whenever the loader returns a non-null list;
     * deleteVideo removes single entries from it and hides the red dot once it is empty.
     */
    private static List<VideoInfo> mManualVideoInfo = new ArrayList<VideoInfo>();
    /**
     * Moment counterpart of mManualVideoInfo, filled by mMomentVideoHandler and trimmed by
     * deleteVideo.
     */
    private static List<VideoInfo> mMomentVideoInfo = new ArrayList<VideoInfo>();
    /**
     * Upload file path to task, rebuilt from the upload manager on every task-list change;
     * deleteVideo and cancelUploadVideo only reach tasks present here.
     */
    private static Map<String, VideoUploadTask> mUploadTasks = new HashMap<String, VideoUploadTask>();

    /**
     * These values arrive from native code as the type argument; TYPE_CREATIVE changes what the
     * path string means, since shareVideo parses it as JSON and playVideo treats it as a URL or a
     * cached file.
     */
    private static final int TYPE_MOMENT                = 1; // 时刻视频管理类型
    private static final int TYPE_MANUAL                = 2; // 手动视频管理类型
    private static final int TYPE_CREATIVE				= 3; // 选取上传视频

    /**
     * Holds the type last passed to init or getVideoInfo; -1 until either runs.
     */
    private static int mCurType = -1;

    /**
     * These ids go out as the first argument of nativeSREventPost, paired with a type, state or
     * percent and a path or JSON string.
     */
    private static final int EVENT_SHOW_RED_DOT         = 0x200; // 是否显示Tab小红点
    private static final int EVENT_SET_LOCAL_VIDEO_INFO = 0x201; // 本地视频列表信息
    private static final int EVENT_UPLOAD_STATE         = 0x202; // 上传状态（0:删除上传任务成功；其它参见com.tencent.component.net.http.upload.UploadTask）
    private static final int EVENT_UPLOAD_PROGRESS      = 0x203; // 上传进度
    private static final int EVENT_SHOW_DIALOG          = 0x204; // 显示自定义弹框界面
    private static final int EVENT_DELETE_VIDEO         = 0x205; // 视频被删除
    private static final int EVENT_QT_PLUGIN_INIT       = 0x300; // QT插件加载完毕

    /**
     * Gate checked by sendSREvent2UE; init calls nativeSREventPost directly and so does not depend
     * on it.
     */
    private static boolean mIsSREventPostEnable         = false;

    /**
     * Implemented natively; calling it before the native library is registered throws
     * UnsatisfiedLinkError.
     */
    static native void nativeSREventPost(int eventid, int val, String str);

    /**
     * 红点管理
     */
    private static final int WHAT_RED_DOT = 0;
    /**
     * Bound to the main looper so the RedDotPreference write happens on the main thread whatever
     * thread the observers fire on.
     */
    private static Handler mRedDotHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_RED_DOT) {
                // Unboxes the Boolean that sendMsg stored; only sendMsg posts WHAT_RED_DOT here,
                // always with a boolean.
                boolean isShowRedDot = (boolean) msg.obj;
                RedDotPreference.getInstance().setShowRedDot(isShowRedDot);
            }
        };
    };

    private static void sendMsg(int what, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating one per
        // red-dot change.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mRedDotHandler.sendMessage(msg);
    }

    /**
     * 小红点状态监听
     */
    private static EventObserver redDotStatusListener = new EventObserver() {
        @Override
        public void onNotify(Event evt) {
            // Registered in init for the "redDotNotify" what values 1 and 0; 1 hides the red dot
            // and 0 shows it, routed through the main-thread handler.
            if (evt == null) {
                return;
            }
            if (evt.what == 1) { // 隐藏时刻小红点
                try {
                    sendMsg(WHAT_RED_DOT, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                }
            } else if (evt.what == 0) { // 显示时刻小红点
                try {
                    sendMsg(WHAT_RED_DOT, true);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * 视频录制完成监听
     */
    private static String lastRecordPath;
    /**
     * lastRecordPath dedupes completion events, so the same file finishing twice in a row lights
     * the red dot and triggers a refresh only once.
     */
    private static EventObserver recordSuccessStatusListener = new EventObserver() {
        @Override
        public void onNotify(Event evt) {
            if (evt == null) {
                return;
            }
            if (evt.what == 2) {
                // params is an Object array holding the state at index 0, which falls back to -1
                // when absent, and the video path at index 1.
                Object[] avt = (Object[]) evt.params;
                int state = ArrayUtils.getOrDefault(avt, 0, -1);
                if (state == 1) { // 录制完成
                    String videoFilePath = (String) ArrayUtils.get(avt, 1);
                    // Example: two state-1 events for "/rec/a.mp4" back to back make the second
                    // return here, while a following "/rec/b.mp4" replaces lastRecordPath and
                    // notifies again.
                    if (lastRecordPath != null && lastRecordPath.equals(videoFilePath)) {
                        return;
                    } else if (videoFilePath != null) {
                        lastRecordPath = videoFilePath;
                        sendMsg(WHAT_RED_DOT, true); // 显示小红点
                        // Posting "localVideoNotify" with what 1 makes refreshObserver reload the
                        // manual list, so the new recording appears without the user reopening the
                        // dialog.
                        EventCenter.getInstance().post(new EventSource("localVideoNotify"),
                                1, Event.EventRank.NORMAL, lastRecordPath);

                    }
                }
            }
        }
    };

    /**
     * 本地视频刷新事件
     */
    private static EventObserver refreshObserver = new EventObserver() {
        @Override
        public void onNotify(Event evt) {
            // Both event ids go to the same observer; 0 reloads the moment list and 1 the manual
            // list, and each result arrives in its own handler below.
            if (evt.source.name.equals("localVideoNotify")) {
                switch(evt.what) {
                    case 0 /** 广播 */:
                        LogUtil.d(TAG, "refreshManualLocalVideos =========");
                        LocalVideoLoader.getInstance().loadMomentVideos(QmiEnvironment.getGamePackageName(), mMomentVideoHandler);
                        break;
                    case 1 /** 管理 */:
                        LogUtil.d(TAG, "refreshManualLocalVideos =========");
                        LocalVideoLoader.getInstance().loadManualVideos(QmiEnvironment.getGamePackageName(), mManualVideoHandler);
                        break;
                }
            }
        }
    };

    /**
     * 管理数据回调
     */
    private static Handler mManualVideoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The loader hands back a LocalVideoLoader.Result in msg.obj; a null result is
            // ignored, while a null videoList keeps the previous list and still re-sends it to
            // native code.
            LocalVideoLoader.Result result = (LocalVideoLoader.Result)msg.obj;
            if (result == null) return;
            if (result.videoList!=null ){
                mManualVideoInfo = result.videoList;
            }

            LogUtil.d(TAG, "mManualVideoInfo size : " + mManualVideoInfo.size());

            // The whole list goes out as one JSON string tagged TYPE_MANUAL so native code knows
            // which tab to fill.
            sendSREvent2UE(EVENT_SET_LOCAL_VIDEO_INFO, TYPE_MANUAL, toJson(mManualVideoInfo));
        }
    };

    /**
     * 广播数据回调
     */
    private static Handler mMomentVideoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LocalVideoLoader.Result result = (LocalVideoLoader.Result)msg.obj;
            if (result == null) return;
            if (result.videoList!=null ){
                mMomentVideoInfo = result.videoList;
            }

            LogUtil.d(TAG, "mMomentVideoInfo size : " + mMomentVideoInfo.size());

            // Same flow as the manual handler, tagged TYPE_MOMENT.
            sendSREvent2UE(EVENT_SET_LOCAL_VIDEO_INFO, TYPE_MOMENT, toJson(mMomentVideoInfo));
        }
    };

    /**
     * 对齐任务队列回调
     */
    private static UploadManager.TaskListListener mTaskListListener = new UploadManager.TaskListListener() {
        @Override
        public void onTaskUploaded(final UploadTask task, VideoInfo videoInfo) {
            LogUtil.d(TAG, "misShowRedDot:" + mIsBroadCastRedDot);

            // A finished upload lights the moment red dot only while the moment tab is the one
            // last requested through getVideoInfo.
            if (mIsBroadCastRedDot){
                /** 上传成功显示时刻小红点 */
                RedDotNotifier.getInstance().notifyRedDot(0);
            }
        }

        // Whole-task success, overall progress and failure are not used here; per-task events
        // reach native code through the callbacks attached in onTaskListChange.
        @Override
        public void onTaskSuccess(UploadTask task) {
        }

        @Override
        public void onProgress(float progress, float speed) {
        }

        @Override
        public void onTaskFailed(UploadTask task) {

        }

        @Override
        public void onTaskListChange(List<UploadTask> tasks) {
            // The list is re-read from the manager on the UI thread instead of using the argument,
            // so the map and the callbacks are always rebuilt from the manager's current state.
            PluginApp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<UploadTask> tasks = UploadManager.getInstance(0L).getTaskList(VideoUploadTask.class);
                    if (tasks == null) {
                        return;
                    }
                    // Clearing before refilling drops tasks that have left the manager, so they
                    // can no longer be cancelled by path.
                    mUploadTasks.clear();
                    for (UploadTask task : tasks) {
                        if (task instanceof VideoUploadTask) {
                            LogUtil.d(TAG, "uploadFilePath:" + task.uploadFilePath);

                            // Each list change replaces every video task's callback with a new
                            // one, so the events of every task in the list are forwarded to native
                            // code keyed by its file path.
                            task.uploadTaskCallback = new IUploadTaskCallback() {
                                @Override
                                public void onUploadSucceed(UploadTask task, Object o) {
                                    LogUtil.d(TAG, "onUploadSucceed =========");
                                    final String path = task.uploadFilePath;
                                    // 上传成功的视频变为非新录制
                                    if (VideoCache.isNewRecording(path)){
                                        VideoCache.clearNewRecording(path);
                                    }
                                }

                                @Override
                                public void onUploadError(final UploadTask task, final int errorCode, final String msg) {
                                    LogUtil.i(TAG, "uploadError=" + errorCode + "<<<<" + msg);
                                    PluginApp.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Errors reuse EVENT_UPLOAD_STATE, so native code
                                            // receives the error code in the same slot as ordinary
                                            // state values.
                                            sendSREvent2UE(EVENT_UPLOAD_STATE, errorCode, task.uploadFilePath);
                                        }
                                    });
                                }

                                @Override
                                public void onUploadProgress(final UploadTask task, final long totalSize, final long uploaded) {
                                    PluginApp.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Long arithmetic happens before the int cast, so 100
                                            // * uploaded cannot overflow an int; example:
                                            // 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                                            // 12,000,000 = 25.
                                            int progress = (int)(100 * uploaded / totalSize);
                                            sendSREvent2UE(EVENT_UPLOAD_PROGRESS, progress, task.uploadFilePath);
                                        }
                                    });
                                }

                                @Override
                                public void onUploadStateChange(final UploadTask task, final int state) {
                                    PluginApp.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The state values are those defined by UploadTask;
                                            // native code tells files apart by uploadFilePath.
                                            sendSREvent2UE(EVENT_UPLOAD_STATE, state, task.uploadFilePath);
                                        }
                                    });
                                }
                            };

                            mUploadTasks.put(task.uploadFilePath, (VideoUploadTask) task);
                        }
                    }
                }
            });
        }

        @Override
        public String getUploadDir() {
            return PathUtils.getManualVideoDir();
        }
    };

    /**
     * Example: "/rec/clip_01.mp4" becomes "<external
     * files>/GameJoyRecorder/thumbnail/clip_01-200x200.png"; only the text after the last dot is
     * cut, and the result depends on the file name alone, so equal names in different folders map
     * to one thumbnail.
     */
    private static String createImgPathFromVideoFile(String path) {
        if (path == null) {
            return null;
        }
        String fileName = PathUtils.getFileName(path);
        String imgPath = null;
        if (fileName != null) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            fileName += "-200x200.png";
            String dirPath = PluginApp.getContext().getExternalFilesDir("GameJoyRecorder") + File.separator + "thumbnail";
            imgPath = new StringBuffer(dirPath).append(File.separator).append(fileName).toString();
        }
        return imgPath;
    }

    /**
     * Builds the same path as createImgPathFromVideoFile, so both must change together or deleted
     * videos leave their thumbnails behind.
     */
    private static void deleteThumbnailFromVideoFile(String path) {
        String fileName = PathUtils.getFileName(path);
        String imgPath = null;
        if (fileName != null) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            fileName += "-200x200.png";
            String dirPath = PluginApp.getContext().getExternalFilesDir("GameJoyRecorder") + File.separator + "thumbnail";
            imgPath = new StringBuffer(dirPath).append(File.separator).append(fileName).toString();
        }
        if (imgPath != null) {
            File file = new File(imgPath);
            FileUtils.delete(file);
        }
    }

    /**
     * Returns "" for a null path or unusable name; width is passed through to
     * VideoUtils.createThumbnail and quality to Bitmap.compress, which PNG ignores because it is
     * lossless.
     */
    private static String createVideoThumbnailPath(String videoFilePath, int width, int quality) {
        LogUtil.d(TAG, "createVideoThumbnailPath videoPath is " + videoFilePath);

        if (videoFilePath == null) {
            LogUtil.d(TAG, "videoFilePath is null");
            return "";
        }

        String imgPath = createImgPathFromVideoFile(videoFilePath);
        if (imgPath == null) {
            LogUtil.d(TAG, "imgPath is null");
            return "";
        }

        LogUtil.d(TAG, "createVideoThumbnailPath imgPath is " + imgPath);

        File imgFile = new File(imgPath);
        // An existing thumbnail is reused and never regenerated. If no bitmap comes back, the
        // file is deleted again.
        if (!imgFile.exists()) {
            try {
                if(!imgFile.getParentFile().exists())
                    imgFile.getParentFile().mkdirs();

                // The empty file is created first; on any failure the catch deletes it, so a later
                // call retries instead of reusing a broken thumbnail.
                imgFile.createNewFile();
                FileOutputStream fout = new FileOutputStream(imgFile);
                try {
                    // The 200 by 200 size matches the "-200x200" suffix in the file name.
                    Bitmap tBitmap = VideoUtils.createThumbnail(videoFilePath, 200, 200, width);
                    if(tBitmap == null) {
                        throw new Exception("thumbnail bitmap is null");
                    }
                    tBitmap.compress(Bitmap.CompressFormat.PNG, quality, fout);
                    fout.flush();
                } finally {
                    // Closing in finally releases the stream even when the null-bitmap exception
                    // is thrown, before the catch deletes the file.
                    fout.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "获取缩略图失败：" + e.getMessage());
                FileUtils.delete(imgFile);
            }
        }

        // The path comes back even when generation failed and the file was removed, so native code
        // may receive a path to a missing image.
        return imgPath;
    }

    /**
     * Runs on the main looper from the list handlers and may generate one thumbnail per video
     * synchronously; an exception stops the loop and returns only the entries added so far.
     */
    private static String toJson(List<VideoInfo> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (VideoInfo val : list) {
                JSONObject obj = new JSONObject();

                String localSourceUrl = val.localSourceUrl;
                VideoInfo videoInfo = VideoCache.getCloudVideoInfo(localSourceUrl);
                String gamePacketName = VideoCache.getTitle(localSourceUrl);

                obj.put("fileSize", val.fileSize);
                obj.put("duration", val.playTime);
                // Cloud data from VideoCache wins over the local entry for videoId and shared,
                // since it reflects what was uploaded.
                obj.put("videoId", videoInfo != null ? videoInfo.videoId : val.videoId);
                obj.put("date", val.date);
                obj.put("thumbnailURL", createVideoThumbnailPath(val.localSourceUrl, 1, 90));
                // Title order is cached title, then fileDesc, then "": for example, no cached
                // title and fileDesc "Round 3" yields "Round 3".
                obj.put("title", gamePacketName != null ? gamePacketName : val.fileDesc !=null ? val.fileDesc : "");
                // The "fileDesc" key carries the file name, while the description feeds into
                // "title".
                obj.put("fileDesc", val.fileName);
                obj.put("shared", videoInfo != null ? videoInfo.shared : val.shared);
                obj.put("videoPath", val.localSourceUrl);
                obj.put("gamePackageName", val.gamePackageName);
                obj.put("canDeleteVideo", true);
                obj.put("isNewRecording", VideoCache.isNewRecording(val.localSourceUrl));
                jsonArray.put(obj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parse List<VideoInfo> error" + e.getMessage());
        }
        return jsonArray.toString();
    }

    /**
     * Only moment and manual types choose a directory; any other type passes a null directory to
     * VideoCache. Returns null when the cache has no entry for the path.
     */
    private static VideoInfo getVideoInfoByPath(String videoPath, int type) {
        String sourceDir = null;
        if (type == TYPE_MOMENT) {
            sourceDir = PathUtils.getMomentVideoDir() + File.separator;
        } else if (type == TYPE_MANUAL) {
            sourceDir = PathUtils.getManualVideoDir() + File.separator;
        }
        VideoInfo videoInfo = null;
        if (VideoCache.containsVideo(sourceDir, videoPath)) {
            VideoInfo cloudVideoInfo = VideoCache.getCloudVideoInfo(videoPath);
            videoInfo = VideoCache.getLocalVideoInfo(sourceDir, videoPath);
            if (cloudVideoInfo != null) {
                // The local entry takes videoId and shared from the cloud record so share and
                // delete act on the uploaded copy.
                videoInfo.videoId = cloudVideoInfo.videoId;
                videoInfo.shared = cloudVideoInfo.shared;
            }
        }
        return videoInfo;
    }

    /**
     * Used for creative videos only; stops with a toast when the platform app is missing, naming
     * WeChat or QQ where the id matches and an empty name otherwise, then picks the share path by
     * platform id.
     */
    private static void shareNormalVideoToScene(VideoInfo videoInfo, int platId){
        if (!ShareManager.getInstance().isPlatformAppInstalled(PluginApp.getContext(), platId)){
            String appName = "";
            if(ShareManager.getInstance().isWeixinPlatform(platId)) {
                appName = PluginApp.getContext().getResources().getString(R.string.wx_app_name);
            }
            if(ShareManager.getInstance().isQqPlatform(platId)) {
                appName = PluginApp.getContext().getResources().getString(R.string.qq_app_name);
            }

            ToastUtils.makeText(PluginApp.getContext(), String.format(PluginApp.getContext().getResources()
                    .getString(R.string.tip_share_video_no_support_app), appName), 0).show();
            return;
        }
        if(platId == 5) { // 微信好看
            // Builds the extra payload for the first attempt; if shareToWeixinHaokan returns false
            // the code falls back to a webpage share.
            JSONObject jsonObj = ShareManager.buildShareExtra(
                    3, videoInfo.videoId, null);
            boolean ret = ShareHelper.shareToWeixinHaokan(PluginApp.getContext(), videoInfo.localSourceUrl, null
                    ,videoInfo.picUrl, true, jsonObj);
            if(!ret) {
                LogUtil.i(TAG, "share to weixin haokan failed, try share to webpage");
                String customDesc = PluginConfig.getInstance().getShareDescription();
                // A configured share description takes priority; otherwise the game name is
                // formatted into the default text.
                String desc = TextUtils.isEmpty(customDesc)
                        ? String.format(PluginApp.getContext().getResources()
                        .getString(R.string.sub_describe_video), PluginApp.getGameName()) : customDesc;
                String title = videoInfo.fileName;
                UserAccount.Profile profile = LoginManager.getInstance().getAccountProfile();
                String userName;
                String token;
                String userId;
                // Without a valid login profile the webpage share still runs, with null user id,
                // token and name.
                if (profile != null && profile.isValid()) {
                    userId = profile.userId;
                    token = profile.token;
                    userName = profile.userName;
                } else {
                    userId = null;
                    token = null;
                    userName = null;
                }
                WebpageShareManager.getInstance().shareWebpage("", title, desc, videoInfo.picUrl,
                        videoInfo.cloudSourceUrl, videoInfo.videoId, 3, null, userId, token, userName);
                // Only the webpage fallback reports share completion here; the successful first
                // attempt returns without it.
                UiManager.getInstance().onShareFinished(PluginApp.getContext());
                return;
            }
            return;
        }

        if(platId == 6 || platId == 9) {
            // shared is set on this in-memory VideoInfo before sharing; nothing here writes it
            // back to VideoCache.
            videoInfo.shared = true;
            String cloudSourceUrl = videoInfo.cloudSourceUrl;
            ShareManager.getInstance().shareToQq(cloudSourceUrl);
        } else if (platId == 11) {
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            // Unity games may not register their activity with ActivityTracker, so UnityPlayer's
            // current activity is the fallback.
            if (activity == null && GameEngineInfo.getInstance(PluginApp.getContext()).isUnityGame()) {
                activity = UnityPlayer.currentActivity;
            }
            if (activity == null) {
                LogUtil.e(TAG,"shareToSlugSdk failed, failed to get gameactivity");
                return;
            }
            String url = SlugUrlBuilder.buildShareUrl(videoInfo.videoId, videoInfo.picUrl);
            LogUtil.d(TAG,"shareToSlugSdk url: " + url);
            // An empty built URL skips the share without any message to the user.
            if(!TextUtils.isEmpty(url))
                SlugShareHelper.share(activity, url);
        }else{
            videoInfo.shared = true;
            ShareHelper.shareVideo(platId, videoInfo, videoInfo.cloudSourceUrl);
        }
    }

    /**
     * Used for moment and manual videos; it overwrites fileDesc with the fixed share title before
     * any share path runs.
     */
    private static void shareVideoToChannel(VideoInfo videoInfo, int platId) {
        String videoFilePath = videoInfo.localSourceUrl;
        videoInfo.fileDesc = PluginApp.getContext().getResources().getString(R.string.fix_share_title);
        boolean isWxRecordVideo = ShareManager.isWxRecordVideo(videoFilePath);
        // The WeChat short-video path needs all of: platform 4 or 8, a WeChat-recorded file, the
        // feature enabled, canUploadByWx and a non-empty wxVideoId; if any fails, control falls
        // through to the generic share.
        if ((platId == 4  || platId == 8) && isWxRecordVideo && QmiEnvironment.isWxVideoUploadEnabled()) {  // 是否使用微信上传短视频
            boolean canUploadByWx = ShareManager.canUploadByWx(PluginApp.getContext(), videoFilePath);
            LogUtil.d(TAG, "can use weixin upload short video:" + canUploadByWx);
            if(canUploadByWx) {
                VideoInfo wxVideoInfo = ShareManager.getWxVideoInfo(videoFilePath);
                if(wxVideoInfo != null && !TextUtils.isEmpty(wxVideoInfo.wxVideoId)) {
                    ShareManager.getInstance().shareWxVideo(PluginApp.getContext(), wxVideoInfo, platId,
                            2, null);
                    return;
                }
            }
        }

        ShareManager.getInstance().shareVideo(PluginApp.getContext(), videoInfo, platId);
    }

    // 真正开始上传任务
    private static void startUpload(String path, VideoInfo videoInfo) {
        // videoInfo must be non-null because fileDesc is read before the path check; upload
        // guarantees this. A null path does nothing.
        String desc = videoInfo.fileDesc;
        if (path != null){
            UploadManager manager = UploadManager.getInstance(0L);
            VideoUploadTask uploadTask = new VideoUploadTask();
            uploadTask.gamePackageName = QmiEnvironment.getGamePackageName();
            uploadTask.description = desc;
            uploadTask.uploadFilePath = path;
            // Every task is marked Manual even when the video came from the moment list; once
            // queued, onTaskListChange attaches its callbacks.
            uploadTask.videoType = VideoUploadTask.VideoType.Manual.value();
            manager.upload(uploadTask);
            LogUtil.i(TAG, "startUpload " + path + ":" + desc);
        }
    }

    private static void uploadInner(final String path, final VideoInfo videoInfo){
        // Mobile data is checked first so a metered connection always asks for confirmation,
        // showing the file size in megabytes; cancel reports 0 and confirm reports 1 before
        // uploading.
        if (NetworkUtils.isMobileNetwork(PluginApp.getContext())){
            UiManager.getInstance().showWifiAlertDialog(new ManualAlertWiFiDialog.Listener() {
                @Override
                public void onCancel() {
                    ReportManager.getInstance().reportValue("free_video_upload",
                            "nowifi_upload",
                            0);
                }

                @Override
                public void onConfirm() {
                    ReportManager.getInstance().reportValue("free_video_upload",
                            "nowifi_upload",
                            1);
                    startUpload(path, videoInfo);
                }
            }, SizeUtils.Mb.fromBytes(videoInfo.fileSize) + "M");
        } else if (NetworkUtils.isNetworkAvailable(PluginApp.getContext())){
            startUpload(path, videoInfo);
        } else {
            // With no network at all the user only gets a toast and nothing is queued.
            UiManager.getInstance().showToast(R.string.toast_please_connect_network);
        }
    }


    private static void upload(String path, VideoInfo videoInfo){
        // Login is checked before videoInfo, so a logged-out user gets the login toast even for an
        // unknown path.
        boolean isLogin = LoginManager.getInstance().isLogin();

        LogUtil.d(TAG, "isLogin：" + isLogin);

        /**埋点上报*/
        ReportManager.getInstance().report("free_video_upload", "start_upload");

        if (isLogin) {
            LogUtil.d(TAG, "isLogin is true");

            // A path missing from VideoCache ends here silently, after start_upload was already
            // reported.
            if (videoInfo == null) {
                return;
            }
            uploadInner(path, videoInfo);
        } else {
            /**埋点上报*/
            ReportManager.getInstance().reportValue("free_video_upload", "fail_upload", 204);
            UiManager.getInstance().showToast(R.string.qmi_login_text_syb);

            LogUtil.d(TAG, "onLoginCancel ====");
            return;
        }
    }

    /**
     * 关闭界面
     */
    public static void closeLocalVideoDialog() {
        // Undoes the registrations made in init for the red-dot and record observers and the
        // upload listener, then releases VideoCache and reports the close.
        EventCenter.getInstance().removeObserver(redDotStatusListener);
        EventCenter.getInstance().removeObserver(recordSuccessStatusListener);
        VideoCache.setShowing(false);
        VideoCache.release();
        UploadManager.getInstance(0L).removeTaskListListener(mTaskListListener);

        //打点
        StatReporter.reportClose();
    }

    /**
     * synchronized keeps two concurrent inits from interleaving their registrations; TYPE_CREATIVE
     * loads no list here.
     */
    public static synchronized void initLocalVideoListManager4Lua(int type) {
        mCurType = type;

        EventCenter.getInstance().addObserver(redDotStatusListener, "redDotNotify",
                1, 0);
        EventCenter.getInstance().addObserver(recordSuccessStatusListener, "RecorderStatusNotify",
                2);
        // refreshObserver is registered once per what value because it handles both the moment (0)
        // and manual (1) reloads.
        EventCenter.getInstance().addObserver(refreshObserver, "localVideoNotify",
                1);
        EventCenter.getInstance().addObserver(refreshObserver, "localVideoNotify",
                0);

        if (type == TYPE_MANUAL){
            LocalVideoLoader.getInstance().loadManualVideos(QmiEnvironment.getGamePackageName(), mManualVideoHandler);
        } else if (type == TYPE_MOMENT) {
            LocalVideoLoader.getInstance().loadMomentVideos(QmiEnvironment.getGamePackageName(), mMomentVideoHandler);
        }

        UploadManager.getInstance(0L).addTaskListListener(mTaskListListener);

        // Goes straight to native code, skipping the mIsSREventPostEnable gate, so the dialog
        // request is sent even before setSREventPostEnable.
        nativeSREventPost(EVENT_SHOW_DIALOG, type, "");

        //打点
        String manualDir = PathUtils.getManualVideoDir();
        // The open statistic is reported only when a manual directory is available.
        if(!TextUtils.isEmpty(manualDir)) {
            StatReporter.reportOpen(manualDir, 1728);
        }
    }

    /**
     * 分享视频
     * @param videoFilePath
     * @param type 视频类型
     */
    public static void shareVideo(String videoFilePath, final int type) {
        VideoInfo parsedInfo;

        // For creative videos the string is JSON with vid, title, desc, thumbnailURL and linkUrl;
        // any missing key throws, parsedInfo becomes null and nothing is shown.
        if (type == TYPE_CREATIVE) {
            try {
                JSONObject obj = new JSONObject(videoFilePath);
                parsedInfo = new VideoInfo();
                parsedInfo.videoId = obj.getString("vid");
                parsedInfo.fileName = obj.getString("title");
                parsedInfo.fileDesc = obj.getString("desc");
                parsedInfo.picUrl = obj.getString("thumbnailURL");
                parsedInfo.cloudSourceUrl = obj.getString("linkUrl");
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                parsedInfo = null;
            }
        } else {
            // Opening the share dialog counts as viewing, so the new-recording mark is cleared
            // even if sharing is then cancelled.
            VideoCache.clearNewRecording(videoFilePath);
            parsedInfo = getVideoInfoByPath(videoFilePath, type);
        }

        if (parsedInfo == null) return;

        // A final copy is needed so the anonymous listener can capture it.
        final VideoInfo videoInfo = parsedInfo;
        // The dialog receives videoFilePath as given, which for creative videos is the JSON text.
        UiManager.getInstance().showShareDialog(videoFilePath, new ShareDialog.OnShareListener() {
            @Override
            public void onShareToChannel(int platid) {
                LogUtil.d(TAG, "onShareToChannel: " + platid);

                if (type == TYPE_CREATIVE) {
                    shareNormalVideoToScene(videoInfo, platid);
                } else {
                    shareVideoToChannel(videoInfo, platid);
                }


            }

            @Override
            public void onShareCancel() {
                LogUtil.d(TAG, "onShareCancel");
            }
        });

    }

    /**
     * 删除视频
     * @param path
     */
    public static void deleteVideo(String path, int type){
        // The lookup must come first because VideoCache.deleteVideo below removes the entry that
        // getVideoInfoByPath needs.
        VideoInfo videoInfo = getVideoInfoByPath(path, type);
        if (videoInfo == null) return;

        // 删除本地文件时取消视频上传
        if (path != null && mUploadTasks.containsKey(path)){
            UploadTask uploadTask = mUploadTasks.get(path);
            if (uploadTask != null){
                uploadTask.cancle();
            }
        }

        String videoId = videoInfo.videoId;

        if (VideoCache.isNewRecording(path)){
            VideoCache.clearNewRecording(path);
        }

        // The reference count is read before the video id is removed, so the red-dot decision uses
        // the count from before this deletion.
        int referenceCount = VideoCache.getReferenceCount(videoInfo.localSourceUrl);

        if (VideoCache.containsVideoId(videoId)) {
            VideoCache.removeVideoId(videoId);
        }

        // Example: deleting the only cached video when its reference count is 0 leaves a video
        // count of 0, so the red dot is hidden.
        if (VideoCache.getVideoCount() == 0 && referenceCount == 0){
            RedDotNotifier.getInstance().notifyRedDot(1); // 删除最后一个视频隐藏小红点
        }

        // Cache entries and the thumbnail are removed even if the file deletion below fails.
        VideoUtils.cleanUp(path);
        VideoCache.deleteVideo(path);

        deleteThumbnailFromVideoFile(path);

        if (VideoFileUtils.deleteFile(path)){

            if (type == TYPE_MANUAL) {
                mManualVideoInfo.remove(videoInfo);
                LogUtil.d(TAG, "delete videoFile is " + path + ":" + type);
                // Only the manual list hides the red dot when it becomes empty; emptying the
                // moment list does not.
                if (mManualVideoInfo.size()==0){
                    RedDotNotifier.getInstance().notifyRedDot(1); // 删除管理列表最后一个视频隐藏小红点
                }
            } else if (type == TYPE_MOMENT) {
                LogUtil.d(TAG, "delete videoFile is " + path + ":" + type);
                mMomentVideoInfo.remove(videoInfo);
            }
            sendSREvent2UE(EVENT_DELETE_VIDEO, 0, path); // 本地文件被删除
        } else {
            sendSREvent2UE(EVENT_DELETE_VIDEO, -2, path); // 本地文件删除失败
        }
    }

    /**
     * 播放视频
     * @param path
     * @param type
     */
    public static void playVideo(final String path, final int type) {
        // Null or empty paths are ignored; everything else runs on the UI thread because it may
        // show dialogs, toasts or the player.
        if (path == null || path.isEmpty()) {
            return;
        }

        PluginApp.runOnUiThread(new Runnable() {
            public void run() {
                if (type == TYPE_MANUAL || type == TYPE_MOMENT) {
                    VideoCache.clearNewRecording(path);
                    VideoInfo videoInfo = getVideoInfoByPath(path, type);
                    // A cache miss or a zero-byte file shows the no-content toast instead of
                    // opening the player.
                    if ((videoInfo == null) || (videoInfo.fileSize == 0)) {
                        UiManager.getInstance().showToast(R.string.toast_vedio_no_content);
                    } else {
                        UiManager.getInstance().playVideo(2, videoInfo.localSourceUrl);
                    }
                } else { // 其它类型，如 TYPE_CREATIVE
                    // The prefix also matches "https"; such paths are streamed through VideoProxy,
                    // with the same mobile-data confirmation and report keys as uploading.
                    if (path.startsWith("http")) { // 播放线上小助手视频
                        if (PluginApp.getContext() == null) {
                            return;
                        }
                        if (NetworkUtils.isMobileNetwork(PluginApp.getContext())) {
                            UiManager.getInstance().showWifiAlertDialog(new ManualAlertWiFiDialog.Listener() {
                                @Override
                                public void onCancel() {
                                    ReportManager.getInstance().reportValue("free_video_upload",
                                            "nowifi_upload",
                                            0);
                                }

                                @Override
                                public void onConfirm() {
                                    ReportManager.getInstance().reportValue("free_video_upload",
                                            "nowifi_upload",
                                            1);
                                    // The proxy URL is built only after the user confirms mobile
                                    // data use.
                                    String url = VideoProxy.getInstance(PluginApp.getContext()).getProxyUrl(path);
                                    UiManager.getInstance().playVideo(2, url);
                                }
                            }, "");
                        } else if (NetworkUtils.isNetworkAvailable(PluginApp.getContext())) {
                            String url = VideoProxy.getInstance(PluginApp.getContext()).getProxyUrl(path);
                            UiManager.getInstance().playVideo(2, url);
                        } else {
                            UiManager.getInstance().showToast(R.string.toast_please_connect_network);
                        }
                    } else { // 播放线上小助手视频本地缓存
                        File file = new File(path);
                        // A missing cached file is ignored without telling the user.
                        if (file.exists()) {
                            UiManager.getInstance().playVideo(2, path);
                        }
                    }
                }
            }
        });
    }

    /**
     * 取消上传视频
     * @param path
     */
    public static void cancelUploadVideo(String path){
        // Only tasks that onTaskListChange has already put in mUploadTasks can be cancelled; a
        // path not yet seen there is ignored.
        if (path != null && mUploadTasks.containsKey(path)){
            UploadTask uploadTask = mUploadTasks.get(path);
            if (uploadTask != null){
                uploadTask.cancle();
            }
        }
    }

    /**
     * 上传视频
     * @param path
     */
    public static void uploadVideo(String path, int type){
        if (path==null || path.isEmpty()){
            return;
        }
        // The new-recording mark is cleared before login and network checks, so it stays cleared
        // even if the upload never starts.
        VideoCache.clearNewRecording(path);
        VideoInfo videoInfo = getVideoInfoByPath(path, type);
        upload(path, videoInfo);
    }

    /**
     * 获取视频列表
     */
    public static void getVideoInfo(int type) {
        // Opening the manual tab hides the red dot in both the preference, through the main-thread
        // handler, and RedDotNotifier.
        mCurType = type;
        if (type == TYPE_MANUAL){
            sendMsg(WHAT_RED_DOT, false);
            RedDotNotifier.getInstance().notifyRedDot(1); // 打开管理，隐藏小红点。
            LocalVideoLoader.getInstance().loadManualVideos(QmiEnvironment.getGamePackageName(), mManualVideoHandler);
        } else if (type == TYPE_MOMENT) {
            LocalVideoLoader.getInstance().loadMomentVideos(QmiEnvironment.getGamePackageName(), mMomentVideoHandler);
        }

        // Example: getVideoInfo(2) sets the flag false, so uploads that finish while the manual
        // tab is current do not light the moment red dot.
        mIsBroadCastRedDot = type == TYPE_MOMENT;
    }

    public static boolean isShowRedDot(){
        // Reads the preference on the caller's thread, which may not yet reflect a change still
        // queued in mRedDotHandler.
        return RedDotPreference.getInstance().isShowRedDot();
    }

    public static void setRedDot(boolean isShow){
        // Writes directly on the caller's thread, unlike the observer path that goes through
        // mRedDotHandler.
        RedDotPreference.getInstance().setShowRedDot(isShow);
    }

    /**
     * 获取实际时间戳
     * @param videoFilePath
     * @return
     */
    public static String getVideoActualTimestamp(String videoFilePath) {

        // Output example:
        // {"hpjyGameID":"b1","clipID":"c1","storyID":"s1","actualTimestamps":[{"startTime":..,"endTime":..}]};
        // org.json drops keys whose value is null, and actualTimestamps is left out when there are
        // no timestamps.
        Timestamp[] originTimestamps = VideoTimestampManager.getInstance().getActualTimestamps(videoFilePath);
        String clipId = VideoTimestampManager.getInstance().getClipId(videoFilePath);
        String battleId = VideoTimestampManager.getInstance().getBattleId(videoFilePath);
        String storyId = VideoTimestampManager.getInstance().getStoryId(videoFilePath);

        JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            obj.put("hpjyGameID", battleId);
            obj.put("clipID", clipId);
            obj.put("storyID", storyId);

            if (originTimestamps != null) {
                for (Timestamp t : originTimestamps) {
                    JSONObject valParam = new JSONObject();
                    valParam.put("startTime", t.startTime);
                    valParam.put("endTime", t.endTime);
                    jsonArray.put(valParam);
                }

                obj.put("actualTimestamps", jsonArray);
            }
        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned.
            LogUtil.i(TAG, e.getMessage());
        }

        return obj.toString();
    }

    /**
     * 将标题信息缓存起来
     *
     * @param filePath
     * @param title
     */
    public static void setManualTitle(String filePath, String title) {
        LogUtil.i(TAG, "setManualTitle videoPath : " + filePath + " , title : " + title);
        // An empty or null title leaves any saved title in place instead of clearing it.
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        if (title != null && title.length() >0 ) {
            VideoCache.saveTitle(filePath, title, null, true);
        }
    }

    public static void setSREventPostEnable() {
        // Switches on once and nothing here turns it off.
        LogUtil.i(TAG, "setSREventPostEnable");
        mIsSREventPostEnable = true;
    }

    private static void sendSREvent2UE(int messageId, int state, String videoFile) {
        // Events sent before the gate opens are dropped and logged, not queued, so native code
        // must enable posting before asking for lists.
        if (mIsSREventPostEnable) {
            nativeSREventPost(messageId, state, videoFile);
        } else {
            LogUtil.i(TAG, "native SREventPost not connect");
        }
    }
}

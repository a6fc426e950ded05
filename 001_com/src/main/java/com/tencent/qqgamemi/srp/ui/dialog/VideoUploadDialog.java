/*
 * A floating panel that uploads a recorded video and then offers share channels once the video's
 * info is cached. onCreateContent inflates and centers the panel, registers a task-list listener
 * and calls loadVideoState, which shows the share view on a cache hit, adopts a matching in-flight
 * UploadManager task, or starts a new upload. Every start or resume passes a network check, then a
 * login check, then resumeOrStartUpload. On a mobile network the work is deferred:
 * resumeUploadPending makes onResume post message 1, whose handler runs retryUpload(true) and
 * shows a WiFi alert. An optional short video keeps its own path, task and flags, and is uploaded
 * or shared when share mode 1 targets channel 4.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.AppInfo;
import com.tencent.qqgamemi.plugin.PluginHelper;
import com.tencent.qqgamemi.plugin.PluginInfo;
import com.tencent.qqgamemi.plugin.account.AccountManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoInfoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.login.ConfigStore;
import com.tencent.qqgamemi.srp.login.LoginCallback;
import com.tencent.qqgamemi.srp.login.QMiLoginManager;
import com.tencent.qqgamemi.srp.login.ShareManager;
import com.tencent.qqgamemi.srp.ui.UiManager;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.util.ArgumentChecks;
import com.tencent.qqgamemi.srp.util.FileUtils;
import com.tencent.qqgamemi.upload.UploadManager;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * The cancel, retry and close buttons all route to onClick; share-channel clicks go through the
 * ShareView listener set in initViews.
 */
public class VideoUploadDialog extends SRPNotFullFloatPanel implements View.OnClickListener {
    private static final String logTag = VideoUploadDialog.class.getSimpleName();

    private ViewGroup uploadProgressLayout;
    private ProgressBar uploadProgressBar;
    private TextView progressText;
    private ViewGroup errorLayout;
    private ViewGroup shareLayout;
    private ViewGroup shareProgressLayout;
    private TextView titleText;
    private ShareView shareView;

    /**
     * Path of the main video; if it is empty, the panel dismisses itself during onCreateContent.
     */
    private String videoPath;
    /**
     * Non-null once the cache holds info for videoPath, meaning the video can be shared; sharing
     * uses it and never starts an upload.
     */
    private VideoInfo videoInfo;
    private VideoUploadTask uploadTask;
    private Context context;
    /**
     * True once the task has been handed to UploadManager or adopted from its list; it makes
     * resumeOrStartUpload resume instead of calling upload() a second time.
     */
    private boolean uploadStarted;
    /**
     * Set only on a mobile network; consumed in onResume, which schedules message 1 so the user is
     * asked before using mobile data.
     */
    private boolean resumeUploadPending;
    private long lastActionTime;
    /**
     * Channel id from the last share click, kept so shareShortVideo can reuse it.
     */
    private int shareChannel;
    private ShareManager.ShareCallback shareCallback;
    private UploadManager.OnUploadTaskListListener uploadTaskListListener;

    /**
     * A value of 1 sends the retry button down the short-video path, and a value of 2 selects
     * share mode 2 in shareToChannel; any other value behaves like 1 there.
     */
    private int uploadMode;
    /**
     * The short video keeps its own path, cached info, task and in-progress flag, mirroring
     * videoPath, videoInfo, uploadTask and uploadStarted.
     */
    private String shortVideoPath;
    private VideoInfo shortVideoInfo;
    private VideoUploadTask shortVideoUploadTask;
    private boolean shortVideoUploading;
    private long lastShareTime;
    /**
     * Runs on the main looper. Message 1 clears the pending flag and calls retryUpload(true), so
     * cancelling the WiFi alert dismisses the panel instead of showing the error layout.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                resumeUploadPending = false;
                retryUpload(true);
                return true;
            }
            return false;
        }
    });

    /**
     * Setup order matters: the layout must be inflated before initViews looks up views, and the
     * listener is registered before loadVideoState may start an upload.
     */
    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        // The plugin context is used for resources, network checks, account lookup and login.
        context = PluginHelper.getContext();

        setContentView(R.layout.upload_video_layout);
        initViews();

        //居中显示悬浮窗口
        centerPanel();

        // Registered here and removed in onDetach.
        UploadManager.getInstance(AccountManager.getInstance(context).getAppRuntime()).addTaskListListener(uploadTaskListListener);

        // 首先检测是否在上传和上传完成，尝试着直接分享
        if (!TextUtils.isEmpty(videoPath)) {
            loadVideoState();
        } else {
            LogUtil.i(logTag, "video path is empty");
            // Only the main flow is abandoned; the short-video lookup below still runs.
            dismiss();
        }

        // 检测是否在上传短时视频
        if (!TextUtils.isEmpty(shortVideoPath)) {
            LogUtil.i(logTag, "short video path is not null");

            // A cache hit means the short video is already uploaded; otherwise an existing task
            // for it is adopted, so resumeShortVideoUpload resumes it instead of queuing a
            // duplicate.
            final VideoInfo shortVideo = VideoInfoCache.getVideoInfo(shortVideoPath);
            if (shortVideo != null) {
                LogUtil.i(logTag, "get short video info from cache");
                shortVideoInfo = shortVideo;
            } else {
                UploadTask shortTask = findUploadTask(context, shortVideoPath);
                if (shortTask != null && shortTask instanceof VideoUploadTask) {
                    LogUtil.i(logTag, "get short video uploading task");
                    shortVideoUploading = true;
                    shortVideoUploadTask = (VideoUploadTask) shortTask;
                }
            }
        }
    }

    /**
     * Places the panel so equal space is left on each side, e.g. screen width 1080 and panel width
     * 600 give x = 240. With no context both screen sizes stay 0 and the offsets become negative.
     * The layout is only pushed to the window while the panel is showing.
     */
    private void centerPanel() {
        int screenWidth = 0, screenHeight = 0;
        WindowManager.LayoutParams panelParams = getWindowParams();
        if (this.context != null) {
            screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        }

        int panelWidth = getContentView().getMeasuredWidth();
        int panelHeight = getContentView().getMeasuredHeight();
        panelParams.x = (screenWidth - panelWidth) / 2;
        panelParams.y = (screenHeight - panelHeight) / 2;
        if (isShowing) {
            // 51 即 Gravity.TOP | Gravity.LEFT
            updateLayout(51, panelParams.x, panelParams.y);
        }
    }

    private void initViews() {
        uploadProgressLayout = (ViewGroup) findViewById(R.id.upload_progress_layout);
        uploadProgressBar = (ProgressBar) findViewById(R.id.upload_progress);
        progressText = (TextView) findViewById(R.id.upload_progress_text);
        errorLayout = (ViewGroup) findViewById(R.id.upload_error_layout);
        shareLayout = (ViewGroup) findViewById(R.id.upload_share_layout);
        titleText = (TextView) findViewById(R.id.upload_title);
        shareView = (ShareView) findViewById(R.id.upload_share_view);

        // 渠道
        shareView.initChannels();
        // The video info is looked up lazily because the upload may finish after the panel opened.
        // The clicked view's id is passed on as the share channel.
        shareView.setOnShareClickListener(new ShareView.OnShareClickListener() {
            @Override
            public void onShareClick(View v) {
                LogUtil.i(logTag, "share view clicked." + v.getId());
                if (videoInfo == null) {
                    videoInfo = VideoInfoCache.getVideoInfo(videoPath);
                }
                if (videoInfo != null) {
                    shareToChannel(context, videoInfo, v.getId());
                } else {
                    LogUtil.i(logTag, "share failed video info is null");
                    showShareFailedToast();
                }
            }
        });

        shareProgressLayout = (ViewGroup) findViewById(R.id.upload_share_progress_layout);

        findViewById(R.id.upload_btn_cancel_upload).setOnClickListener(this);
        findViewById(R.id.upload_btn_retry_upload).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    private void showShareFailedToast() {
        UiManager.getInstance().showToast("分享失败，请重试!");
    }

    /**
     * A missing file is only logged and the flow carries on. A cache miss keeps any videoInfo
     * already set rather than clearing it.
     */
    private void loadVideoState() {
        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (videoFile == null || !videoFile.exists()) {
                LogUtil.i(logTag, "video file is null or video file not exists");
            }

            VideoInfo info = VideoInfoCache.getVideoInfo(videoPath);
            if (info != null) {
                videoInfo = info;
            }

            if (videoInfo != null) {
                LogUtil.i(logTag, "cached video info is not null");
                showShareContent();
            } else {
                // An existing task seeds the progress bar from its total and sent sizes, and
                // uploadStarted is set so that later steps resume that task instead of
                // re-uploading.
                UploadTask task = findUploadTask(context, videoPath);
                if (task != null && task instanceof VideoUploadTask) {
                    LogUtil.i(logTag, "video is uploading.");

                    // 正在上传中
                    VideoUploadTask videoTask = (VideoUploadTask) task;
                    updateProgress(videoTask.fileSize, videoTask.getSentFileSize());
                    uploadStarted = true;
                    uploadTask = videoTask;
                    checkNetworkAndUpload();
                } else {
                    LogUtil.i(logTag, "new video share request :" + videoPath);
                    // 没有在上传中的任务，新上传
                    checkNetworkAndUpload();
                }
            }
        }
    }

    /**
     * Linear scan that returns the first task whose uploadFilePath equals the path. It returns
     * null when context is null, the path is empty, the list is null or empty, or nothing matches.
     */
    private static UploadTask findUploadTask(Context context, String videoPath) {
        UploadTask task = null;
        if (context == null || TextUtils.isEmpty(videoPath)) {
            return task;
        }

        List<UploadTask> taskList = UploadManager.getInstance(AccountManager.getInstance(context).getAppRuntime()).getTaskList();
        if (taskList != null && taskList.size() > 0) {
            for (UploadTask t : taskList) {
                if (t != null) {
                    if (videoPath.equals(t.uploadFilePath)) {
                        task = t;
                        break;
                    }
                }
            }
        }
        return task;
    }

    /**
     * Pauses both uploads and cancels any share in progress for videoPath before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        pauseUploads();
        cancelShare();
        super.onDestroy();
    }

    private void pauseUploads() {
        if (uploadTask != null) {
            uploadTask.pause();
        }
        if (shortVideoUploadTask != null) {
            shortVideoUploadTask.pause();
        }
    }

    /**
     * The share is keyed by the main video path only.
     */
    private void cancelShare() {
        LogUtil.i(logTag, "cancelShare called");
        ShareManager.getInstance().cancelShare(context, videoPath);
    }

    /**
     * Clears the task's callback along with the listener, so the task stops calling back into a
     * detached panel.
     */
    @Override
    protected void onDetach() {
        UploadManager.getInstance(AccountManager.getInstance(context).getAppRuntime()).removeTaskListListener(uploadTaskListListener);
        if (uploadTask != null) {
            uploadTask.uploadTaskCallback = null;
        }
        super.onDetach();
    }

    /**
     * Returning from the network-type dialog triggers the deferred retry; the 500 ms delay goes
     * through the main-looper handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 网络类型变更导致弹框，点确定后resume，继续上传
        if (resumeUploadPending) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * The base panel is constructed with null.
     */
    protected VideoUploadDialog() {
        super(null);
    }

    /**
     * Cancel pauses the uploads but leaves any share alone, while close also cancels the share.
     * Retry passes false so that a WiFi-alert cancel shows the error layout instead of dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.upload_btn_cancel_upload:
            // 取消上传
            pauseUploads();
            dismiss();
            break;
        case R.id.upload_btn_retry_upload:
            // 重新上传
            if (!TextUtils.isEmpty(shortVideoPath) && uploadMode == 1) {
                retryShortVideoUpload();
            } else {
                showUploadProgress();
                retryUpload(false);
            }
            break;
        case R.id.btn_close:
            // 关闭悬浮框
            pauseUploads();
            cancelShare();
            dismiss();
            break;
        }
    }

    /**
     * The error, progress and share layouts are mutually exclusive: each show method makes exactly
     * one of them visible and sets the matching title.
     */
    private void showUploadError() {
        titleText.setText(context.getResources().getText(R.string.tip_title));
        uploadProgressLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showUploadProgress() {
        titleText.setText(context.getResources().getText(R.string.tip_title));
        errorLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        uploadProgressLayout.setVisibility(View.VISIBLE);
    }

    private void showShareContent() {
        titleText.setText(context.getResources().getText(R.string.share_content));
        uploadProgressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On WiFi it uploads at once, on mobile it only raises the pending flag, and with no network
     * it shows the error layout and a toast.
     */
    private void checkNetworkAndUpload() {
        if (NetworkUtils.isWifi(context)) { // wifi
            checkLoginAndUpload();
        } else {
            if (NetworkUtils.isMobile(context)) { // 2g/3g网络
                resumeUploadPending = true;
            } else { // 没有网络
                showUploadError();
                UiManager.getInstance().showToastById(R.string.toast_please_connect_network);
            }
        }
    }

    /**
     * The retry flag decides what a cancelled WiFi alert does: true dismisses the panel and false
     * shows the error layout. Reports 0 and 1 record cancel and confirm.
     */
    private void retryUpload(final boolean retry) {
        if (NetworkUtils.isWifi(context)) { // wifi
            checkLoginAndUpload();
            lastActionTime = System.currentTimeMillis();
        } else {
            if (NetworkUtils.isMobile(context)) { // 2g/3g网络
                // The remaining size is shown in the alert; it is null when the file is missing.
                String stillUploadSize = getUploadSizeText();
                if (!TextUtils.isEmpty(stillUploadSize)) {
                    UiManager.getInstance().showWiFiAlert(new AlertWiFiDialog.WiFiAlertCallback() {
                        @Override
                        public void onCancel() {
                            ReportManager.getInstance().report("video_upload", "nowifi_upload", 0);
                            if (retry) {
                                dismiss();
                            } else {
                                showUploadError();
                            }
                        }

                        @Override
                        public void onConfirm() {
                            ReportManager.getInstance().report("video_upload", "nowifi_upload", 1);
                            checkLoginAndUpload();
                            lastActionTime = System.currentTimeMillis();
                        }
                    }, stillUploadSize);
                } else {
                    // With no size text, only a log line results and nothing is uploaded.
                    File videoFile = new File(videoPath);
                    if (videoFile == null || !videoFile.exists()) {
                        LogUtil.i(logTag, "video file is not exists");
                    }
                }
            } else { // 没有网络
                showUploadError();
                UiManager.getInstance().showToastById(R.string.toast_please_connect_network);
            }
        }
    }

    /**
     * Returns null if the path is empty or the file is missing; otherwise the megabytes still to
     * send, formatted with two decimals.
     */
    private String getUploadSizeText() {
        String stillUploadSize = null;
        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (videoFile == null || !videoFile.exists()) {
                LogUtil.i(logTag, "retry upload video file is null or not exists");
            } else {
                // If toMegabytes gives 10.0 for the file and 3.456 for the sent bytes, the
                // remainder 6.544 rounds half-up to "6.54M".
                double videoFileSize = ArgumentChecks.Size.toMegabytes(videoFile.length());
                if (uploadTask != null) {
                    videoFileSize -= ArgumentChecks.Size.toMegabytes(uploadTask.getSentFileSize());
                }
                String sizeDouble = new BigDecimal(videoFileSize).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
                stillUploadSize = sizeDouble;
            }
        }
        return stillUploadSize;
    }

    /**
     * The start report is sent before the path check, so an empty path still reports.
     */
    private void startUpload() {
        ReportManager.getInstance().report("video_upload", "start_upload");
        if (TextUtils.isEmpty(videoPath)) {
            LogUtil.i(logTag, "startUpload video path is empty");
            return;
        }

        // The task is built only once and reused by later retries; FileUtils.isSmallVideo chooses
        // the Small or Moment type.
        if (uploadTask == null) {
            VideoUploadTask task = new VideoUploadTask();
            task.appId = AppInfo.getAppId();
            task.uploadFilePath = videoPath;

            if (FileUtils.isSmallVideo(task.uploadFilePath)) {
                task.videoType = VideoUploadTask.VideoType.Small.getValue();
            } else {
                task.videoType = VideoUploadTask.VideoType.Moment.getValue();
            }
            task.pluginVersion = PluginInfo.getInstance().getVersion();
            uploadTask = task;
        }
        // The uploadStarted guard keeps the same task from being queued twice.
        if (!uploadStarted) {
            UploadManager.getInstance(AccountManager.getInstance(PluginHelper.getContext()).getAppRuntime()).upload(uploadTask);
        }
        uploadStarted = true;
        lastActionTime = System.currentTimeMillis();
        LogUtil.d(logTag, "startUpload " + videoPath);
    }

    /**
     * The upload continues at once if the user is logged in; otherwise it continues after a
     * successful login. A cancelled login reports code 204 and shows the error layout.
     */
    private void checkLoginAndUpload() {
        LogUtil.i(logTag, "start or resume upload video, check login");
        lastActionTime = System.currentTimeMillis();
        if (AccountManager.isLogin()) {
            resumeOrStartUpload();
        } else {
            QMiLoginManager.getInstance().login(context, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    resumeOrStartUpload();
                }

                @Override
                public void onLoginCancel() {
                    ReportManager.getInstance().report("video_upload", "fail_upload", 204);
                    LogUtil.i(logTag, "start or resume upload video fail, login cancel.");
                    showUploadError();
                }
            });
        }
    }

    /**
     * The choice depends only on uploadStarted, so an adopted task is resumed, never restarted.
     */
    private void resumeOrStartUpload() {
        if (!uploadStarted) {
            startUpload();
        } else {
            resumeUploadTask();
        }
    }

    /**
     * Other statuses and a null task leave the upload untouched; only the timestamp is updated.
     */
    private void resumeUploadTask() {
        if (uploadTask != null) {
            int status = uploadTask.getTaskStatus();
            // 仅在可恢复的状态下继续上传
            if (status == 2 || status == 5) {
                uploadTask.resume();
            }
        }
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * A zero total returns early to avoid dividing by zero.
     */
    private void updateProgress(float total, float sent) {
        if (total == 0) {
            return;
        }

        // For example, total 2,000,000 and sent 500,000 give 25 and the text "25%"; the cast
        // truncates, so 99.9 shows as 99.
        final int percent = (int) (sent * 1.0 / total * 100);
        final String percentText = String.format("%s%%", percent);
        LogUtil.i(logTag, "progress is " + total + ":" + sent + ":" + percent);

        // The widget updates are posted to the UI thread.
        PluginHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadProgressBar.setProgress(percent);
                progressText.setText(percentText);
            }
        });
    }

    /**
     * The channel is stored first because shareShortVideo reads the field rather than a parameter.
     */
    private void shareToChannel(Context context, VideoInfo videoInfo, int shareChannel) {
        this.shareChannel = shareChannel;

        ReportManager.getInstance().reportVideo(videoInfo.videoId, "video_share", "generate_share_channel", shareChannel);
        final int shareMode = uploadMode == 2 ? 2 : 1;

        String extraInfo = PluginHelper.PluginContext.getExtraInfo(shortVideoPath);
        String shortGameId = ConfigStore.getGameId(shortVideoPath, true);
        LogUtil.i(logTag, "extraInfo: " + extraInfo + ", gameId:" + shortGameId);

        // In share mode 1 with channel 4, a non-empty short game id diverts to the short video.
        // Without one, the main video is shared instead.
        if (shareMode == 1 && 4 == shareChannel) {
            if (!TextUtils.isEmpty(shortGameId)) {
                shareShortVideo();
                return;
            } else {
                LogUtil.i(logTag, "share game id is null.");
            }
        }

        // extraInfo is only logged; the share uses the main video info and the computed mode.
        ShareManager.getInstance().share(context, videoInfo, shareChannel, shareMode, shareCallback);
        LogUtil.i(logTag, "shareToChannel finish:" + shareChannel);
    }

    /**
     * With cached info the short video is shared directly. Without it, only an upload or resume is
     * started and no share is issued here.
     */
    private void shareShortVideo() {
        LogUtil.i(logTag, "share short video start.");

        if (shortVideoInfo == null && !TextUtils.isEmpty(shortVideoPath)) {
            shortVideoInfo = VideoInfoCache.getVideoInfo(shortVideoPath);
        }

        if (shortVideoInfo != null) {
            LogUtil.i(logTag, "share short video video info is not null.");
            shareVideoInfo(shortVideoInfo, shareChannel);
        } else {
            LogUtil.i(logTag, "share short video video info is null try upload and share.");
            resumeShortVideoUpload();
        }
        LogUtil.i(logTag, "share short video end.");
    }

    /**
     * Unlike the main flow, any available network is accepted and no WiFi alert is shown.
     */
    private void uploadShortVideo() {
        if (TextUtils.isEmpty(shortVideoPath)) {
            LogUtil.i(logTag, "startUpload video path is empty");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.i(logTag, "share video with small video failed, network is not available.");
            showShareFailedToast();
            return;
        }
        ReportManager.getInstance().report("video_upload", "start_upload");

        if (shortVideoUploadTask == null) {
            VideoUploadTask task = new VideoUploadTask();
            task.appId = AppInfo.getAppId();
            task.uploadFilePath = shortVideoPath;

            if (FileUtils.isSmallVideo(task.uploadFilePath)) {
                task.videoType = VideoUploadTask.VideoType.Small.getValue();
            } else {
                task.videoType = VideoUploadTask.VideoType.Moment.getValue();
            }
            task.pluginVersion = PluginInfo.getInstance().getVersion();
            shortVideoUploadTask = task;
        }
        // The flag keeps the task from being queued again on later share clicks.
        if (!shortVideoUploading) {
            UploadManager.getInstance(AccountManager.getInstance(PluginHelper.getContext()).getAppRuntime()).upload(shortVideoUploadTask);
            shortVideoUploading = true;
        }
        lastShareTime = System.currentTimeMillis();
    }

    /**
     * Always shares in mode 1; null info does nothing.
     */
    private void shareVideoInfo(VideoInfo videoInfo, int channel) {
        if (videoInfo != null) {
            ShareManager.getInstance().shareDirect(context, videoInfo, channel, 1, shareCallback);
        }
    }

    /**
     * Used by the retry button when uploadMode is 1.
     */
    private void retryShortVideoUpload() {
        loginThenUploadShort();
    }

    /**
     * Same login gating as checkLoginAndUpload, but it continues with the short-video task and
     * does not stamp lastActionTime.
     */
    private void loginThenUploadShort() {
        LogUtil.i(logTag, "start or resume upload video, check login");
        if (AccountManager.isLogin()) {
            resumeShortVideoUpload();
        } else {
            QMiLoginManager.getInstance().login(context, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    resumeShortVideoUpload();
                }

                @Override
                public void onLoginCancel() {
                    ReportManager.getInstance().report("video_upload", "fail_upload", 204);
                    LogUtil.i(logTag, "start or resume upload video fail, login cancel.");
                    showUploadError();
                }
            });
        }
    }

    /**
     * Starts the short-video upload if it is not running yet; otherwise it resumes the task only
     * from statuses 2 or 5, the same rule resumeUploadTask uses.
     */
    private void resumeShortVideoUpload() {
        if (!shortVideoUploading) {
            uploadShortVideo();
        } else {
            if (shortVideoUploadTask != null) {
                int status = shortVideoUploadTask.getTaskStatus();
                // 仅在可恢复的状态下继续上传
                if (status == 2 || status == 5) {
                    shortVideoUploadTask.resume();
                }
            }
            lastShareTime = System.currentTimeMillis();
        }
    }
}

/*
 * Shows a just-recorded screen video in a floating panel, uploads it through the shared upload
 * manager, and then flips to a channel picker so the uploaded video can be shared. A recorder
 * status event carrying status 5 with a path and title arrives on the event bus. It fills in the
 * record path and duration, starts the upload if a network is available, and jumps a five-step
 * progress wheel to 100%; a one-second timer advances that wheel before then. The share button's
 * click handler runs a small state machine over the flags uploading, uploadActive, pendingResume,
 * retryUpload and uploadFinished, and the upload callbacks change the same flags on the main
 * thread. The recorder listener is registered in the constructor and the upload listener in
 * onCreated, and onRelease removes both and cancels the timer.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventBus;
import com.tencent.component.event.EventListener;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.timer.ScheduledTimer;
import com.tencent.component.utils.timer.TimerCallback;
import com.tencent.component.utils.timer.TimerTrigger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.engine.QMiApi;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.ShareManager;
import com.tencent.qqgamemi.srp.media.video.VideoManager;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.ui.component.FlipAnimation;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFocusCoverFloatPanel;
import com.tencent.qqgamemi.srp.util.MediaInfoUtils;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.ResultToast;
import com.tencent.qqgamemi.srp.util.StorageUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.upload.VideoUploadManager;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class UploadVideoShareDialog extends SRPNotFocusCoverFloatPanel implements
        View.OnClickListener {

    /**
     * Tag passed to Logger for every log line of this panel.
     */
    private String logTag = "UploadVideowithShareDialog";

    private Button shareButton;
    private View shareLayout;
    private View mainContent;
    private View rootLayout;
    private ShareView shareView;
    private FlipAnimation slideAnim;
    private AsyncMarkImageView thumbnailView;
    private TextView descriptionView;

    private View genProgressBar;
    private ProgressWheel genProgress;

    private ProgressWheel uploadProgress;
    private TextView toastView;

    private Animation alphaInAnim;
    private Animation alphaOutAnim;
    private Context context;
    /**
     * Built from the finished upload in onUploadSuccess and handed to shareToChannel; it stays
     * null until an upload succeeds.
     */
    private VideoInfo videoInfo = null;
    /**
     * Set when the mobile-data alert is declined, the network is missing or the task fails; the
     * next share click then resumes failedTask instead of starting a new upload.
     */
    private boolean retryUpload = false;
    /**
     * Set when a share click pauses the running upload, so that the following click resumes
     * videoUploadTask.
     */
    private boolean pendingResume = false;
    /**
     * True while the transfer is running rather than paused; share clicks during an upload toggle
     * it.
     */
    private boolean uploadActive = false;
    /**
     * True from uploadNow, or from a confirmed resume, until the success or failure callback
     * clears it.
     */
    private boolean uploading = false;
    /**
     * Set by both the success and the failure callbacks; when not uploading, a share click with
     * this set flips straight to the share layout.
     */
    private boolean uploadFinished = false;
    /**
     * Set by any share click outside the retry branch; onUploadSuccess flips to the share layout
     * only when it is true.
     */
    private boolean shareRequested = false;
    /**
     * Task reported by onTaskFailed, resumed on the next retry click.
     */
    private UploadTask failedTask = null;
    private VideoUploadTask videoUploadTask = null;

    /**
     * Last value given to setShareButtonState: 0 ready, 1 gray in-progress, 2 hidden, 3 continue;
     * the close button cancels the upload while it is 1.
     */
    private int shareState;

    private ScheduledTimer timer;
    /**
     * Counts one-second ticks of the progress timer; the timer stops at 5, and step 5 of
     * updateGenProgress resets it to 0.
     */
    private int countdownTicks = 0;
    /**
     * Record path and accountId are both filled by the status-5 recorder event; doUpload requires
     * both to be non-null.
     */
    private String recordPath;
    private String fileName;
    private int recordDuration;
    private String accountId;
    /**
     * Reset when an upload starts or resumes, so the success report measures seconds since the
     * last start or resume.
     */
    private long uploadStartTime = 0;
    /**
     * Cleared again when no upload can start (not logged in, no recorded path, mobile data
     * declined or no network), allowing a later attempt.
     */
    private volatile boolean uploadStarted = false;

    private float posX;
    private float posY;
    /**
     * Remaining megabytes to send, computed in checkNetworkAndResume; it keeps its previous value
     * when the file is missing.
     */
    private double fileSizeMb;

    /**
     * Registers the recorder listener at construction, while the views are assigned only in
     * onCreated; the status-5 handler touches those views, so onCreated must run before that event
     * is handled.
     */
    public UploadVideoShareDialog(Context context, float posX, float posY) {
        super(context);
        this.context = context;
        this.uploadStarted = false;
        // -1 matches no case in setShareButtonState, so close does not treat the panel as
        // uploading until a real state is set.
        this.shareState = -1;
        this.posX = posX;
        this.posY = posY;
        registerRecorderListener();
    }

    /**
     * Places the panel, builds the views and starts the countdown, then subscribes to upload
     * callbacks through the host context obtained from QMiApi.
     */
    @Override
    protected void onCreated() {
        super.onCreated();
        setPosition(posX, posY);
        initViews();
        VideoUploadManager.getInstance(QMiApi.getInstance(context).getContext())
                .addTaskListListener(uploadListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_share_video_layout;
    }

    /**
     * Undoes every registration made by the constructor and onCreated and stops the timer before
     * the base release runs.
     */
    @Override
    protected void onRelease() {
        VideoUploadManager.getInstance(QMiApi.getInstance(context).getContext())
                .removeTaskListListener(uploadListener);
        stopCountdown();
        unregisterRecorderListener();
        super.onRelease();
    }

    /**
     * Starts the upload only when a network is available; otherwise the user starts it later with
     * the share button. Step 5 fills the wheel to 100% and, 100 ms later, hides it and shows the
     * share button.
     */
    private void showRecordedVideo() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            startUploadIfIdle();
        }
        updateThumbnail();
        String duration = MediaInfoUtils.formatDuration(recordDuration);
        TextView txtTime = (TextView) findViewInPanel(R.id.txt_time);
        txtTime.setText(duration);
        updateGenProgress(5);
    }

    /**
     * An empty path shows a failure toast; otherwise the thumbnail is loaded from the video path
     * with a play marker at position 1.
     */
    private void updateThumbnail() {
        if (TextUtils.isEmpty(recordPath)) {
            ResultToast.makeToast(PluginCommon.getPluginContext(), R.string.tip_share_video_get_url_fail, 0).show();
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailView.setAsyncImageUrl(recordPath);
            thumbnailView.setMarker(R.drawable.upload_share_play);
            thumbnailView.setMarkerPosition(1);
            thumbnailView.setMarkerVisible(true);
        }
    }

    private void initViews() {
        rootLayout = findViewInPanel(R.id.root_layout);
        mainContent = findViewInPanel(R.id.maincontent);
        shareLayout = findViewInPanel(R.id.share_layout);

        shareView = (ShareView) findViewInPanel(R.id.shareView);
        shareView.refreshChannels();
        shareView
                .setOnShareClickListener(new ShareView.ShareClickListener() {

                    @Override
                    public void onShare(View v) {
                        shareToChannel(context, videoInfo,
                                v.getId());
                    }
                });

        // Flips between the main content and the share layout; showShareContent runs it on the
        // root layout.
        slideAnim = new FlipAnimation(mainContent, shareLayout);

        descriptionView =  (TextView) findViewInPanel(R.id.share_video_description);
        descriptionView.setHint(PluginConfig.getInstance().getDefaultDescription());

        thumbnailView = (AsyncMarkImageView) findViewInPanel(R.id.share_video_thumbnail);
        thumbnailView.setOnClickListener(this);

        shareButton = (Button) findViewInPanel(R.id.btn_share);
        // Stays hidden until the generation wheel reaches 100% and switches the button to state 0.
        shareButton.setVisibility(View.GONE);

        uploadProgress = (ProgressWheel) findViewInPanel(R.id.pb_progress);
        uploadProgress.setVisibility(View.INVISIBLE);

        genProgressBar = findViewInPanel(R.id.gen_progress_bar);
        genProgress = (ProgressWheel) findViewInPanel(R.id.pb_gen_progress);
        toastView = (TextView) findViewInPanel(R.id.toastwarn);
        toastView.setVisibility(View.GONE);

        // The handler has three branches: retry a failed task, toggle pause or resume while
        // uploading, or otherwise show sharing or start the upload.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportManager.getInstance().report("video_share", "generate_share");
                // The retry branch resumes the failed task after a network check rather than
                // creating a new upload task.
                if (retryUpload) {
                    retryUpload = false;
                    uploadProgress.setVisibility(View.VISIBLE);
                    thumbnailView.setMarkerVisible(false);
                    setShareButtonState(1);
                    checkNetworkAndResume(failedTask);
                } else {
                    shareRequested = true;
                    // While uploading, an active transfer is paused and marked for resume; a
                    // paused one is resumed and the gray in-progress state is shown again.
                    if (uploading) {
                        if (uploadActive) {
                            ReportManager.getInstance().report("video_upload", "cancel_upload");
                            uploadActive = false;
                            pendingResume = true;
                            pauseUpload(videoUploadTask);
                            resetUploadUi();
                        } else {
                            if (pendingResume) {
                                pendingResume = false;
                                resumeUpload(videoUploadTask);
                            }
                            uploadActive = true;
                            uploadProgress.setVisibility(View.VISIBLE);
                            thumbnailView.setMarkerVisible(false);
                            setShareButtonState(1);
                        }
                    } else {
                        // If the upload is not finished, this starts one; startUploadIfIdle does
                        // nothing when an upload has already been started.
                        if (uploadFinished) {
                            showShareContent();
                        } else {
                            uploadProgress.setVisibility(View.VISIBLE);
                            thumbnailView.setMarkerVisible(false);
                            setShareButtonState(1);
                            startUploadIfIdle();
                        }
                    }
                }
            }
        });
        View closeBtn = findViewInPanel(R.id.btn_closepage);
        closeBtn.setOnClickListener(this);

        // Started only after the views exist, because each tick writes to the generation wheel.
        startCountdown();
    }

    private void showShareContent() {
        toastView.setVisibility(View.GONE);
        rootLayout.startAnimation(slideAnim);
    }

    /**
     * Null task is ignored, which happens when no upload was created yet.
     */
    private void pauseUpload(UploadTask task) {
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Restarts uploadStartTime so the success report counts from the resume.
     */
    private void resumeUpload(UploadTask task) {
        if (task != null) {
            task.resume();
        }
        uploadStartTime = System.currentTimeMillis();
    }

    /**
     * Computes the remaining size as file size minus bytes already sent, both in MB. For example,
     * 12.5 and 4.2 give a label of 8.30M after half-up rounding to two places. It then resumes on
     * Wi-Fi, asks first on mobile data, or marks a retry when offline.
     */
    private void checkNetworkAndResume(final UploadTask task) {
        if (recordPath != null) {
            File file = new File(recordPath);
            if (file.exists()) {
                double fileSize = StorageUtil.SizeConverter.bytesToMb(file.length());
                if (task != null) {
                    fileSizeMb =  fileSize - StorageUtil.SizeConverter.bytesToMb(task.getSentFileSize());
                } else {
                    fileSizeMb = fileSize;
                }
            }
        }
        BigDecimal bigDecimal = new BigDecimal(fileSizeMb);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        String fileSizeMb2 = bigDecimal + "M";
        // On mobile data the user must confirm; cancelling only sets retryUpload, so the next
        // share click runs this check again.
        if (NetworkUtil.isMobileNetwork(context)) {
            SrpUIManager.getInstance().showAlertWiFiDialog(new AlertWiFiDialog.OnChoiceListener() {

                @Override
                public void onCancel() {
                    retryUpload = true;
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onConfirm() {
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 1);
                    if (task != null) {
                        task.resume();
                    }
                    uploadStartTime = System.currentTimeMillis();
                    uploading = true;
                    uploadActive = true;
                }
            }, fileSizeMb2);
        } else if (NetworkUtil.isNetworkAvailable(context)) {
            if (task != null) {
                task.resume();
            }
            uploadStartTime = System.currentTimeMillis();
            uploading = true;
            uploadActive = true;
        } else {
            retryUpload = true;
            SrpUIManager.getInstance().showToastResource(R.string.toast_please_connect_network);
        }
    }

    /**
     * Fires every 1000 ms. Ticks 1 to 4 draw the wheel at 20% to 80%, and tick 5 cancels the timer
     * without drawing; 100% comes from showRecordedVideo.
     */
    private void startCountdown() {
        timer = ScheduledTimer.schedule(1000L, 0L,
                new TimerCallback() {

                    @Override
                    public boolean onTick(TimerTrigger timerTrigger) {
                        countdownTicks++;
                        if (countdownTicks == 5) {
                            stopCountdown();
                        } else {
                            updateGenProgress(countdownTicks);
                        }
                        return true;
                    }
                });
    }

    /**
     * Safe to call before startCountdown has run, because of the null check.
     */
    private void stopCountdown() {
        if (timer != null) {
            ScheduledTimer.cancel(timer);
        }
    }

    /**
     * Records the state and restyles the button. State 1 also hides the inline toast, and state 2
     * hides the button once the share layout takes over.
     */
    private void setShareButtonState(int shareState) {
        this.shareState = shareState;
        switch (shareState) {
            case 0:
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setText(context.getString(R.string.share_my_video));
                shareButton.setBackgroundResource(R.drawable.upload_share_video_yellowbtn);
                shareButton.setTextAppearance(context, R.style.shareText);
                shareButton.setClickable(true);
                break;
            case 1:
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setBackgroundResource(R.drawable.upload_share_video_graybtn);
                shareButton.setTextAppearance(context, R.style.shareGrayText);
                shareButton.setText(context.getString(R.string.reading_video));
                shareButton.setClickable(true);
                toastView.setVisibility(View.GONE);
                break;
            case 2:
                shareButton.setVisibility(View.GONE);
                break;
            case 3:
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setText(context.getString(R.string.click_contiune));
                shareButton.setBackgroundResource(R.drawable.upload_share_video_yellowbtn);
                shareButton.setTextAppearance(context, R.style.shareText);
                shareButton.setClickable(true);
                break;
            default:
                break;
        }
    }

    /*
     * generate fake progress
     */
    private void updateGenProgress(final int step) {
        final String pText;
        final int pProgress;
        pText = (int) ((step * 1.0 / 5) * 100) + "%";
        pProgress = (int) ((step * 1.0 / 5) * 360);
        PluginCommon.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                genProgress.setText(pText);
                genProgress.setProgress(pProgress);
                if (step == 5) {
                    countdownTicks = 0;
                    genProgress.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            genProgressBar.setVisibility(View.GONE);
                            setShareButtonState(0);
                        }
                    }, 100);
                }
            }
        });
    }

    /*
     * start the upload once; report a failure when not logged in
     */
    private synchronized void startUploadIfIdle() {
        if (!uploadStarted) {
            uploadStarted = true;
            uploadStartTime = System.currentTimeMillis();
            if (LoginManager.getInstance().isLoggedIn()) {
                checkNetworkThenUpload();
            } else {
                resetUploadUi();
                uploadStarted = false;
                ReportManager.getInstance().reportWithParams("video_upload", "fail_upload", 204);
            }
        }
    }

    /* show wifi alert */
    private void checkNetworkThenUpload() {
        ReportManager.getInstance().report("video_upload", "start_upload");
        if (NetworkUtil.isMobileNetwork(context)) {
            String fileSizeMb = null;
            if (recordPath != null) {
                File file = new File(recordPath);
                if (file.exists()) {
                    fileSizeMb = StorageUtil.SizeConverter.bytesToMb(file.length()) + "M";
                }
            }
            SrpUIManager.getInstance().showAlertWiFiDialog(new AlertWiFiDialog.OnChoiceListener() {

                @Override
                public void onCancel() {
                    resetUploadUi();
                    uploadStarted = false;
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onConfirm() {
                    ReportManager.getInstance().reportWithParams("video_upload", "nowifi_upload", 1);
                    doUpload();
                }
            }, fileSizeMb);
        } else if (NetworkUtil.isNetworkAvailable(context)) {
            doUpload();
        } else {
            resetUploadUi();
            uploadStarted = false;
            SrpUIManager.getInstance().showToastResource(R.string.toast_please_connect_network);
        }
    }

    /**
     * The path and account id are set together by the recorder event; if either is missing, the
     * started flag is cleared again.
     */
    private void doUpload() {
        if (recordPath != null && accountId != null) {
            uploadNow();
        } else {
            resetUploadUi();
            uploadStarted = false;
        }
    }

    /* start upload */
    private void uploadNow() {
        VideoUploadManager manager = VideoUploadManager.getInstance(QMiApi.getInstance(
                PluginCommon.getPluginContext()).getContext());
        VideoUploadTask task = new VideoUploadTask();
        task.packageName = accountId;
        task.uploadFilePath = recordPath;
        task.videoType = ShareManager.isWithinDuration(task.uploadFilePath)
                ? VideoUploadTask.VideoType.Small.getValue()
                : VideoUploadTask.VideoType.Moment.getValue();
        task.description = PluginConfig.getInstance().getDefaultDescription();
        manager.upload(task);
        Logger.d(logTag, "startUpload " + recordPath);
        uploading = true;
        videoUploadTask = task;
    }

    /**
     * Returns the button to state 0, restores the thumbnail marker and hides the upload wheel.
     */
    private void resetUploadUi() {
        setShareButtonState(0);
        updateThumbnail();
        uploadProgress.setVisibility(View.GONE);
    }

    /**
     * Close cancels the upload while the button is gray or an upload runs, then dismisses. A
     * thumbnail tap opens the saving dialog in mode 2 for the path and drops the file from
     * VideoCache.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_closepage:
                if (shareState == 1 || uploading) {
                    if (videoUploadTask != null) {
                        videoUploadTask.cancle();
                    }
                }
                dismiss();
                break;
            case R.id.share_video_thumbnail:
                SrpUIManager.getInstance().showSavingDialog(2, recordPath);
                if (VideoCache.containsFile(recordPath)) {
                    VideoCache.removeFile(recordPath);
                }
                break;
            default:
                break;
        }
    }

    /* share to the chosen channel, then close the panel */
    private void shareToChannel(Context context, VideoInfo shareEntry, int channelId) {
        ReportManager.getInstance().reportWithSubAction(shareEntry.videoId, "video_share", "generate_share_channel", channelId);
        ShareManager.getInstance().dispatchShare(context, shareEntry, channelId);
        Logger.i(logTag, "shareToChannel finish:" + channelId);
        dismiss();
    }

    /**
     * Style 0 shows the text without animation. Other styles fade it from 0.5 to full opacity, and
     * 2 s after that ends, hideToast fades it out. The fade-in animation is created once and
     * reused.
     */
    private void showToast(String prompt) {
        toastView.setText(prompt);
        if (PluginConfig.getInstance().getToastStyle() == 0) {
            toastView.setVisibility(View.VISIBLE);
        } else {
            if (alphaInAnim == null) {
                alphaInAnim = new AlphaAnimation(0.5f, 1.f);
                alphaInAnim.setFillAfter(true);
                alphaInAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toastView.setAlpha(1f);
                        toastView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideToast();
                            }
                        }, 2000);
                    }
                });
            }
            toastView.setAlpha(0.5f);
            toastView.setVisibility(View.VISIBLE);
            toastView.startAnimation(alphaInAnim);
        }
    }

    /**
     * Fades from full to transparent and only then sets the view to GONE, so the text stays
     * visible during the fade.
     */
    private void hideToast() {
        if (alphaOutAnim == null) {
            alphaOutAnim = new AlphaAnimation(1f, 0f);
            alphaOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toastView.setVisibility(View.GONE);
                }
            });
        }
        toastView.startAnimation(alphaOutAnim);
    }

    private void showNetworkError() {
        showToast("网络断开了,请检查网络后重试！");
    }

    /*
     * upload listener
     */
    private VideoUploadManager.VideoTaskListener uploadListener = new VideoUploadManager.VideoTaskListener() {

        @Override
        public String getPathFilter() {
            // Returns the screen-record directory as this listener's path filter.
            return RecordPathUtil.getScreenRecordPath();
        }

        @Override
        public void onTaskListChange(List<UploadTask> taskList) {

        }

        @Override
        public void onTaskSuccess(UploadTask task) {

        }

        @Override
        public void onUploadSuccess(final UploadTask up_task, final VideoInfo result) {
            VideoUploadTask task = (VideoUploadTask) up_task;
            videoInfo = VideoUtil.createVideoInfoFromUpload(task);
            PluginCommon.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    uploading = false;
                    uploadFinished = true;
                    if (shareRequested) {
                        setShareButtonState(2);
                        showShareContent();
                    }
                }
            });
            // Whole seconds since the last start or resume; for example, 45,300 ms reports 45.
            int seconds = (int) ((System.currentTimeMillis() - uploadStartTime) / 1000);
            ReportManager.getInstance().reportWithSubAction(task.videoId,
                    "video_upload", "success_upload", seconds);
        }

        @Override
        public void onTaskFailed(UploadTask task) {
            failedTask = task;
            PluginCommon.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    setShareButtonState(3);
                    showNetworkError();
                    retryUpload = true;
                    uploading = false;
                    uploadFinished = true;
                    Logger.i(logTag, "onTaskfailed");
                }
            });
        }

        @Override
        public void onProgress(float totalSize, float sentSize) {
            if (totalSize != 0) {
                final int progress = (int) ((sentSize * 1.0 / totalSize) * 360);
                PluginCommon.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progress >= 360) {
                            uploadProgress.setVisibility(View.GONE);
                            thumbnailView.setMarkerVisible(true);
                            shareButton.setClickable(true);
                        } else {
                            uploadProgress.setProgress(progress);
                        }
                    }
                });
            }
        }
    };


    /*
     * Video Record status
     */
    private int recorderStatus = -1;
    private EventListener recorderListener = new EventListener() {

        @Override
        public void onEvent(Event event) {
            if (event != null && event.what == 1) {
                Object[] params = (Object[]) event.params;
                int status = PluginCMDParser.getParamOrDefault(params, 0, -1);
                if (recorderStatus != status) {
                    recorderStatus = status;
                    switch (recorderStatus) {
                        case 5: // video generate finish
                            String path = (String) PluginCMDParser.getParam(params, 1);
                            String gameTitle = (String) PluginCMDParser.getParam(params, 2);
                            accountId = AppUtils.getPackageName();
                            // A repeat of the same path does not trigger another thumbnail,
                            // duration lookup or upload start.
                            if (recordPath == null || path == null || !recordPath.equals(path)) {
                                recordPath = path;
                                recordDuration = VideoManager.getInstance().getDurationSeconds(path);
                                if (recordPath != null) {
                                    File file = new File(recordPath);
                                    fileName = file.getName();
                                }
                                showRecordedVideo();
                                descriptionView.setText(gameTitle);
                                Logger.i(logTag, "recordStatue fileName is " + fileName + ",gameTitle: " + gameTitle);
                            }
                            break;
                        case 6:
                            Logger.i(logTag, "recordStatue fail");
                            SrpUIManager.getInstance().showToastResource(R.string.toast_generate_failed);
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Subscribes to the "RecorderStatusNotify" topic with code 1, which matches the what check in
     * onEvent.
     */
    public void registerRecorderListener() {
        EventBus.getInstance().register(recorderListener, "RecorderStatusNotify", 1);
    }

    private void unregisterRecorderListener() {
        if (recorderListener != null) {
            EventBus.getInstance().unregister(recorderListener);
        }
    }
}

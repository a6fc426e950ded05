/*
 * Floating panel that waits for a recorder-status event announcing a finished video, then shows a
 * timed generation progress, the video thumbnail and a share button. It uploads the video through
 * VideoUploadManager: on its own when Wi‑Fi is up, otherwise when the button is pressed, after
 * login and after the user confirms mobile data. Upload progress fills a wheel, and once the
 * upload has succeeded and the button was pressed, the panel flips to a share view that sends the
 * uploaded video's info to a chosen channel. A set of boolean flags plus mUploadCurType decides
 * what each press of the share button does. The constructor registers the event observer; onCreate
 * inflates and wires the views, starts the clock and adds the task listener; onDestroy undoes all
 * three.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.component.FlipAnimation;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.ToastUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * Implements View.OnClickListener itself for the close button and the thumbnail; the share button
 * has its own listener set in init.
 */
public class UploadVideowithShareDialog extends SRPNotFullFloatPanel implements View.OnClickListener {

    private String TAG = UploadVideowithShareDialog.class.getSimpleName();

    /**
     * Number of one-second clock ticks the generation wheel runs; at this count the wheel reads
     * 100%.
     */
    private static final int TIME_COUNT_MAX = 5;
    /**
     * Share-button states. resetShareButtonState applies them and records the last one in
     * mUploadCurType, which the close handler checks for TYPE_LOADING.
     */
    private static final int TYPE_UNLOAD = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_LOADED = 2;
    private static final int TYPE_LOADTRY = 3;
    private static final int CLOCK_INTERVAL = 1 * 1000; // 1s
    private Context mContext;
    /**
     * Anchor point given to the constructor. setPosition treats values from 0 to 1 as a fraction
     * of the screen size, negative values as 0 and values above 1 as the right or bottom edge.
     */
    private float mPosX;
    private float mPosY;

    private String mGamePackageName;                //包名
    private int mTotalTime;                          //总播放时间
    private String mVideoPath;                      //视频存放地址


    /**
     * Built from the finished task in onTaskSuccess and handed to shareToChannel, which reads its
     * videoId.
     */
    private VideoInfo mVideoInfo = null;

    /**
     * Written when a new video path arrives and read only for logging.
     */
    private String fileName;

    private View rootLayout;
    private View contentLayout;
    private View shareLayout;
    private ShareView shareView;

    /**
     * Set after a failure, after mobile data is declined on retry, or when there is no network;
     * the next button press then resumes failtask instead of starting a new upload.
     */
    private boolean bRetryUpload = false;
    /**
     * bCouldPauseUpload and bCouldResumeUpload alternate on each button press while bhasUploading
     * is true, so the button toggles between pausing and resuming uploadingTask.
     */
    private boolean bCouldResumeUpload = false;
    private boolean bCouldPauseUpload = false;
    /**
     * True from startVideoUpload, or from a resume in the retry path, until the task succeeds or
     * fails.
     */
    private boolean bhasUploading = false;
    /**
     * Set by both the success and the failure callbacks.
     */
    private boolean bhasUploaded = false;
    /**
     * Set by the first button press that is not a retry; a finished upload flips to the share view
     * only when this is set, so an automatic Wi‑Fi upload waits silently for the user.
     */
    private boolean bClickSharebtn = false;
    /**
     * Last failed task, kept so the retry path can resume it.
     */
    private UploadTask failtask = null;
    /**
     * Task created by startVideoUpload; it is the target of pause, resume and cancel.
     */
    private VideoUploadTask uploadingTask = null;

    private ProgressWheel mUpProgressWheel;
    private Button btn_share;
    private TextView mDescriptionEditText;
    private TextView mWarnToast;
    private Animation mWarnToastAnimIn;
    private Animation mWarnToastAnimOut;
    private AsyncMarkImageView mVideoThumbnailImageView;

    /**
     * Flips contentLayout out and shareLayout in when started on rootLayout.
     */
    private FlipAnimation filpAnimation;

    //生成进度条
    private View mGenProgressBar;
    private ProgressWheel mGenProgressWheel;
    /**
     * Ticks counted by the generation clock; set back to 0 once the wheel reaches 100%.
     */
    private int mTimeCount = 0;
    private SimpleClock mClock;
    /**
     * Remaining upload size shown in the mobile-data dialog on retry. It keeps its last value,
     * starting at 0, when the video file is missing.
     */
    private double mExcessDataSize;
    /**
     * Start of the current upload run; reset on start and on every resume, so the reported
     * duration covers only the latest run.
     */
    private long uploadStartTime = 0L;
    /**
     * Volatile because login, dialog and network callbacks clear it outside the synchronized
     * upload().
     */
    private volatile boolean isUploadCalled = false;
    /**
     * Stays -1 until the first state change.
     */
    private int mUploadCurType = -1;


    /**
     * 视频上传任务的监听
     */
    private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {

        // Returns the video directory from PathUtil as this listener's file filter.
        @Override
        public String getTaskFileFilter() {
            return PathUtil.getVideoPath();
        }

        @Override
        public void onTaskListChange(List<UploadTask> taskList) {
        }

        // Keeps the failed task, then on the main thread switches the button to the continue
        // state, shows the network warning and arms the retry path.
        @Override
        public void onTaskFailed(UploadTask task) {
            // Stored before posting to the main thread, so a retry press that comes later finds
            // the task.
            failtask = task;
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    resetShareButtonState(TYPE_LOADTRY);
                    showNetWorkToast();
                    bRetryUpload = true;
                    bhasUploading = false;
                    bhasUploaded = true;
                    LogUtil.i(TAG, "onTaskfailed");
                }
            });
        }

        // Builds mVideoInfo from the finished task, updates the flags on the main thread and
        // reports the run time.
        @Override
        public void onTaskSuccess(UploadTask task, VideoInfo uploadfileInfo) {
            final VideoUploadTask videoUploadTask = (VideoUploadTask) task;
            mVideoInfo = VideoUtil.createVideoInfoByUploadTask(videoUploadTask);
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    bhasUploading = false;
                    bhasUploaded = true;
                    // The share view is shown here only after the user pressed the button;
                    // otherwise it is shown by the bhasUploaded branch of a later press.
                    if (bClickSharebtn) {
                        resetShareButtonState(TYPE_LOADED);
                        showShareLayout();
                    }
                }
            });
            // Whole seconds since uploadStartTime; a run that began 12,500 ms ago reports 12.
            int duration = (int) ((System.currentTimeMillis() - uploadStartTime) / 1000);
            ReportManager.getInstance().reportDataWithVid(videoUploadTask.videoId, "video_upload", "success_upload", duration);
        }

        @Override
        public void onTaskSuccess(UploadTask task) {
        }


        // Maps the sent fraction onto the wheel's 360 degrees. For example, 30 sent of 120 gives
        // 0.25 × 360 = 90.
        @Override
        public void onTastListProgressChange(final float totalSize, final float sendSize) {
            // A zero total is skipped, which avoids dividing by zero.
            if (totalSize != 0) {
                final int progress = (int) (sendSize * 1.0 / totalSize * 360);
                QMiCommon.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A full wheel is hidden, the play marker returns and the button becomes
                        // clickable again.
                        if (progress >= 360) {
                            mUpProgressWheel.setVisibility(View.GONE);
                            mVideoThumbnailImageView.setMarkerVisible(true);
                            btn_share.setClickable(true);
                        } else {
                            mUpProgressWheel.setProgress(progress);
                        }
                    }
                });
            }
        }
    };


    public UploadVideowithShareDialog(Context context, float x, float y) {
        super(context);
        WindowManager.LayoutParams wlp = getAttributes();
        // Clearing FLAG_NOT_TOUCH_MODAL stops touches outside the panel from being passed on to
        // windows behind it.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mContext = context;
        isUploadCalled = false;
        mPosX = x;
        mPosY = y;
        // The observer is added here and removed in onDestroy through unRegisterEvent.
        registerEvent();
    }


    /**
     * Computes the window offset from the anchor and the measured container size, so it must run
     * after the content view is set. Example: width 1080, mPosX 0.5 and a measured width of 400
     * give x = 540 − 200 = 340, clamped to 0 if negative.
     */
    private void setPosition() {
        int screenWidth = 0;
        int screenHeigth = 0;
        WindowManager.LayoutParams l = getAttributes();
        if (mContext != null) {
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            screenHeigth = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        if (mPosX < 0) {
            l.x = 0;
        } else {
            if (mPosX <= 1) {
                l.x = (int) (screenWidth * mPosX - getViewContainer().getMeasuredWidth() / 2);
            } else {
                l.x = screenWidth - getViewContainer().getMeasuredWidth();
            }
            if (l.x < 0) {
                l.x = 0;
            }
        }

        if (mPosY < 0) {
            l.y = 0;
        } else if (mPosY <= 1) {
            // With orientation 0 the panel sits above the anchor: height 1920, mPosY 0.5 and panel
            // height 600 give y = 960 − 600 = 360. Any other orientation puts its top edge at the
            // anchor.
            int orientation = QMiConfig.getInstance().getMomentShareViewOrientation();
            if (orientation == 0) {
                l.y = (int) (screenHeigth * mPosY - getViewContainer().getMeasuredHeight());
                if (l.y < 0) {
                    l.y = 0;
                }
            } else {
                l.y = (int) (screenHeigth * mPosY);
            }
        } else {
            l.y = screenHeigth - getViewContainer().getMeasuredHeight();
            if (l.y < 0) {
                l.y = 0;
            }
        }
        LogUtil.i(TAG, "PosXY is " + l.x + ":" + l.y + ":" + mPosX + ":" + mPosY);
        // The computed offsets are applied only when the inherited isNeedPremissionPhone is set;
        // otherwise they are only logged.
        if (isNeedPremissionPhone) {
            setGravity(Gravity.TOP | Gravity.LEFT, l.x, l.y);
        }
    }

    /**
     * Order matters: the layout is set, then init finds the views, then setPosition measures the
     * container, and only then is the upload listener attached.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.upload_share_video_layout);
        init();
        setPosition();
        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).addTaskListListener(mTaskListListener);
    }


    @Override
    protected void onDestroy() {
        // Detaching the listener first keeps late upload callbacks from reaching this panel's
        // views during teardown.
        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).removeTaskListListener(mTaskListListener);

        stopTimer();
        unRegisterEvent();
        super.onDestroy();
    }

    /**
     * Runs when a new video path arrives. It starts the upload right away only on Wi‑Fi, fills the
     * thumbnail and duration, and jumps the generation wheel to 100%.
     */
    private void initAutoUpload() {
        if (NetworkUtil.isWifiConnected(mContext)) {
            upload();
        }
        initThumbnailImageView();
        String playTime = DateUtil.getVideoRecordDuration(mTotalTime);

        ((TextView) findViewById(R.id.txt_time)).setText(playTime);
        refreshGenerateVideoProgress(TIME_COUNT_MAX);
    }

    private void initThumbnailImageView() {
        // An empty path leaves the thumbnail as it is and shows a failure toast instead.
        if (TextUtils.isEmpty(mVideoPath) == true) {
            ToastUtil.makeText(QMiCommon.getPluginContext(), R.string.tip_share_video_get_url_fail, Toast.LENGTH_SHORT).show();
        } else {
            mVideoThumbnailImageView.setVisibility(View.VISIBLE);
            mVideoThumbnailImageView.setAsyncImageUrl(mVideoPath);
            mVideoThumbnailImageView.setMarker(R.drawable.upload_share_play);
            mVideoThumbnailImageView.setMarkerPosition(1);
            mVideoThumbnailImageView.setMarkerVisible(true);
        }
    }

    /**
     * Binds views and the share button logic. The button stays hidden until the generation wheel
     * completes, and the clock starts last.
     */
    private void init() {
        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.maincontent);
        shareLayout = findViewById(R.id.share_layout);

        shareView = (ShareView) findViewById(R.id.shareView);
        shareView.initSingleShareViewWithLink();
        shareView.setOnShareClickListener(new ShareView.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                shareToChannel(mContext, mVideoInfo, v.getId());
            }
        });

        filpAnimation = new FlipAnimation(contentLayout, shareLayout);

        mDescriptionEditText = (TextView) findViewById(R.id.share_video_description);
        mDescriptionEditText.setHint(String.format(mContext.getResources().getString(R.string.describe_video), QMiCommon.getMomentTitle()));
        mVideoThumbnailImageView = (AsyncMarkImageView) findViewById(R.id.share_video_thumbnail);
        mVideoThumbnailImageView.setOnClickListener(this);
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setVisibility(View.GONE);
        mUpProgressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
        mUpProgressWheel.setVisibility(View.INVISIBLE);

        mGenProgressBar = findViewById(R.id.gen_progress_bar);
        mGenProgressWheel = (ProgressWheel) findViewById(R.id.pb_gen_progress);
        mWarnToast = (TextView) findViewById(R.id.toastwarn);
        mWarnToast.setVisibility(View.GONE);

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.getInstance().reportData("video_share", "generate_share");
                // Retry path: show the progress wheel and resume the failed task after a network
                // check.
                if (bRetryUpload) {
                    bRetryUpload = false;
                    mUpProgressWheel.setVisibility(View.VISIBLE);
                    mVideoThumbnailImageView.setMarkerVisible(false);
                    resetShareButtonState(TYPE_LOADING);
                    checkNetworkToResumeUploadTask(failtask);
                } else {
                    bClickSharebtn = true;
                    // While an upload runs, presses alternate. After an automatic Wi‑Fi start, the
                    // first press only shows progress and allows pausing, the second pauses and
                    // restores the idle look, and the third resumes.
                    if (bhasUploading) {
                        if (bCouldPauseUpload) {
                            ReportManager.getInstance().reportData("video_upload", "cancel_upload");
                            bCouldPauseUpload = false;
                            bCouldResumeUpload = true;
                            pauseUpload(uploadingTask);
                            resumeUploadState();
                        } else {
                            if (bCouldResumeUpload) {
                                bCouldResumeUpload = false;
                                resumeUpload(uploadingTask);
                            }
                            bCouldPauseUpload = true;
                            mUpProgressWheel.setVisibility(View.VISIBLE);
                            mVideoThumbnailImageView.setMarkerVisible(false);
                            resetShareButtonState(TYPE_LOADING);
                        }
                    } else if (bhasUploaded) {
                        showShareLayout();
                    } else {
                        mUpProgressWheel.setVisibility(View.VISIBLE);
                        mVideoThumbnailImageView.setMarkerVisible(false);
                        resetShareButtonState(TYPE_LOADING);
                        upload();
                    }
                }
            }
        });

        findViewById(R.id.btn_closepage).setOnClickListener(this);
        startGenerateVideoProgress();
    }

    /**
     * Hides the warning before the flip so it does not show over the share view.
     */
    private void showShareLayout() {
        mWarnToast.setVisibility(View.GONE);
        rootLayout.startAnimation(filpAnimation);
    }

    private void pauseUpload(UploadTask videoUploadTask) {
        if (videoUploadTask != null) {
            videoUploadTask.pause();
        }
    }

    private void resumeUpload(UploadTask videoUploadTask) {
        if (videoUploadTask != null) {
            videoUploadTask.resume();
        }
        uploadStartTime = System.currentTimeMillis();
    }

    /**
     * Computes the remaining size, then resumes the task directly on Wi‑Fi, asks first on mobile
     * data, and re-arms the retry path when there is no network.
     */
    private void checkNetworkToResumeUploadTask(final UploadTask videoUploadTask) {
        if (mVideoPath != null) {
            File file = new File(mVideoPath);

            if (file.exists()) {
                double mVideoSize = Utility.Space.getFileSize(file.length());

                if (videoUploadTask != null) {
                    // Remaining size is the file size minus what the task has already sent, both
                    // converted with Utility.Space.getFileSize; for example, 20.0 − 5.5 = 14.5.
                    mExcessDataSize = mVideoSize - Utility.Space.getFileSize(videoUploadTask.getSentFileSize());
                } else {
                    mExcessDataSize = mVideoSize;
                }
            }
        }
        // Rounded half-up to two places for display: 14.456 becomes "14.46M".
        String fileSize = new BigDecimal(mExcessDataSize).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";

        if (NetworkUtil.isViaMobile(mContext)) {
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    bRetryUpload = true;
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    if (videoUploadTask != null) {
                        videoUploadTask.resume();
                    }
                    uploadStartTime = System.currentTimeMillis();
                    bhasUploading = true;
                    bCouldPauseUpload = true;
                }
            }, fileSize);
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            if (videoUploadTask != null) {
                videoUploadTask.resume();
            }
            uploadStartTime = System.currentTimeMillis();
            bhasUploading = true;
            bCouldPauseUpload = true;
        } else {
            bRetryUpload = true;
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    /**
     * Every CLOCK_INTERVAL ms the count rises and ticks 1 to 4 show 20% to 80%. Tick 5 only stops
     * the clock, so the wheel stays at 80% until initAutoUpload supplies 100%.
     */
    private void startGenerateVideoProgress() {
        mClock = SimpleClock.set(CLOCK_INTERVAL, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                mTimeCount++;
                if (mTimeCount == TIME_COUNT_MAX) {
                    stopTimer();
                } else {
                    refreshGenerateVideoProgress(mTimeCount);
                }
                return true;
            }
        });
    }

    private void stopTimer() {
        if (mClock != null) {
            SimpleClock.cancel(mClock);
        }
    }

    /**
     * Applies one of the TYPE_ states to the share button. TYPE_LOADING stays clickable so a
     * further press can pause, and TYPE_LOADED hides the button.
     */
    private void resetShareButtonState(int type) {
        mUploadCurType = type;
        switch (type) {
            case TYPE_UNLOAD:
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setText(mContext.getString(R.string.share_my_video));
                btn_share.setBackgroundResource(R.drawable.upload_share_yellowbtn);
                btn_share.setTextAppearance(mContext, R.style.shareText);
                btn_share.setClickable(true);
                break;
            case TYPE_LOADING:
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setBackgroundResource(R.drawable.upload_share_graybtn);
                btn_share.setTextAppearance(mContext, R.style.shareGrayText);
                btn_share.setText(mContext.getString(R.string.reading_video));
                btn_share.setClickable(true);
                mWarnToast.setVisibility(View.GONE);
                break;
            case TYPE_LOADED:
                btn_share.setVisibility(View.GONE);
                break;
            case TYPE_LOADTRY:
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setText(mContext.getString(R.string.click_contiune));
                btn_share.setBackgroundResource(R.drawable.upload_share_yellowbtn);
                btn_share.setTextAppearance(mContext, R.style.shareText);
                btn_share.setClickable(true);
                break;
        }
    }

    /**
     * Example: timeCount 3 gives 0.6, shown as "60%" and 216 degrees. The views are updated
     * through the main thread.
     */
    private void refreshGenerateVideoProgress(final int timeCount) {
        double percent = timeCount * 1.0 / TIME_COUNT_MAX;
        final String percentStr = (int) (percent * 100) + "%";
        final int progress = (int) (percent * 360);
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                mGenProgressWheel.setText(percentStr);
                mGenProgressWheel.setProgress(progress);
                // At 100% the count is reset, and 100 ms later the generation bar is hidden and
                // the share button appears in the TYPE_UNLOAD state.
                if (timeCount == TIME_COUNT_MAX) {
                    mTimeCount = 0;
                    mGenProgressWheel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGenProgressBar.setVisibility(View.GONE);
                            resetShareButtonState(TYPE_UNLOAD);
                        }
                    }, 100);
                }
            }
        });
    }


    /**
     * synchronized plus isUploadCalled lets only the first call proceed. The flag is cleared again
     * when the user declines mobile data, there is no network, login is cancelled or closed, or
     * there is no path or package name to upload.
     */
    private synchronized void upload() {
        if (!isUploadCalled) {
            isUploadCalled = true;
            uploadStartTime = System.currentTimeMillis();
            boolean isLogin = QMiApi.isLogined();
            // Without a login the flow continues in the callback: success goes on to uploadInner,
            // while cancel or close restore the idle look and release the flag, and cancel also
            // reports code 204.
            if (isLogin) {
                uploadInner();
            } else {
                QMiLoginManager.getInstance().login(mContext, new LoginCallBack() {
                    @Override
                    public void onLoginSuccess() {
                        uploadInner();
                    }

                    @Override
                    public void onLoginCancel() {
                        resumeUploadState();
                        isUploadCalled = false;
                        ReportManager.getInstance().reportData("video_upload", "fail_upload", 204);
                    }

                    @Override
                    public void onLoginClose() {
                        resumeUploadState();
                        isUploadCalled = false;
                    }
                });
            }
        }


    }

    /**
     * Reports the start, then branches on the connection. On mobile data the dialog shows the
     * unrounded size, or null if the file is missing; on Wi‑Fi it starts at once; with neither it
     * resets the panel and shows a toast.
     */
    private void uploadInner() {
        ReportManager.getInstance().reportData("video_upload", "start_upload");
        if (NetworkUtil.isViaMobile(mContext)) {
            String mVideoSize = null;
            if (mVideoPath != null) {
                File file = new File(mVideoPath);

                if (file.exists()) {
                    double size = Utility.Space.getFileSize(file.length());
                    mVideoSize = size + "M";
                }
            }

            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener() {
                @Override
                public void onStop() {
                    resumeUploadState();
                    isUploadCalled = false;
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    startUpload();
                }
            }, mVideoSize);
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            startUpload();
        } else {
            resumeUploadState();
            isUploadCalled = false;
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    private void startUpload() {
        // Nothing is started when the path or package name is null; the button is reset so the
        // user can try again.
        if (mVideoPath != null && mGamePackageName != null) {
            startVideoUpload();
        } else {
            resumeUploadState();
            isUploadCalled = false;
        }
    }

    /**
     * Builds and submits the task. The type comes from PathUtil.isSmallVideo, and the description
     * is the same formatted string used for the hint, not the text view's content.
     */
    private void startVideoUpload() {
        VideoUploadManager uploadManager = VideoUploadManager.getInstance(QMiApi.getInstance(QMiCommon.getPluginContext()).getUin());
        VideoUploadTask uploadTask = new VideoUploadTask();
        uploadTask.gamePackageName = mGamePackageName;
        uploadTask.uploadFilePath = mVideoPath;
        uploadTask.videoType = PathUtil.isSmallVideo(uploadTask.uploadFilePath) ? VideoUploadTask.VideoType.Small.getValue() : VideoUploadTask
                .VideoType.Moment.getValue();
        uploadTask.videoDescription = String.format(mContext.getResources().getString(R.string.describe_video), QMiCommon.getMomentTitle());
        uploadManager.upload(uploadTask);
        LogUtil.d(TAG, "startUpload " + mVideoPath);
        bhasUploading = true;
        // Kept so the button and close handlers can pause, resume or cancel this task.
        uploadingTask = uploadTask;
    }

    /**
     * Returns the panel to its ready-to-upload look: the button in TYPE_UNLOAD, the thumbnail
     * marker shown and the progress wheel hidden.
     */
    private void resumeUploadState() {
        resetShareButtonState(TYPE_UNLOAD);
        initThumbnailImageView();
        mUpProgressWheel.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_closepage:
                // An active upload is cancelled before the panel closes, whether the button shows
                // the loading state or a task is running.
                if (mUploadCurType == TYPE_LOADING || bhasUploading) {
                    if (uploadingTask != null) {
                        uploadingTask.cancle();
                    }
                }
                finish();
                break;

            case R.id.share_video_thumbnail:
                // Opens the preview for this path and clears its new-video label if one is set.
                SrpUIController.getInstance().showPreviewDialog(2, mVideoPath);
                boolean isNewLabel = VideoMapListCache.isNewVideoLabel(mVideoPath);
                if (isNewLabel) {
                    VideoMapListCache.deleteNewVideoLabelListSize(mVideoPath);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Reports the channel id, hands the video info to VideoUtil for sharing and closes the panel.
     */
    private void shareToChannel(Context context, VideoInfo videoFile, int shareType) {
        ReportManager.getInstance().reportDataWithVid(videoFile.videoId, "video_share", "generate_share_channel", shareType);
        VideoUtil.shareToScene(context, videoFile, shareType);
        LogUtil.i(TAG, "shareToChannel finish:" + shareType);
        finish();
    }


    /**
     * With orientation 0 the warning just appears. Otherwise it fades from 0.5 to full alpha and,
     * 2000 ms after the fade ends, hideWarnToast fades it out.
     */
    private void setWarnToast(String content) {
        mWarnToast.setText(content);
        int orientation = QMiConfig.getInstance().getMomentShareViewOrientation();
        if (orientation == 0) {
            mWarnToast.setVisibility(View.VISIBLE);
        } else {
            // The fade-in animation is created once and reused on later warnings.
            if (mWarnToastAnimIn == null) {
                mWarnToastAnimIn = new AlphaAnimation(0.5f, 1f);
                mWarnToastAnimIn.setFillAfter(true);
                mWarnToastAnimIn.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mWarnToast.setAlpha(1f);
                        mWarnToast.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideWarnToast();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            mWarnToast.setAlpha(0.5f);
            mWarnToast.setVisibility(View.VISIBLE);
            mWarnToast.startAnimation(mWarnToastAnimIn);
        }
    }

    /**
     * Fades the warning to 0 and sets it to GONE when the animation ends; the animation is created
     * lazily and reused.
     */
    private void hideWarnToast() {
        if (mWarnToastAnimOut == null) {
            mWarnToastAnimOut = new AlphaAnimation(1f, 0f);
            mWarnToastAnimOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mWarnToast.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        mWarnToast.startAnimation(mWarnToastAnimOut);
    }

    private void showNetWorkToast() {
        setWarnToast("网络断开了,请检查网络后重试！");
    }


    public void registerEvent() {
        // Listens for "RecorderStatusNotify" events; onNotify handles only what == 1.
        EventCenter.getInstance().addUIObserver(connentListener, "RecorderStatusNotify", 1);
    }

    private void unRegisterEvent() {
        if (connentListener != null) {
            EventCenter.getInstance().removeObserver(connentListener);
        }
    }

    /**
     * Last status value handled. A repeated value is ignored, so two 5s in a row run the handling
     * once.
     */
    private int param = -1;
    // 录制状态通知：5 为生成成功，6 为生成失败
    private Observer connentListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event != null) {
                switch (event.what) {
                    case 1:
                        Object[] params = (Object[]) event.params;
                        // Status code read from the first parameter, with -1 as the default.
                        int paramTmp = PluginCMDParser.parser(params, 0, -1);
                        if (param != paramTmp) {
                            param = paramTmp;
                            switch (param) {
                                case 5:
                                    String videofilePath = PluginCMDParser.parser(params, 1);
                                    String gameTitle = PluginCMDParser.parser(params, 2);
                                    mGamePackageName = QMiCommon.Application.getCurGamePkgName();
                                    // Only a path different from the current one resets the video
                                    // data and restarts the automatic upload logic.
                                    if (mVideoPath == null || videofilePath == null || (!mVideoPath.equals(videofilePath))) {
                                        mVideoPath = videofilePath;
                                        mTotalTime = VideoManager.getInstance().getVideoPlayTime(videofilePath);
                                        File file;
                                        if (mVideoPath != null) {
                                            file = new File(mVideoPath);
                                            fileName = file.getName();
                                        }

                                        initAutoUpload();
                                        mDescriptionEditText.setText(gameTitle);
                                        LogUtil.i(TAG, "recordStatue fileName is " + fileName + ",gameTitle: " + gameTitle);
                                    }
                                    break;
                                case 6:
                                    LogUtil.i(TAG, "recordStatue fail");
                                    SrpUIController.getInstance().showUISRPToast(R.string.toast_generate_failed);
                                    // A failed generation closes the panel after the toast.
                                    finish();
                                    break;
                            }
                        }
                        break;

                }
            }
        }
    };
}

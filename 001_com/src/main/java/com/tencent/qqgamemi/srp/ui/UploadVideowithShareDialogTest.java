/*
 * Shows a floating panel that waits for a recorder event carrying a video file path, plays a short
 * "generating" progress animation, then uploads that video and shares it once the upload has
 * finished. The constructor registers the event observer, and onCreate inflates the layout, wires
 * the views, starts the animation clock, positions the window and registers the upload listener. A
 * what == 3 event sets mVideoPath, which starts the upload right away only on Wi-Fi. Otherwise the
 * share button starts it through upload, then login, then uploadInner, then startUpload, then
 * UploaderManager. Uploader callbacks fill videoInfo and, on the main thread, update the boolean
 * flags that decide what the single share button does next; onDestroy undoes both registrations
 * and stops the clock.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.UnityMessageEvent;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.model.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.model.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.component.SRPToast;
import com.tencent.qqgamemi.srp.ui.widget.ProgressWheel;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * Handles clicks on the thumbnail and the close button here; the share button has its own
 * anonymous listener in init.
 */
public class UploadVideowithShareDialogTest extends NotFullScreenFloatPanel implements View.OnClickListener
{
    private String TAG = "UploadVideowithShareDialog";

    /**
     * Passed as the first argument of SimpleClock.set in startGenerateVideoProgress.
     */
    private static final int CLOCK_INTERVAL = 1000;

    /**
     * Its hint is the default video title, and its text becomes the game title when a video path
     * event arrives; the upload task does not read it.
     */
    private TextView mDescriptionEditText;

    /**
     * Loads mVideoPath as its image URL and shows a play marker that is hidden while the upload
     * wheel is visible.
     */
    private AsyncMarkImageView mVideoThumbnailImageView;

    private Button btn_share;

    /**
     * Draws upload progress on a 0–360 scale, as computed in onProgressChanged.
     */
    private ProgressWheel mUpProgressWheel;

    /**
     * Draws the generation animation on the same 0–360 scale, filled by
     * refreshGenerateVideoProgress.
     */
    private ProgressWheel mGenProgressWheel;

    /**
     * Container of the generation wheel, hidden 100 ms after the animation reaches its last step.
     */
    private View mGenProgressBar;

    /**
     * Inline warning text inside the panel, shown by setWarnToast on upload errors and hidden
     * again when the button enters TYPE_LOADING.
     */
    private TextView mWarnToast;

    private SimpleClock mClock;

    private Context mContext;

    /**
     * These four values are stored in mUploadCurType by resetShareButtonState and select the
     * button's look.
     */
    private final int TYPE_UNLOAD = 0; // 重置

    private final int TYPE_LOADING = 1; /* 按钮仅用于暂停 */

    private final int TYPE_LOADED = 2; /* 上传完成，隐藏按钮 */

    private final int TYPE_LOADTRY = 3; /* 上传过程失败，点击重新上传 */

    private boolean bRetryUpload = false; /* 是否点击重新上传 */

    private boolean bCouldResumeUpload = false; /* 是否可恢复上传 */

    private boolean bCouldPauseUpload = false; /* 是否可暂停上传 */

    private boolean bhasUploading = false; /* 是否在上传中 */

    private boolean bhasUploaded = false; /* 是否已上传 */

    /**
     * When true, a SUCCESS callback hides the button and shares at once instead of waiting for
     * another click.
     */
    private boolean bClickSharebtn = false; /* 是否点击分享 */

    private String fileName;

    /**
     * Play time returned by VideoManager for mVideoPath, formatted into txt_time by
     * initAutoUpload.
     */
    private int mTotalTime;

    /**
     * Counts clock ticks from 1 up to TIME_COUNT_MAX, and is reset to 0 on the main thread once
     * step TIME_COUNT_MAX has been drawn.
     */
    private int mTimeCount = 0;

    private final int TIME_COUNT_MAX = 5;

    /**
     * Reset whenever an upload starts or resumes, so the success report measures seconds since the
     * latest start or resume.
     */
    private long uploadStartTime = 0;

    /**
     * Guards upload against starting a second task; see the comment in upload for when it is
     * cleared.
     */
    private volatile boolean isUploadCalled = false;

    /**
     * Stays -1 until the first resetShareButtonState call; close and back use it to decide whether
     * to pause.
     */
    private int mUploadCurType = -1;

    /**
     * Filled by the uploader listener with id, URLs, state and byte counts; read by the retry size
     * estimate and by shareToChannel.
     */
    private volatile VideoInfo videoInfo = new VideoInfo();

    /**
     * Set from the recorder event; it also serves as the key for pause and resume, and for
     * ignoring uploader callbacks about other files.
     */
    private String mVideoPath;

    private String mGamePackageName;

    /**
     * mPosX and mPosY are fractions of the screen in the range 0..1; negative values snap to 0 and
     * values above 1 snap to the far edge, as setPosition computes.
     */
    private float mPosX;

    private float mPosY;

    /**
     * Writes x and y into the panel's window attributes from mPosX and mPosY; with no context both
     * screen sizes stay 0, and x then clamps to 0.
     */
    private void setPosition()
    {
        int mScreenWidth = 0;
        int mScreenHeight = 0;
        WindowManager.LayoutParams l = this.getAttributes();

        if (mContext != null)
        {
            mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        }

        if (mPosX < 0)
        {
            l.x = 0;
        }
        else
        {
            if (mPosX <= 1)
            {
                // Centres the panel on the given fraction of the width, e.g. width 1080, mPosX 0.5
                // and a container 400 wide give 540 − 200 = 340.
                l.x = (int) (mScreenWidth * mPosX - getViewContainer().getMeasuredWidth() / 2);
            }
            else
            {
                l.x = mScreenWidth - getViewContainer().getMeasuredWidth();
            }
            if (l.x < 0)
            {
                l.x = 0;
            }
        }

        if (mPosY < 0)
        {
            l.y = 0;
        }
        else if (mPosY <= 1)
        {
            // Unlike x, y is not centred: height 1920 with mPosY 0.25 puts the top edge at 480.
            l.y = (int) (mScreenHeight * mPosY);
        }
        else
        {
            // A value above 1 aligns the panel's bottom with the screen bottom, clamped to 0 when
            // the panel is taller than the screen.
            l.y = mScreenHeight - getViewContainer().getMeasuredHeight();
            if (l.y < 0)
            {
                l.y = 0;
            }
        }
        LogUtil.i(TAG, "PosXY is " + l.x + ":" + l.y + ":" + mPosX + ":" + mPosY);
    }

    public UploadVideowithShareDialogTest(Context context, float x, float y)
    {
        super(context);
        // Clearing FLAG_NOT_TOUCH_MODAL makes the window touch-modal, so touches outside the panel
        // are not passed to windows behind it.
        getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mContext = context;

        isUploadCalled = false;
        mPosX = x;
        mPosY = y;

        // The observer is registered at construction, before onCreate, and is removed again in
        // onDestroy.
        registerEvent();
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();

        // The layout must be set before init looks up views, and setPosition runs after init
        // because it reads the container's measured size.
        setContentView(R.layout.upload_share_video_layout);
        init();
        setPosition();

        // Only MOMENT-filtered upload callbacks reach videoUploaderListener; the same pair is
        // unregistered in onDestroy.
        UploaderManager.getInstance().registerListener(videoUploaderListener, UploaderFilterType.MOMENT);

    }

    @Override
    protected void onDestroy()
    {
        UploaderManager.getInstance().unRegisterListener(videoUploaderListener, UploaderFilterType.MOMENT);
        stopTimer();
        unRegisterEvent();
        super.onDestroy();
    }

    /**
     * Called when a new video path arrives; on a mobile or missing network nothing uploads until
     * the share button is clicked.
     */
    private void initAutoUpload()
    {

        if (NetworkUtil.isWifiConnected(mContext))
        {
            upload();
        }

        initThumbnailImageView();

        String playTime = DateUtil.getVideoRecordDuration(mTotalTime);
        ((TextView) findViewById(R.id.txt_time)).setText(playTime);

        // Passing TIME_COUNT_MAX jumps the animation to 100%, which hides the generation bar and
        // shows the share button in its TYPE_UNLOAD look.
        refreshGenerateVideoProgress(5);
    }

    private void initThumbnailImageView()
    {
        // With no path there is nothing to show, so a toast is shown and the thumbnail keeps its
        // current visibility.
        if (TextUtils.isEmpty(mVideoPath))
        {
            SRPToast.makeToast(getContext(),
                    mContext.getResources().getString(R.string.tip_share_video_get_url_fail),
                    2000).show();
            return;
        }
        mVideoThumbnailImageView.setVisibility(View.VISIBLE);
        mVideoThumbnailImageView.setAsyncImageUrl(mVideoPath);

        mVideoThumbnailImageView.setMarker(R.drawable.upload_share_play);
        mVideoThumbnailImageView.setMarkerPosition(1);
        mVideoThumbnailImageView.setMarkerVisible(true);
    }

    private void init()
    {
        mDescriptionEditText = (TextView) findViewById(R.id.share_video_description);
        mDescriptionEditText.setHint(QMiCommon.getDefaultVideoTitle());

        mVideoThumbnailImageView = (AsyncMarkImageView) findViewById(R.id.share_video_thumbnail);
        mVideoThumbnailImageView.setOnClickListener(this);

        btn_share = (Button) findViewById(R.id.btn_share);
        // The button stays hidden until the generation animation finishes and
        // resetShareButtonState(TYPE_UNLOAD) shows it.
        btn_share.setVisibility(View.GONE);

        mUpProgressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
        mUpProgressWheel.setVisibility(View.INVISIBLE);

        mGenProgressBar = findViewById(R.id.gen_progress_bar);
        mGenProgressWheel = (ProgressWheel) findViewById(R.id.pb_gen_progress);

        mWarnToast = (TextView) findViewById(R.id.toastwarn);
        mWarnToast.setVisibility(View.INVISIBLE);

        btn_share.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                ReportManager.getInstance().reportData("video_share", "generate_share");

                // The retry flag is tested first, so after onError, which also sets bhasUploaded,
                // a click retries rather than shares.
                if (bRetryUpload)
                { /* 如果上一次上传失败，点击重新上传 */
                    bRetryUpload = false;

                    mUpProgressWheel.setVisibility(View.VISIBLE);
                    mVideoThumbnailImageView.setMarkerVisible(false);
                    resetShareButtonState(TYPE_LOADING);

                    checkNetworkToResumeUploadTask();
                }
                else
                {
                    // Every non-retry click marks sharing as wanted, so a later SUCCESS callback
                    // shares directly.
                    bClickSharebtn = true;

                    if (bhasUploading)
                    {
                        // During an automatic Wi-Fi upload bCouldPauseUpload is still false, so
                        // the first click only reveals the progress wheel and arms pausing, and
                        // the second click pauses.
                        if (bCouldPauseUpload)
                        { /* 暂停上传条件 */
                            bCouldPauseUpload = false;
                            bCouldResumeUpload = true;

                            pauseUpload();
                            // After pausing, the button gets its idle look while bhasUploading
                            // stays true, so the next click takes the resume branch.
                            resumeUploadState();

                        }
                        else
                        { /* 恢复上传条件 */
                            if (bCouldResumeUpload)
                            {
                                bCouldResumeUpload = false;
                                resumeUpload();
                            }
                            bCouldPauseUpload = true;
                            mUpProgressWheel.setVisibility(View.VISIBLE);
                            mVideoThumbnailImageView.setMarkerVisible(false);
                            resetShareButtonState(TYPE_LOADING);

                        }

                    }
                    else if (bhasUploaded)
                    {
                        shareToChannel();

                    }
                    else
                    {
                        // No upload has started yet, for example because auto upload skipped a
                        // mobile network; the failure paths in the upload chain call
                        // resumeUploadState to undo this loading look.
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

    private void pauseUpload()
    {
        UploaderManager.getInstance().pause(mVideoPath);
    }

    private void resumeUpload()
    {
        UploaderManager.getInstance().resume(mContext, mVideoPath);
        // Restarts the timer so the success report counts only from this resume.
        uploadStartTime = System.currentTimeMillis();
    }

    /**
     * Retries after an upload error on the same path, applying the same network rules as the first
     * upload.
     */
    private void checkNetworkToResumeUploadTask()
    {
        // Estimates the data still to send from the byte counts saved in onProgressChanged; if
        // getFileSize gives 10.0 and 3.456, the label reads 6.54M after half-up rounding to 2
        // places.
        double mExcessDataSize = Utility.Space.getFileSize(videoInfo.fileSize) - Utility.Space.getFileSize(videoInfo.sendFileSize);
        BigDecimal mBigDecimal = new BigDecimal(mExcessDataSize);
        String fileSize = mBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + "M";

        if (NetworkUtil.isViaMobile(mContext))
        { /* 弹框提示上传继续or停止 */
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener()
            {

                @Override
                public void onStop()
                {
                    // Declining leaves the retry flag set, so the next click comes back here.
                    bRetryUpload = true;
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue()
                {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);

                    UploaderManager.getInstance().resume(mContext, mVideoPath);
                    uploadStartTime = System.currentTimeMillis();
                    bhasUploading = true;
                    bCouldPauseUpload = true;
                }

            }, fileSize);

        }
        else if (NetworkUtil.isWifiConnected(mContext))
        { /* 连接wifi */
            UploaderManager.getInstance().resume(mContext, mVideoPath);
            uploadStartTime = System.currentTimeMillis();
            bhasUploading = true;
            bCouldPauseUpload = true;
        }
        else
        { /* 无网络 */
            // With no network the retry flag is restored and only a toast is shown.
            bRetryUpload = true;
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }

    }

    // 合成视频了100%
    private void startGenerateVideoProgress()
    {
        // Ticks 1–4 draw 20% to 80%; the fifth tick stops the clock without drawing, so 100% comes
        // only from initAutoUpload's call.
        mClock = SimpleClock.set(CLOCK_INTERVAL, 0L, new OnClockListener()
        {
            @Override
            public boolean onClockArrived(Clock clock)
            {
                mTimeCount++;
                if (mTimeCount == TIME_COUNT_MAX)
                {
                    stopTimer();
                }
                else
                {
                    refreshGenerateVideoProgress(mTimeCount);
                }
                return true;
            }
        });
    }

    private void stopTimer()
    {
        if (mClock != null)
        {
            // mClock is not cleared after cancelling, so onDestroy cancels it again when the
            // animation has already stopped.
            SimpleClock.cancel(mClock);
        }
    }

    /**
     * 按钮状态
     * 
     * @param type 0 重置
     *            1  上传中，按钮仅用于暂停
     *            2  上传完成，隐藏按钮
     *            3  上传失败，点击重新上传
     */
    private void resetShareButtonState(int type)
    {

        // The type is recorded even for values without a case, and close and back read it.
        mUploadCurType = type;

        switch (type)
        {
            case TYPE_LOADING:
                // In the loading look the button stays clickable so it can pause, and any earlier
                // warning text is hidden.
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setBackgroundResource(R.drawable.upload_share_graybtn);
                btn_share.setTextAppearance(mContext, R.style.shareGrayText);
                btn_share.setText(mContext.getString(R.string.reading_video));
                btn_share.setClickable(true);
                mWarnToast.setVisibility(View.INVISIBLE);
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
            case TYPE_UNLOAD:
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setText(mContext.getString(R.string.share_my_video));
                btn_share.setBackgroundResource(R.drawable.upload_share_yellowbtn);
                btn_share.setTextAppearance(mContext, R.style.shareText);
                btn_share.setClickable(true);
                break;
        }
    }

    /**
     * 合成视频进度动画
     * 
     * @param timeCount
     */
    private void refreshGenerateVideoProgress(final int timeCount)
    {
        // For example, timeCount 1 gives percent 0.2, the label "20%" and progress 72 on the 360
        // scale.
        final double percent = timeCount * 1.0 / TIME_COUNT_MAX;
        final String percentStr = (int) (percent * 100) + "%";
        final int progress = (int) (percent * 360);
        QMiCommon.runOnMain(new Runnable()
        {

            @Override
            public void run()
            {
                mGenProgressWheel.setText(percentStr);
                mGenProgressWheel.setProgress(progress);
                if (timeCount == TIME_COUNT_MAX)
                {
                    // Resetting the counter on the main thread means the clock, if still running,
                    // starts counting again from 0.
                    mTimeCount = 0;
                    mGenProgressWheel.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mGenProgressBar.setVisibility(View.GONE);
                            // The 100 ms delay lets the full wheel be drawn before the bar
                            // disappears and the share button appears.
                            resetShareButtonState(TYPE_UNLOAD);
                        }

                    }, 100);
                }
            }
        });
    }

    private void upload()
    {
        // isUploadCalled lets only the first call start an upload. It is cleared when the user
        // declines on mobile data, there is no network, login is cancelled or closed, or there is
        // no path or package name to upload, so a later click can start again.
        if (!isUploadCalled)
        {
            // Records the start time before login, so a login delay is included in the reported
            // upload duration.
            synchronized (this)
            {
                isUploadCalled = true;
                uploadStartTime = System.currentTimeMillis();
                boolean isLogin = QMiApi.isLogined();
                if (isLogin)
                {
                    uploadInner();
                }
                else
                {
                    // Not logged in: login comes first, and cancel or close restore the idle
                    // button and allow a new attempt; cancel also reports failure code 204.
                    QMiLoginManager.getInstance().login(mContext, new LoginCallBack()
                    {
                        @Override
                        public void onLoginSuccess()
                        {
                            uploadInner();
                        }

                        @Override
                        public void onLoginCancel()
                        {
                            resumeUploadState();
                            isUploadCalled = false;
                            ReportManager.getInstance().reportData("video_upload",
                                    "fail_upload",
                                    204);
                        }

                        @Override
                        public void onLoginClose()
                        {
                            resumeUploadState();
                            isUploadCalled = false;
                        }
                    });
                }

            }
        }
    }

    private void uploadInner()
    {
        ReportManager.getInstance().reportData("video_upload", "start_upload");

        // On mobile data the user must confirm first; the dialog is shown with the file's size
        // from disk, or with null when the path is null or the file is missing.
        if (NetworkUtil.isViaMobile(mContext))
        {
            String mVideoSize = null;
            if (mVideoPath != null) /* 文件大小 */
            {
                File videoFile = new File(mVideoPath);
                if (videoFile.exists())
                {
                    mVideoSize = Utility.Space.getFileSize(videoFile.length()) + "M";
                }

            }

            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener()
            {

                @Override
                public void onStop()
                {
                    // Declining restores the idle look and clears the guard so the button can
                    // start again.
                    resumeUploadState();
                    isUploadCalled = false;
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }

                @Override
                public void onContinue()
                {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    startUpload();
                }

            }, mVideoSize);

        }
        else if (NetworkUtil.isWifiConnected(mContext))
        {
            startUpload();
        }
        else
        {
            resumeUploadState();
            isUploadCalled = false;
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);

        }

    }

    private void startUpload()
    {
        // Without a path or a game package name nothing is queued, and the guard is cleared.
        if (mVideoPath == null || mGamePackageName == null)
        {
            resumeUploadState();
            isUploadCalled = false;
            return;
        }
        startVideoUpload();
    }

    private void startVideoUpload()
    {
        VideoUploaderTask task = new VideoUploaderTask();
        task.uploadFilePath = mVideoPath;
        // The uploaded title is always the default title, not the text shown in
        // mDescriptionEditText.
        task.videoDescription = QMiCommon.getDefaultVideoTitle();
        UploaderManager.getInstance().upload(mContext, task);
        LogUtil.d(TAG, "startUpload " + mVideoPath);
        // bCouldPauseUpload is not set here, which is why the first click during this upload only
        // shows progress.
        bhasUploading = true;
    }

    /**
     * Restores the idle look: button in TYPE_UNLOAD, thumbnail with its play marker, and upload
     * wheel gone.
     */
    private void resumeUploadState()
    {
        resetShareButtonState(TYPE_UNLOAD);
        initThumbnailImageView();
        mUpProgressWheel.setVisibility(View.GONE);
    }

    /**
     * Passes the uploaded video's id to the game, hands videoInfo to VideoUtil.sendShareReceiver
     * and asks the controller to dismiss this dialog.
     */
    private void shareToChannel()
    {
        UnityMessageEvent.shareVideoUrlByVideoId(videoInfo.videoId); // 分享成功递给游戏
        VideoUtil.sendShareReceiver(mContext, videoInfo);

        SrpUIController.getInstance().dimissUploadShareVideoDialog();
    }

    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.share_video_thumbnail:
            {
                // 打开视频
                SrpUIController.getInstance().showPreviewDialog(2, mVideoPath);
                // Opening the preview also clears the video's "new" label when it carries one.
                boolean isNewLabel = VideoMapListCache.isNewVideoLabel(mVideoPath);
                if (isNewLabel)
                {
                    VideoMapListCache.deleteNewVideoLabelListSize(mVideoPath);
                }
            }
                break;
            case R.id.btn_closepage:
                // An active or loading upload is paused, not cancelled, before the panel finishes.
                if (mUploadCurType == TYPE_LOADING || bhasUploading)
                {
                    UploaderManager.getInstance().pause(mVideoPath);
                }

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 此处关闭视频上传
     */

    @Override
    public void onBackPressed()
    {
        // Applies the same pause rule as the close button before the default back handling.
        if (mUploadCurType == TYPE_LOADING || bhasUploading)
        {
            UploaderManager.getInstance().pause(mVideoPath);
        }
        super.onBackPressed();
    }

    /**
     * Every callback compares the task's file path with mVideoPath and ignores tasks for other
     * files.
     */
    private VideoUploaderListener videoUploaderListener = new VideoUploaderListener()
    {
        @Override
        public void onStateChanged(final VideoUploaderTask videoUploaderTask, UploadState state)
        {
            if (TextUtils.equals(mVideoPath, videoUploaderTask.uploadFilePath))
            {
                videoInfo.uploadState = state;
                videoInfo.videoId = videoUploaderTask.videoId;
                videoInfo.cloudSourceUrl = videoUploaderTask.videoUrl;
                videoInfo.localSourceUrl = videoUploaderTask.uploadFilePath;

                // Only the first non-empty thumbnail URL is kept; later ones do not overwrite it.
                if (!TextUtils.isEmpty(videoUploaderTask.thumnailUrl)
                        && TextUtils.isEmpty(videoInfo.cloudPicUrl))
                {
                    videoInfo.cloudPicUrl = videoUploaderTask.thumnailUrl;
                }

                if (state == UploadState.SUCCESS)
                {
                    QMiCommon.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // If sharing was not clicked yet, the flags alone make the next click
                            // take the bhasUploaded branch and share.
                            bhasUploading = false;
                            bhasUploaded = true;
                            if (bClickSharebtn)
                            { // 已经点击了分享， 更换按钮功能，直接弹出分享框
                                resetShareButtonState(TYPE_LOADED);
                                shareToChannel();
                            }

                        }
                    });

                    // Measured on the callback's thread in whole seconds, e.g. a start 95,500 ms
                    // earlier reports 95.
                    int uploadDuraction = (int) ((System.currentTimeMillis() - uploadStartTime) / 1000);
                    ReportManager.getInstance().reportDataWithVid(videoUploaderTask.videoId,
                            "video_upload",
                            "success_upload",
                            uploadDuraction);
                }
                else if (state == UploadState.PAUSE || state == UploadState.CANCEL)
                {
                    // Pause and cancel are only logged; their fields were already copied above.
                    LogUtil.i(TAG, "onStateChanged state=" + state.toString());
                }
            }
        }

        @Override
        public void onProgressChanged(VideoUploaderTask videoUploaderTask, long current,
                long total, int progress)
        {
            // A total of 0 is skipped, which avoids dividing by zero.
            if (TextUtils.equals(mVideoPath, videoUploaderTask.uploadFilePath) && total != 0)
            {
                // Scales bytes to the wheel's 0–360 range, e.g. 25 of 100 bytes gives 90; the byte
                // counts are also kept for the retry size estimate.
                final int progress1 = (int) ((current * 1.0 / total) * 360);
                videoInfo.sendFileSize = current;
                videoInfo.fileSize = total;
                videoInfo.progress = progress1;

                QMiCommon.runOnMain(new Runnable()
                {
                    public void run()
                    {
                        if (progress1 >= 360)
                        {
                            // At full scale the wheel is hidden and the play marker returns before
                            // the SUCCESS state arrives.
                            mUpProgressWheel.setVisibility(View.GONE);
                            mVideoThumbnailImageView.setMarkerVisible(true);
                            btn_share.setClickable(true);
                        }
                        else
                        {
                            mUpProgressWheel.setProgress(progress1);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgressMultiChanged(long current, long total, int progress)
        {
        }

        @Override
        public void onError(final VideoUploaderTask videoUploaderTask)
        {
            if (TextUtils.equals(mVideoPath, videoUploaderTask.uploadFilePath))
            {
                QMiCommon.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // bRetryUpload routes the next button click to
                        // checkNetworkToResumeUploadTask.
                        bRetryUpload = true;
                        // bhasUploaded is set here too, but the retry flag is checked first on
                        // click.
                        bhasUploading = false;
                        bhasUploaded = true;
                        // TYPE_LOADTRY shows the continue text, and the warning below tells the
                        // user to check the network.
                        resetShareButtonState(TYPE_LOADTRY);
                        showNetWorkToast();
                    }
                });
                LogUtil.i(TAG, "onTaskfailed");
            }
        }
    };

    /**
     * Writes into the inline warning view rather than a system toast.
     */
    private void setWarnToast(String content)
    {
        mWarnToast.setText(content);
        mWarnToast.setVisibility(View.VISIBLE);
    }

    private void showNetWorkToast()
    {
        setWarnToast("网络断开了,请检查网络后重试！");
    }

    /**
     * Last event.what handled; an event with the same what is ignored, so a second what == 3 with
     * a new path is skipped unless a different what arrived in between.
     */
    private int what = -1;

    private Observer connentListener = new Observer()
    {

        @Override
        public void onNotify(Event event)
        {
            if (event != null)
            {
                if (what != event.what)
                {
                    what = event.what;
                    LogUtil.i(TAG, "event.what : " + event.what + ",what:" + what);
                    switch (what)
                    {

                        case 3:

                            // Expects params to be an Object[] whose first element is the video
                            // path String; other types throw ClassCastException.
                            String videofilePath = (String) ((Object[]) event.params)[0];
                            mGamePackageName = QMiCommon.Application.getCurGamePkgName();

                            // Reloads when either path is null or they differ; since mVideoPath
                            // starts null, the first what == 3 always reloads, and a null path
                            // ends in the thumbnail toast and the null guard in startUpload.
                            if (mVideoPath == null || videofilePath == null
                                    || !mVideoPath.equals(videofilePath))
                            {
                                mVideoPath = videofilePath;
                                mTotalTime = VideoManager.getInstance().getVideoPlayTime(mVideoPath);
                                if (mVideoPath != null)
                                {
                                    File file = new File(mVideoPath);
                                    fileName = file.getName();
                                }

                                initAutoUpload();

                                mDescriptionEditText.setText(QMiCommon.GameInfo.gameTitle);

                                LogUtil.i(TAG, "recordStatue fileName is " + fileName);
                            }

                            break;
                        // Any what other than 3 is treated as a failed recording: a toast is shown
                        // and the panel closes.
                        default:
                            LogUtil.i(TAG, "recordStatue fail");
                            SrpUIController.getInstance().showUISRPToast(R.string.toast_generate_failed,
                                    2000);

                            finish();
                            return;
                    }

                }
            }
        }
    };

    /**
     * Subscribes connentListener to "RecorderStatuNotify" for whats 3, 4 and 2, so only 3 proceeds
     * and the other two close the panel.
     */
    public void registerEvent()
    {
        EventCenter.getInstance().addUIObserver(connentListener,
                "RecorderStatuNotify",
                3,
                4,
                2);
    }

    private void unRegisterEvent()
    {

        if (connentListener != null)
        {
            EventCenter.getInstance().removeObserver(connentListener);
        }
    }
}

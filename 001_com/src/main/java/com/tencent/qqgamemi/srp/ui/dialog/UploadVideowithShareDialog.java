/*
 * A floating panel that waits for a recorder notification naming a finished video. It then shows a
 * five-step generation progress wheel and lets the user upload the video and share it once the
 * upload is done. Recorder notifications arrive through an event observer that is added in the
 * constructor and removed in onDestroy. Upload progress and state arrive through a listener
 * registered with UploaderManager in onCreate for the MOMENT filter. The share button's click
 * handler and the listener callbacks read and write one shared set of boolean flags and a
 * VideoInfo, which decide whether a tap starts, pauses, resumes or retries the upload, or shares
 * the video.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.login.GRLoginManager;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.info.VideoManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.SRPToast;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * Dialog that uploads one recorded video, identified by mVideoPath, and shares it. All upload
 * callbacks are matched to this dialog by comparing the task's file path with mVideoPath.
 */
public class UploadVideowithShareDialog extends SRPNotFullFloatPanel implements View.OnClickListener
{
    private String TAG = "UploadVideowithShareDialog";

    private AsyncMarkImageView mVideoThumbnailImageView;  // 视频缩略图
    private Button btn_share; // 分享
    private ProgressWheel mUpProgressWheel; // 视频上传进度
    private TextView mDescriptionEditText; // 视频描述

    private TextView mWarnToast;

    private String mVideoPath; // 视频地址
    private String mGamePackageName; // 游戏包名
    /**
     * Play time from VideoManager for the current video. It is formatted for the time label and
     * copied into videoInfo.playTime before sharing.
     */
    private int mTotalTime;

    /**
     * Share-button states passed to resetShareButtonState. LOADED hides the button, LOADING shows
     * the gray "reading" style, LOADTRY shows the continue text, and UNLOAD shows the share text.
     */
    private final int TYPE_UNLOAD = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_LOADED = 2;
    private final int TYPE_LOADTRY = 3;
    /**
     * Flags read in order by the share button's click handler. A pending retry is checked first,
     * then an upload in progress (with the pause and resume toggles), then a finished upload.
     */
    private boolean bRetryUpload = false;
    private boolean bCouldResumeUpload = false;
    private boolean bCouldPauseUpload = false;
    private boolean bhasUploading = false;
    private boolean bhasUploaded = false;
    private boolean bClickSharebtn = false;
    /**
     * Number of clock ticks counted so far. Each tick is CLOCK_INTERVAL ms, so the generation
     * wheel fills over about TIME_COUNT_MAX seconds.
     */
    private int mTimeCount = 0;
	private final int TIME_COUNT_MAX = 5;

    /**
     * Set when an upload starts or resumes. The success report uses it to compute the upload time
     * in seconds.
     */
    private long uploadStartTime = 0;
    private View mGenProgressBar; // 生成视频动画
    private ProgressWheel mGenProgressWheel; // 视频生成进度
    private SimpleClock mClock;
    private static final int CLOCK_INTERVAL = 1000;

    /**
     * Volatile because upload() reads it once before entering the synchronized block.
     */
    private volatile boolean isUploadCalled;

    /**
     * Holds the last state passed to resetShareButtonState, or -1 if none has been set yet. Close
     * and back use it to decide whether to pause the upload.
     */
    private int mUploadCurType = -1;
    private String fileName;
    private Context mContext;

    /**
     * Requested window position. Values from 0 to 1 are fractions of the screen, negative values
     * pin the window to 0, and values above 1 pin it to the far edge.
     */
    private float mPosX;
    private float mPosY;

    /**
     * Filled in by the upload callbacks and passed to the share broadcast in shareToChannel.
     */
    private volatile VideoInfo videoInfo = new VideoInfo();
    private VideoUploaderListener videoUploaderListener = new VideoUploaderListener() {

        // Every state change copies the matching task's id, URLs, path and description into
        // videoInfo. Only the first non-empty thumbnail URL is kept.
        @Override
        public void onStateChanged(VideoUploaderTask task, final UploadState uploadState) {
            // Skips callbacks for any task but this dialog's own upload.
            if (!TextUtils.equals(mVideoPath, task.uploadFilePath)) {
                return;
            }
            
            videoInfo.uploadState = uploadState;
            videoInfo.videoId = task.videoId;
            videoInfo.cloudSourceUrl = task.videoUrl;
            videoInfo.localSourceUrl = task.uploadFilePath;
            videoInfo.fileDesc = task.videoDescription;
            
            if(!TextUtils.isEmpty(task.thumnailUrl) && TextUtils.isEmpty(videoInfo.cloudPicUrl)) {
                videoInfo.cloudPicUrl = task.thumnailUrl;
            }
            
            if(uploadState == UploadState.SUCCESS) {
                // Flag and view changes are posted through QMiCommon.runOnMain. If the user had
                // already tapped share, success shares the video at once. Otherwise bhasUploaded
                // makes the next tap share it.
                QMiCommon.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        bhasUploading = false;
                        bhasUploaded = true;
                        if (bClickSharebtn) {
                            resetShareButtonState(TYPE_LOADED);
                            shareToChannel();
                        }
                    }
                });

                //report
                int costTime = (int)((System.currentTimeMillis() -uploadStartTime)/1000L);
                ReportManager.getInstance().reportDataWithVid(task.videoId, "video_upload", "success_upload", costTime);
            } else if(uploadState == UploadState.PAUSE || uploadState == UploadState.CANCEL) {
                LogUtil.i(TAG, "onStateChanged state=" + uploadState.toString());
            }
        }

        // Progress is scaled to 0–360 for the wheel. For example, 5 MB sent of 20 MB gives 0.25 ×
        // 360 = 90.
        @Override
        public void onProgressChanged(VideoUploaderTask task, long sendSize, long totalSize, int percent) {
            if (!TextUtils.equals(mVideoPath, task.uploadFilePath)) {
                return;
            }
            
            // A zero total would make the division meaningless, so such callbacks are ignored.
            if(totalSize == 0) {
                return;
            }
            
            final int progress = (int)((sendSize * 1.0)/totalSize * 360);
            videoInfo.sendFileSize = sendSize;
            videoInfo.fileSize = totalSize;
            videoInfo.progress = progress;
            
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // At full progress the wheel is hidden, the play marker comes back and the
                    // button becomes clickable.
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

        @Override
        public void onProgressMultiChanged(long sendSize, long totalSize, int percent) {
        }

        // A failed upload sets bRetryUpload. Because the click handler checks that flag first, the
        // next tap goes to checkNetworkToResumeUploadTask instead of sharing, even though
        // bhasUploaded is also set here.
        @Override
        public void onError(VideoUploaderTask task) {
            if (!TextUtils.equals(mVideoPath, task.uploadFilePath)) {
                return;
            }
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    bRetryUpload = true;
                    bhasUploading = false;
                    bhasUploaded = true;
                    resetShareButtonState(TYPE_LOADTRY);
                    showNetWorkToast();
                }
            });
            LogUtil.i(TAG, "onTaskfailed");
        }
    };

    /**
     * Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its bounds instead of
     * passing them to the windows behind it. The recorder observer is registered here so that
     * notifications can reach this dialog.
     */
    public UploadVideowithShareDialog(Context context, float x, float y) {
        super(context);
        getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.mContext = context;
        isUploadCalled = false;
        
        mPosX = x;
        mPosY = y;
        
        registerEvent();
    }
    
    /**
     * Places the window from mPosX and mPosY. For example, with x = 0.5, a screen 1080 wide and a
     * container 400 wide, attrs.x = 540 − 200 = 340. With y = 0.3 and a screen 1920 high, attrs.y
     * = 576, with no centering on y.
     */
    private void setPosition() {
    	WindowManager.LayoutParams attrs = getAttributes();
    	
        DisplayMetrics dm = null;
        int windowWidth = 0;
        int windowHeight = 0;
        
        // With no context, the width and height stay 0, so fractional positions give 0.
        if (mContext != null) {
        	dm = mContext.getResources().getDisplayMetrics();
        	windowWidth = dm.widthPixels;
        	windowHeight = dm.heightPixels;
        }        
    	
    	if(mPosX < 0.0f) {
    		attrs.x = 0;
    	} else {
    		if(mPosX <= 1.0f){
    			attrs.x = (int)(mPosX * windowWidth - (getViewContainer().getMeasuredWidth()/2));
    		} else {
    			attrs.x = windowWidth - getViewContainer().getMeasuredWidth();
    		}
        	if(attrs.x < 0)
        		attrs.x = 0;
    	}
        
    	if(mPosY < 0.0f) {
    		attrs.y = 0;
    	} else if(mPosY <= 1.0f){
    		attrs.y = (int)(mPosY * windowHeight);
    	} else {
    		attrs.y = windowHeight - getViewContainer().getMeasuredHeight();
        	if(attrs.y < 0)
        		attrs.y = 0;
    	}
    	
        LogUtil.i(TAG, "PosXY is " + attrs.x + ":" + attrs.y + ":" + mPosX + ":" + mPosY);
    }
    
    /**
     * The layout must be set before init looks up its views. init must run before setPosition
     * reads the container's measured size. The upload listener is registered last.
     */
    @Override
    protected void onCreate()
    {
        super.onCreate();

        setContentView(R.layout.upload_share_video_layout); // 加载布局

        init();

        setPosition();
        
        UploaderManager.getInstance().registerListener(this.videoUploaderListener, UploaderFilterType.MOMENT);
    }

    /**
     * Removes the upload listener, cancels the generation clock and removes the recorder observer,
     * so that no callback reaches the dialog after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        UploaderManager.getInstance().unRegisterListener(this.videoUploaderListener, UploaderFilterType.MOMENT);
        stopTimer();

        unRegisterEvent();
        super.onDestroy();
    }
    
    /**
     * Called when the recorder reports a finished video. The upload starts automatically only on
     * Wi-Fi. Passing TIME_COUNT_MAX completes the generation wheel at 100%, which hides it and
     * shows the share button after 100 ms.
     */
    private void initAutoUpload() {
        if (NetworkUtil.isWifiConnected(mContext)) {
            upload();
        }
        initThumbnailImageView();
        String curTimeStr = DateUtil.getVideoRecordDuration(mTotalTime);
        TextView mTimeBackTextView = (TextView)findViewById(R.id.txt_time);
		mTimeBackTextView.setText(curTimeStr);
        refreshGenerateVideoProgress(TIME_COUNT_MAX);
    }

    /**
     * With no video path, a toast is shown and the thumbnail stays as it was.
     */
    private void initThumbnailImageView() {
        if (TextUtils.isEmpty(mVideoPath)) {
            SRPToast.makeToast(getContext(),
                    mContext.getResources().getString(R.string.tip_share_video_get_url_fail),
                    2000).show();
            return;
        }
        mVideoThumbnailImageView.setVisibility(View.VISIBLE);
        // The thumbnail image is loaded from the video file's own path.
        mVideoThumbnailImageView.setAsyncImageUrl(mVideoPath);
        mVideoThumbnailImageView.setMarker(R.drawable.upload_share_play);
        mVideoThumbnailImageView.setMarkerPosition(1);
        mVideoThumbnailImageView.setMarkerVisible(true);
    }

    /**
     * Looks up the views, hides the share button and the progress wheels until generation
     * finishes, and starts the generation clock last.
     */
    private void init() {
        mDescriptionEditText = (TextView) findViewById(R.id.share_video_description);
        mDescriptionEditText.setHint(mContext.getResources().getString(R.string.game_default_moment_video_title));

        mVideoThumbnailImageView = (AsyncMarkImageView) findViewById(R.id.share_video_thumbnail);
        mVideoThumbnailImageView.setOnClickListener(this);
        btn_share = (Button) findViewById(R.id.btn_share); // 分享按钮
        btn_share.setVisibility(View.GONE);
        mUpProgressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
        mUpProgressWheel.setVisibility(View.INVISIBLE);

        mGenProgressBar = findViewById(R.id.gen_progress_bar);
        mGenProgressWheel = (ProgressWheel) findViewById(R.id.pb_gen_progress);

        mWarnToast = (TextView) findViewById(R.id.toastwarn);
        mWarnToast.setVisibility(View.INVISIBLE);

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.getInstance().reportData("video_share", "generate_share");
                
                // A pending retry takes priority over every other state and resumes the existing
                // task rather than creating a new one.
                if (bRetryUpload) {
                    bRetryUpload = false;
                    mUpProgressWheel.setVisibility(View.VISIBLE);
                    mVideoThumbnailImageView.setMarkerVisible(false);
                    resetShareButtonState(TYPE_LOADING);
                    checkNetworkToResumeUploadTask();
                } else {
                    bClickSharebtn = true;
                    if (bhasUploading) {
                        // A tap during an upload alternates between two branches. startVideoUpload
                        // leaves bCouldPauseUpload false, so the first tap only shows the loading
                        // state and sets it. The next tap pauses the upload and restores the idle
                        // button, and the tap after that resumes it.
                        if (bCouldPauseUpload) // 点击暂停上传
                        {
                            bCouldPauseUpload = false;
                            bCouldResumeUpload = true;
                            pauseUpload();
                            resumeUploadState();
                            // 点击恢复传输任务
                        } else {
                            if (bCouldResumeUpload) {
                                bCouldResumeUpload = false;
                                resumeUpload();
                            }
                            bCouldPauseUpload = true;
                            mUpProgressWheel.setVisibility(View.VISIBLE);
                            mVideoThumbnailImageView.setMarkerVisible(false);
                            resetShareButtonState(TYPE_LOADING);
                        }
                    } else if (bhasUploaded) {
                        // The upload has finished, so the tap shares the video right away.
                        shareToChannel();
                    } else {
                        // No upload has started yet, for example because auto-upload was skipped
                        // when not on Wi-Fi, so this starts one.
                        mUpProgressWheel.setVisibility(View.VISIBLE);
                        mVideoThumbnailImageView.setMarkerVisible(false);
                        resetShareButtonState(TYPE_LOADING);
                        upload();
                    }
                }
            }
        });

        findViewById(R.id.btn_closepage).setOnClickListener(this);
        // Generation progress starts once the views are ready.
        startGenerateVideoProgress();
    }

    // 暂停上传任务
    private void pauseUpload() {
        // Pauses the upload task for this dialog's path.
        UploaderManager.getInstance().pause(mVideoPath);
    }

    /**
     * Resets the start time so that the success report measures from the resume.
     */
    private void resumeUpload() {
        UploaderManager.getInstance().resume(mContext, mVideoPath);
        uploadStartTime = System.currentTimeMillis();
    }

    // 恢复上传任务
    private void checkNetworkToResumeUploadTask() {
        // Builds the remaining-size text for the mobile-data prompt, rounded half-up to two
        // places. For example, 10.0 − 2.5 gives "7.50M".
        double remainFileSize = Utility.Space.getFileSize(videoInfo.fileSize);
                double sendFileSize = Utility.Space.getFileSize(videoInfo.sendFileSize);
                double leftSize = remainFileSize - sendFileSize;
                BigDecimal a1 = new BigDecimal(leftSize);
                final String leftSizeStr = (a1.setScale(2, BigDecimal.ROUND_HALF_UP)) + "M";         
        
        // On mobile data the user must confirm, and declining sets bRetryUpload again so a later
        // tap asks again. On Wi-Fi the upload resumes directly. With no network the retry flag is
        // restored and a toast is shown.
        if (NetworkUtil.isViaMobile(mContext)) {
            // 弹出Diolog确认是否发送
            SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener(){
                
                @Override
                public void onStop() {
                    bRetryUpload = true;
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
                }
                
                @Override
                public void onContinue() {
                    ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
                    UploaderManager.getInstance().resume(mContext, mVideoPath);
                    uploadStartTime = System.currentTimeMillis();
                    bhasUploading = true;
                    bCouldPauseUpload = true;                    
                }
                
            }, leftSizeStr);
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            UploaderManager.getInstance().resume(mContext, mVideoPath);
            uploadStartTime = System.currentTimeMillis();
            bhasUploading = true;
            bCouldPauseUpload = true;
        } else {
            bRetryUpload = true;
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    /**
     * Each tick increments mTimeCount. Ticks 1 to 4 show 20% to 80%, and the fifth tick cancels
     * the clock without drawing. The 100% step comes from initAutoUpload.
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
    
    /**
     * Does nothing if the clock was never set.
     */
    private void stopTimer() {
         if (mClock != null) {
        	 SimpleClock.cancel(mClock);
         }
    }
    
    /**
     * Records the state for the close and back handlers before restyling the button. Only LOADING
     * also hides the warning text.
     */
    private void resetShareButtonState(int type) {
    	mUploadCurType = type;
        switch (type) {
            case TYPE_LOADED:
                btn_share.setVisibility(View.GONE);
                break;
            case TYPE_LOADING:
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setBackgroundResource(R.drawable.upload_share_graybtn);
                btn_share.setTextAppearance(mContext, R.style.shareGrayText);
                btn_share.setText(mContext.getString(R.string.reading_video));
                btn_share.setClickable(true);
                mWarnToast.setVisibility(View.INVISIBLE);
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
     * For example, timeCount 3 gives "60%" and a progress of 216. At TIME_COUNT_MAX the count is
     * reset and, 100 ms later, the generation bar is hidden and the share button shows its idle
     * state.
     */
    private void refreshGenerateVideoProgress(final int timeCount) {
    	final String percentStr = (int)(100.0f * timeCount / TIME_COUNT_MAX) + "%";
        final int progress = (int)(360.0f * timeCount / TIME_COUNT_MAX);
        
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                mGenProgressWheel.setText(percentStr);
                mGenProgressWheel.setProgress(progress);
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

    // 开始上传
    private void upload() {
        // A first check without the lock returns early once an upload has been requested. The flag
        // is cleared again when there is no login ticket, no recorded path or game package name,
        // when the user declines mobile data or when there is no network, so the user can try
        // again.
        if (this.isUploadCalled) {
            return;
        }
        synchronized (this) {
            this.isUploadCalled = true;
            // The start time is taken before the login and network checks, so it includes any time
            // spent on the mobile-data prompt.
            this.uploadStartTime = System.currentTimeMillis();
            
            // Without a login ticket, nothing is uploaded and the failure is reported with code
            // 204. The button is reset and isUploadCalled cleared, so a later upload() can try again.
            if (GRLoginManager.getInstance().hasTicket()) { // 应该判断是否登陆
                uploadInner();
            } else {
                ReportManager.getInstance().reportData("video_upload", "fail_upload", 204);
                resumeUploadState();
                isUploadCalled = false;
            }
        }
    }

    /**
     * The start is reported before the network is checked, so a start is reported even if the user
     * later declines.
     */
    private void uploadInner() {
        //report
        ReportManager.getInstance().reportData("video_upload", "start_upload");
      
        if (NetworkUtil.isViaMobile(mContext)) {
        	String sizeStr = null;
        	// The size text stays null when there is no path or the file does not exist.
        	if (mVideoPath != null) {
        		File videoFile = new File(mVideoPath);
        		if (videoFile.exists()) {
        			sizeStr = Utility.Space.getFileSize(videoFile.length()) + "M";
        		}
        	}
            // 弹出Diolog确认是否发送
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
        		
        	}, sizeStr);
	         
        } else if (NetworkUtil.isWifiConnected(mContext)) {
            startUpload();
        } else {
            resumeUploadState();
            isUploadCalled = false;
            SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
        }
    }

    private void startUpload() {
        // Without a recorded path or a game package name, nothing is uploaded; the button is reset
        // and isUploadCalled cleared so the user can try again.
        if (mVideoPath == null || mGamePackageName == null) {
            resumeUploadState();
            isUploadCalled = false;
            return;
        } 
        
        startVideoUpload();
    }

    /**
     * The description is gameTitle from the recorder notification, or the default moment title if
     * none was given. bhasUploading is set, but bCouldPauseUpload is not, which shapes the first
     * tap during the upload.
     */
    private void startVideoUpload() {
        VideoUploaderTask task = new VideoUploaderTask();
        task.uploadFilePath = mVideoPath;
        task.videoDescription = this.gameTitle == null ? mContext.getResources().getString(R.string.game_default_moment_video_title) : this.gameTitle;
        UploaderManager.getInstance().upload(mContext, task);
        LogUtil.d(TAG, "startUpload " + mVideoPath);
        bhasUploading = true;
    }

    /**
     * Returns the panel to its idle look: the share button, the thumbnail with its marker, and no
     * upload wheel.
     */
    private void resumeUploadState() {
        resetShareButtonState(TYPE_UNLOAD);
        initThumbnailImageView();
        mUpProgressWheel.setVisibility(View.GONE);
    }

    /**
     * Close pauses an upload that is loading or running so that it can be resumed later, then
     * finishes the dialog. Tapping the thumbnail opens the preview for this path and removes its
     * new-video label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_closepage:
            {
                if (mUploadCurType == TYPE_LOADING || bhasUploading) {
                    UploaderManager.getInstance().pause(mVideoPath);
                }
                finish();
            }
                break;
            case R.id.share_video_thumbnail: {
                SrpUIController.getInstance().showPreviewDialog(2, mVideoPath);
                if(VideoMapListCache.isNewVideoLabel(mVideoPath)) {
                    VideoMapListCache.deleteNewVideoLabelListSize(mVideoPath);
                }
            }
            break;
            
            default:
                break;
        }
    }
    
    /**
     * Pauses an active upload before the default back handling closes the panel, the same way as
     * the close button.
     */
    @Override
    public void onBackPressed() { 
        if (mUploadCurType == TYPE_LOADING || bhasUploading) {
            UploaderManager.getInstance().pause(mVideoPath);
        }

        super.onBackPressed();
    }
    
    /**
     * Copies the play time into videoInfo, asks the game engine manager to share by video id,
     * sends videoInfo through VideoUtil, and then dismisses the upload-share dialog.
     */
    private void shareToChannel()
    {
        videoInfo.playTime = mTotalTime;
        GameEngineMessageEventManager.getInstance().shareVideoUrlByVideoId(videoInfo.videoId);
        VideoUtil.sendIMShareReceiver(mContext, videoInfo);
        SrpUIController.getInstance().dimissUploadShareVideoDialog();
    }

    private void setWarnToast(String text) {
        mWarnToast.setText(text);
        mWarnToast.setVisibility(View.VISIBLE);
    }

    private void showNetWorkToast() {
        setWarnToast(mContext.getResources().getString(R.string.disconnect_please_retry));
    }

    /**
     * Handles recorder status events registered under "RecorderStatusNotify" with what 1. Type 5
     * loads a finished video and type 6 closes the dialog.
     */
    private Observer connentListener = new Observer() {
        // Holds the last status type handled. A repeated type is ignored, so two type-5 events in
        // a row only act once, even if their paths differ.
        int param = -1; // 隐藏和显示使用的状态不一致

        @Override
        public void onNotify(Event event) {
            if (event == null) {
                return;
            }
            if (event.what == 1) {
                Object[] params = (Object[]) event.params;

                // The type is parameter 0, with -1 used when it cannot be parsed.
                int type = PluginCMDParser.parser(params, 0, -1);
                if (param == type) {
                    return;
                } else {
                    param = type;
                }

                switch (param) {
                    case 5: { // 录制视频完成
                        // 获取指定参数
                        String videoPath = (String) PluginCMDParser.parser(params, 1); // 视频地址
                        gameTitle = (String) PluginCMDParser.parser(params, 2); // 游戏名字
                        mGamePackageName = Application.getCurGamePkgName(); // 游戏包名
                        
                        // A notification for the video already shown is ignored after the title
                        // and package name have been updated.
                        if(mVideoPath != null && videoPath != null && mVideoPath.equals(videoPath)) {
                            return;
                        }
                        
                        mVideoPath = videoPath;
                        // Play time is looked up by the new path before the UI is refreshed with
                        // it.
                        mTotalTime = (int)VideoManager.getInstance().getVideoPlayTime(videoPath);

                        if(mVideoPath != null) {
                            File fileGen = new File(mVideoPath);
                            fileName = fileGen.getName();
                        }
                        
                        initAutoUpload();
                        mDescriptionEditText.setText(gameTitle);
                        LogUtil.i(TAG, "recordStatue fileName is " + fileName + ",gameTitle: " + gameTitle);
                    }
                        break;      
                    // A failed recording shows a toast and closes the dialog.
                    case 6: { // 录制视频完成且失败
                        LogUtil.i(TAG, "recordStatue fail");
                        SrpUIController.getInstance().showUISRPToast(R.string.toast_generate_failed);
                        finish();
                    }
                        break;
                }
            }
        }
    };

    /**
     * Game title taken from recorder notifications. It is used as the upload description and as
     * the description text.
     */
    private String gameTitle; // 游戏名字

    /**
     * Called from the constructor, so notifications can arrive as soon as the dialog exists.
     */
    public void registerEvent() {
        EventCenter.getInstance().addUIObserver(connentListener,
                "RecorderStatusNotify", 1);
    }

    /**
     * Called from onDestroy to stop recorder events from reaching a closed dialog.
     */
    private void unRegisterEvent() {
        if (connentListener != null) {
            EventCenter.getInstance().removeObserver(connentListener);
        }
    }
}

/*
 * A floating dialog that uploads one recorded video and then offers to share it. On creation it
 * registers a listener with the VideoUploadManager for the current uin. It then takes one of three
 * paths: show the share layout if a VideoInfo is cached for the path, attach to an upload task
 * already queued for the same path, or start an automatic upload. On Wi-Fi the upload starts at
 * once. On mobile data a delayed message from onStart asks the user to confirm and shows the
 * remaining size, and with no network the error layout appears. Starting or resuming an upload
 * first checks login and may open the login flow. Upload callbacks are matched on the video path
 * and switch the progress, error and share layouts on the main thread. Share clicks go through
 * VideoUtil with a callback that closes the dialog on success.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * 上传与分享视频的dialog
 */
public class UploadVideoDialog extends SRPNotFullFloatPanel implements
		View.OnClickListener {

	private static final String TAG = UploadVideoDialog.class.getSimpleName();

	/**
	 * Message used to defer the mobile-data confirmation until the dialog has started; it is
	 * posted 500 ms after onStart.
	 */
	private static final int MSG_SHOW_ALERT_APN_AND_UPLOAD = 1;
	private static final int DELAY_TIME_SHOW_ALERT_WIFI = 500; //ms
	
	private Context mContext;
	private ViewGroup mErrorLayout;
	private ViewGroup mProgressLayout;
	private ViewGroup mShareLayout;
	private ViewGroup mShareProgressLayout;

	private ProgressBar mUploadProgressBar;
	private TextView mUploadProgressText;

	private ShareView mShareView;
	private TextView mTitleText;

	/**
	 * The path is the key for everything here: upload tasks are matched by uploadFilePath and
	 * cached VideoInfo is looked up by it.
	 */
	private String mVideoPath;

	/**
	 * Only the value 2 is passed on to sharing as 2; any other value is passed as 1.
	 */
	private int mShareVideoType;
	
	
	/**
	 * Non-null once the video is known to be uploaded, either from the cache or from
	 * onTaskSuccess; share clicks need it.
	 */
	private VideoInfo mVideoInfo = null;
	/**
	 * The task this dialog follows, either found in the manager or created in startVideoUpload;
	 * success and failure callbacks are acted on only when they carry this same instance.
	 */
	private VideoUploadTask mUploadingTask;
	
	/**
	 * Start time in milliseconds, used to report the upload duration in whole seconds.
	 */
	private long uploadStartTime = 0; // 开始上传的时间
	
	/**
	 * True once the task has been handed to the manager or found already in it; it decides between
	 * starting and resuming and keeps the task from being uploaded twice.
	 */
	private boolean mHasStartUpload = false;
	/**
	 * Set by initAutoUpload when only mobile data is available, so onStart posts the confirmation
	 * message.
	 */
	private boolean mAutoUploadWhenAPN = false;

	public UploadVideoDialog(Context context,String path, int videoType) {
		super(context);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its bounds as well,
		// so it behaves as a modal dialog.
		getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mContext = context;
		mVideoPath = path;
		mShareVideoType = videoType;
		mAutoUploadWhenAPN = false;
	}

	private void setPositionToCenter() {
		int screenWidth = 0;
		int screenHeight = 0;
		WindowManager.LayoutParams p = getAttributes();
		if (mContext != null) {
			screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		}
		// Centers using the container's measured size; for example, a 1080-pixel-wide screen and a
		// 600-pixel container give x = 240.
		p.x = (screenWidth - getViewContainer().getMeasuredWidth()) / 2;
		p.y = (screenHeight - getViewContainer().getMeasuredHeight()) / 2;

		// The computed offsets are applied as top-left gravity only when isNeedPremissionPhone is
		// set.
		if(isNeedPremissionPhone){
			setGravity(Gravity.TOP | Gravity.LEFT, p.x, p.y);
		}

	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.upload_video_layout);
		init();
		setPositionToCenter();
		// The listener is registered before any upload starts so progress and result callbacks
		// reach this dialog; onDestroy removes it.
		VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin())
				.addTaskListListener(mTaskListListener);

		if (!TextUtils.isEmpty(mVideoPath)) {
			startAutoUploadOrUpdateTaskProgress();
		} else {
			LogUtil.i(TAG, "video path is empty");
			finish();
		}
	}

	private void init() {
        mProgressLayout = (ViewGroup)
                findViewById(R.id.upload_progress_layout);
        mUploadProgressBar = (ProgressBar)
                findViewById(R.id.upload_progress);
        mUploadProgressText = (TextView)
                findViewById(R.id.upload_progress_text);
        
		mErrorLayout = (ViewGroup) findViewById(R.id.upload_error_layout);
		mShareLayout = (ViewGroup) findViewById(R.id.upload_share_layout);
		mTitleText = (TextView) findViewById(R.id.upload_title);

		mShareView = (ShareView) findViewById(R.id.upload_share_view);
		mShareView.initSingleShareViewWithLink();

		mShareView.setOnShareClickListener(new ShareView.OnShareClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "share view clicked." + v.getId());
				
				
				// Looked up lazily because the upload may have finished without mVideoInfo being
				// set in this dialog.
				if(mVideoInfo == null) {
					mVideoInfo = VideoMapListCache.getVideoUploadInfoByPath(mVideoPath);
				}
				
				if(mVideoInfo != null) { 
					shareToChannel(mContext, mVideoInfo, v.getId());
				} else {
					LogUtil.i(TAG, "share failed video info is null");
					showShareFaildToast();
				}
			}
		});

		mShareProgressLayout = (ViewGroup) findViewById(R.id.upload_share_progress_layout);

		findViewById(R.id.upload_btn_cancel_upload).setOnClickListener(this);
		findViewById(R.id.upload_btn_retry_upload).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);

	}

	private void showShareFaildToast() {
		SrpUIController.getInstance().showUISRPToast("分享失败，请重试!");
	}

	/**
	 * 如果之前没有添加过upload task，则生成一个upload task并自动执行上传
	 * 如果已经有了upload task，则更新UI上传进度
	 */
	private void startAutoUploadOrUpdateTaskProgress() {
		if (!TextUtils.isEmpty(mVideoPath)) {
			File videoFile = new File(mVideoPath);
			// A missing file is only logged; the flow below still runs.
			if (videoFile == null || !videoFile.exists()) {
				LogUtil.i(TAG, "video file is null or video file not exists");
			}
			VideoInfo videoInfo = VideoMapListCache
					.getVideoUploadInfoByPath(mVideoPath);
			if (videoInfo != null) {
				mVideoInfo = videoInfo;
			}

			// Cached info wins and goes straight to sharing; otherwise an existing task supplies
			// its current progress and is marked started, so initAutoUpload resumes it instead of
			// creating a new one.
			if (mVideoInfo != null) {
				LogUtil.i(TAG, "cached video info is not null");
				showShareLayout();
			} else {
				UploadTask videoUpload = getUploadTaskByVideoPath(mContext,
						mVideoPath);
				if (videoUpload != null
						&& videoUpload instanceof VideoUploadTask) {
					LogUtil.i(TAG, "video is uploading.");
					VideoUploadTask task = (VideoUploadTask ) videoUpload;
					updateUploadProgess(task.fileSize, task.getSentFileSize());
					mHasStartUpload = true;
					mUploadingTask = task;
					initAutoUpload();
				} else {
					LogUtil.i(TAG, "new video share request :" + mVideoPath);
					initAutoUpload();
				}
			}

		}
	}

	/**
	 * 根据视频文件路径，获取视频上传任务
	 */
	private static UploadTask getUploadTaskByVideoPath(Context context, String path) {

		// Returns the first task whose uploadFilePath equals the path, or null for a null context,
		// an empty path or an empty task list.
		if(context == null || TextUtils.isEmpty(path)) {
			return null;
		}
		
		UploadTask result = null;
		VideoUploadManager videoUploadManager = VideoUploadManager.getInstance(QMiApi.getInstance(context).getUin());
		List<UploadTask> taskList = videoUploadManager.getTaskList();
		if (taskList != null && taskList.size() > 0) {
			Iterator<UploadTask> iterator = taskList.iterator();
			while (iterator.hasNext()) {
				UploadTask t = iterator.next();
				if(t != null && path.equals(t.uploadFilePath)) {
					result = t;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * 用户点击返回键时，中断上传
	 */
	@Override
	public void onBackPressed() {
		// The upload is paused and the share cancelled before the base class handles the back
		// press.
		pauseUploadingTask();
		cancelShare();
		super.onBackPressed();
	}

	/**
	 * 如果当前正在上传，则中断上传
	 */
	private void pauseUploadingTask() {
		if (mUploadingTask != null) {
			mUploadingTask.pause();
		}
	}
	
	
	private void cancelShare(){
		LogUtil.i(TAG, "cancelShare called");
		VideoUtil.cancelCurrentShare(mContext, mVideoPath);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message stops the delayed confirmation from appearing after
		// destroy; clearing uploadTaskCallback stops the task from calling back into this dialog.
		mHandler.removeMessages(MSG_SHOW_ALERT_APN_AND_UPLOAD);
		VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin())
				.removeTaskListListener(mTaskListListener);

		if (mUploadingTask != null) {
			mUploadingTask.uploadTaskCallback = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posting from onStart rather than from onCreate, where initAutoUpload runs, lets the
		// confirmation appear after the dialog has started; the handler passes exitWhenCancel as
		// true, so declining closes the dialog.
		if(mAutoUploadWhenAPN) {
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_ALERT_APN_AND_UPLOAD, DELAY_TIME_SHOW_ALERT_WIFI);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel pauses the upload but leaves the share alone, while close does both.
		case R.id.upload_btn_cancel_upload:
			pauseUploadingTask();
			finish();
			break;
		case R.id.upload_btn_retry_upload:
			// Retry passes exitWhenCancel as false, so declining mobile upload returns to the
			// error layout instead of closing.
			showProgressLayout();
			tryUploadWithAlertWifi(false);
			break;
		case R.id.btn_close:
			pauseUploadingTask();
			cancelShare();
			finish();
			break;
		}
	}

	/**
	 * 显示错误界面
	 */
	private void showErrorLayout() {
		mTitleText.setText(mContext.getResources().getText(R.string.tip_title));
		mProgressLayout.setVisibility(View.GONE);
		mShareLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示进度界面
	 */
	private void showProgressLayout() {
		mTitleText.setText(mContext.getResources().getText(R.string.tip_title));
		mErrorLayout.setVisibility(View.GONE);
		mShareLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示上传成功
	 */
	private void showShareLayout() {
		mTitleText.setText(mContext.getResources().getText(
				R.string.share_content));
		mProgressLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);
		mShareLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 进入dialog后开始自动上传，取决于当前网络情况 1. wifi，直接上传 2、中国移动或者中国联通，根据情况提示
	 */
	private void initAutoUpload() {
		if (NetworkUtil.isWifiConnected(mContext)) {
			startOrResumeUploadWithCheckLogin();
		} else if (NetworkUtil.isViaMobile(mContext)) {
			// Mobile data does not upload here; it only marks the confirmation to be shown from
			// onStart.
			mAutoUploadWhenAPN = true;
		} else {
			showErrorLayout();
			SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
		}
	}

	/**
	 * 点击重试按钮时，会提示用户是否继续使用手机流量上传，同时提示用户剩余流量 1. wifi，直接上传 2、中国移动或者中国联通，根据情况提示
	 */
	private void tryUploadWithAlertWifi(final boolean exitWhenCancel) {
		if (NetworkUtil.isWifiConnected(mContext)) {
			startOrResumeUploadWithCheckLogin();
			uploadStartTime = System.currentTimeMillis();
		} else if (NetworkUtil.isViaMobile(mContext)) {
			// A null size means the file is missing, and then no alert is shown and nothing is
			// uploaded.
			String size = getUploadTaskExcessDataSize();
			if (!TextUtils.isEmpty(size)) {
				SrpUIController.getInstance().showAlterWiFiDialog(
					new AlertWiFiDialog.AlterListener() {
						@Override
						public void onStop() {
							// The last argument records the user's choice: 0 for stop, 1 for
							// continue.
							ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 0);
							if (exitWhenCancel) {
								UploadVideoDialog.this.finish();
							} else {
								showErrorLayout();
							}
						}

						@Override
						public void onContinue() {
							ReportManager.getInstance().reportData("video_upload", "nowifi_upload", 1);
							startOrResumeUploadWithCheckLogin();
							uploadStartTime = System.currentTimeMillis();
						}
					}, size);
			} else {
				File file = new File(mVideoPath);
				if (file == null || !file.exists()) {
					LogUtil.i(TAG, "video file is not exists");
				}
			}
		} else {
			showErrorLayout();
			SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
		}
	}

	/**
	 * 获取当前上传任务剩余的数据大小
	 */
	private String getUploadTaskExcessDataSize() {
		String sLeftSize = null;
		if (!TextUtils.isEmpty(mVideoPath)) {
			File file = new File(mVideoPath);
			if (file != null && file.exists()) {
				// The remaining size is the file size minus what the task has already sent, both
				// converted by Utility.Space.getFileSize. For example, 12.5 minus 2.125 gives
				// 10.375, which rounds half-up to "10.38M". It returns null for an empty path or a
				// missing file.
				double leftSize = Utility.Space.getFileSize(file.length());
				if (mUploadingTask != null) {
					double d = Utility.Space
							.getFileSize(mUploadingTask.getSentFileSize());
					leftSize = leftSize - d;
				}
				sLeftSize = new BigDecimal(leftSize)
						.setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
			} else {
				LogUtil.i(TAG, "retry upload video file is null or not exists");
			}
		}
		return sLeftSize;
	}

	/**
	 * 上传视频文件
	 */
	private void startVideoUpload() {
		// The start is reported before the path check, so it is reported even when the path is
		// empty.
		ReportManager.getInstance().reportData("video_upload", "start_upload");
		if (TextUtils.isEmpty(mVideoPath)) {
			LogUtil.i(TAG, "startUpload video path is empty");
		} else {
			// A task found earlier in the manager is reused; a new one is typed Small when
			// PathUtil.isSmallVideo matches the path and Moment otherwise.
			if (mUploadingTask == null) {
				VideoUploadTask task = new VideoUploadTask();
				task.gamePackageName = QMiCommon.Application.getCurGamePkgName();
				task.uploadFilePath = mVideoPath;
				task.videoType = PathUtil.isSmallVideo(task.uploadFilePath) ? VideoUploadTask.VideoType.Small.getValue() : VideoUploadTask.VideoType.Moment.getValue();
				task.videoDescription = String.format(mContext.getResources().getString(R.string.describe_video), QMiCommon.getMomentTitle());
				mUploadingTask = task;
			}

			// A task that was found already in the manager has mHasStartUpload set, so it is not
			// submitted a second time.
			if (!mHasStartUpload) {
				VideoUploadManager uploadManager = VideoUploadManager.getInstance(QMiApi
						.getInstance(QMiCommon.getPluginContext()).getUin());
				uploadManager.upload(mUploadingTask);
			}
			
			mHasStartUpload = true;
			uploadStartTime = System.currentTimeMillis();
			LogUtil.d(TAG, "startUpload " + mVideoPath);
		}
	}

	/**
	 * 点击“继续”按钮后，首先继续检查登录情况，如果未登录，则引导到登录界面 登录成功后，开始上传视频
	 */
	private void startOrResumeUploadWithCheckLogin() {
		LogUtil.i(TAG, "start or resume upload video, check login");
		boolean isLogin = QMiApi.isLogined();
		// When not logged in, the upload continues only from onLoginSuccess; cancel or close
		// leaves the error layout showing.
		if (isLogin) {
			startOrResumeUploadReally();
		} else {
			QMiLoginManager.getInstance().login(mContext,
					new LoginCallBack() {
						@Override
						public void onLoginSuccess() {
							startOrResumeUploadReally();
						}

						@Override
						public void onLoginCancel() {
							ReportManager.getInstance().reportData("video_upload", "fail_upload",204);
							LogUtil.i(TAG,
									"start or resume upload video fail, login cancel.");
							showErrorLayout();
						}

						@Override
						public void onLoginClose() {
							LogUtil.i(TAG,
									"start or resume upload video fail, login close");
							showErrorLayout();
						}
					});
		}
	}

	/**
	 * 根据当前情况是开始新上传还是继续上次未完成的上传
	 */
	private void startOrResumeUploadReally() {
		if (!mHasStartUpload) {
			startVideoUpload();
		} else {
			resumeUpload();
		}
	}

	/**
	 * 恢复之前的上传任务
	 */
	private void resumeUpload() {
		// Any other status leaves the task as it is.
		if (mUploadingTask != null) {
			int status = mUploadingTask.getTaskStatus();
			// 只恢复暂停(2)或等待wifi(5)状态的任务
			if (status == 2
					|| status == 5) {
				mUploadingTask.resume();
			}
		}
	}

	private void onUploadingVideoSuccess(UploadTask task) {
		// The identity check ignores callbacks for other tasks. Duration is truncated to seconds;
		// for example, 95,400 ms gives 95.
		if (task != null && task == mUploadingTask) {
		    int uploadDuraction = (int) ((System.currentTimeMillis() - uploadStartTime) / 1000);
            ReportManager.getInstance().reportDataWithVid(mUploadingTask.videoId, "video_upload", "success_upload", uploadDuraction);
			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					showShareLayout();
				}
			});
		}
	}

	/**
	 * 上传失败回调
	 */
	private void onUploadingFailed(UploadTask task) {
		if (task != null && task == mUploadingTask) {
			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					// Skips relaying out the views when the error layout is already visible.
					if (mErrorLayout.getVisibility() != View.VISIBLE) {
						showErrorLayout();
					}
				}
			});
		}

	}

	/**
	 * Success and failure are checked against mVideoPath before acting, but progress is not. UI
	 * changes from these callbacks are posted to the main thread.
	 */
	private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {

		@Override
		public void onTaskListChange(List<UploadTask> listTask) {

		}

		@Override
		public String getTaskFileFilter() {
			return PathUtil.getVideoPath();
		}

		@Override
		public void onTaskSuccess(UploadTask task) {

		}

		@Override
		public void onTaskSuccess(UploadTask task, VideoInfo videoInfo) {

			LogUtil.i(TAG, "onTaskSuccess is " + task.fileSize
					+ ", videoInfo=" + videoInfo);
			if (task.uploadFilePath != null
					&& task.uploadFilePath.equals(mVideoPath)) {
				// Stored before the success handling so share clicks find the uploaded video's
				// info.
				mVideoInfo = videoInfo;

				onUploadingVideoSuccess(task);
			}
		}

		@Override
		public void onTaskFailed(UploadTask task) {
			LogUtil.i(TAG, "onTaskFailed, errorCode=" + task.errorCode
					+ ", errorMsg=" + task.errorMsg + ", path="
					+ task.uploadFilePath);
			if (task.uploadFilePath != null
					&& task.uploadFilePath.equals(mVideoPath)) {
				onUploadingFailed(task);
			}
		}

		@Override
		public void onTastListProgressChange(float totalSize, float sendSize) {
			LogUtil.i(TAG, "onTastListProgressChange :"+totalSize+", "+sendSize);
			updateUploadProgess(totalSize, sendSize);
		}

	};

	private void shareToChannel(Context context, VideoInfo videoFile,
			int sceneType) {
        ReportManager.getInstance().reportDataWithVid(videoFile.videoId, "video_share", "generate_share_channel", sceneType);
		VideoUtil.shareToScene(context, videoFile,
				sceneType,
				mShareVideoType == 2 ? 2
						: 1,
				mVideoShareCallBack);
		LogUtil.i(TAG, "shareToChannel finish:" + sceneType);
	}

	/**
	 * Prepare shows the share overlay; success hides it and closes the dialog; failure hides it
	 * and shows a toast so the user can try again.
	 */
	private VideoUtil.VideoShareCallback mVideoShareCallBack = new VideoUtil.VideoShareCallback() {

		@Override
		public void onPrepare(int sceneType, int videoType) {
			showShareProgress(true);
		}

		@Override
		public void onSuccess(int sceneType, int videoType) {
			showShareProgress(false);
			finish();
		}

		@Override
		public void onFail(int sceneType, int videoType) {
			showShareProgress(false);
			showShareFaildToast();
		}
	};
	
	/**
	 * Visibility changes go through runOnUIThread so callbacks from any thread can call this.
	 */
	private void showShareProgress(final boolean show) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(show) {
					UploadVideoDialog.this.mShareProgressLayout.setVisibility(View.VISIBLE);
				}
				else {
					UploadVideoDialog.this.mShareProgressLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Bound to the main looper, so the confirmation always runs on the UI thread whichever thread
	 * posted the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_ALERT_APN_AND_UPLOAD:				
				tryUploadWithAlertWifi(true);
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	private void updateUploadProgess(float totalSize, float sendSize) {
	    // A zero total is skipped. Otherwise, for example, 50 sent of 200 gives 50 * 1.0 / 200 *
	    // 100 = 25, shown as "25%".
	    if (totalSize != 0) {
	        final int progress = (int) (sendSize * 1.0 / totalSize * 100);
            final String progressStr = String.format("%s%%", progress);
            LogUtil.i(TAG, "progress is "+totalSize + ":" + sendSize + ":" + progress);
            QMiCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    mUploadProgressBar.setProgress(progress);
                    mUploadProgressText.setText(progressStr);
                }
            });
        }
	}

}

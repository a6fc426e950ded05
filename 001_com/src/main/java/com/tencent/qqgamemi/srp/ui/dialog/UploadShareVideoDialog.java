/*
 * Floating panel shown after a game recording: it listens for recorder status events, takes the
 * finished video's path and title, and advances a five-step generation wheel until the recording
 * is ready. After that it shows a share button. Uploads go through the shared UploaderManager with
 * a listener filtered to moment tasks. Callbacks for this panel's file path fill a shared
 * VideoInfo and drive the upload progress wheel on the main thread. The share button moves between
 * ready, loading, hidden and retry states, and each press starts, pauses, resumes or retries the
 * upload, or shares once it is done. The constructor registers the recorder listener, onCreate
 * builds the views, starts the ticker and adds the upload listener, and onDestroy removes both
 * listeners and stops the ticker.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventListener;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.log.Logger;
import com.tencent.component.utils.timer.TickEvent;
import com.tencent.component.utils.timer.TickListener;
import com.tencent.component.utils.timer.TickTimer;
import com.tencent.qqgamemi.AppEnv;
import com.tencent.qqgamemi.core.LoginManager;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.UploadListener;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.cache.VideoFileCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.error.GameEngineMessageManager;
import com.tencent.qqgamemi.srp.media.generate.VideoManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.ResultToast;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.util.FileChecker;
import com.tencent.qqgamemi.srp.util.PluginCmdParser;
import com.tencent.qqgamemi.srp.util.StorageUtil;
import com.tencent.qqgamemi.srp.util.TimeFormatUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * The share button handler reads the boolean flags below in a fixed order: uploadPaused first,
 * then uploading (with pendingUpload and pendingResume toggling), then uploadFinished, and
 * otherwise it starts a fresh upload.
 */
public class UploadShareVideoDialog extends SRPNotFullFloatPanel implements View.OnClickListener {

	/**
	 * Milliseconds between the generation wheel reaching 100% and hiding it to reveal the ready
	 * share button.
	 */
	private static final int UPDATE_DELAY = 100;

	private String TAG = "UploadVideowithShareDialog";

	private Context context;

	// Views
	private AsyncMarkImageView thumbnailView;
	private ProgressWheel genProgressWheel;
	private ProgressWheel progressWheel;
	private View genProgressBar;
	private Button shareButton;
	private TextView descriptionView;
	private TextView warnText;

	private TickTimer tickTimer;

	// 分享按钮的四种状态
	// 准备状态，可点击分享
	private final int SHARE_STATE_READY = 0;
	// 上传状态，显示上传进度
	private final int SHARE_STATE_LOADING = 1;
	// 隐藏，原来的按钮不显示
	private final int SHARE_STATE_HIDDEN = 2;
	// 网络错误时的状态
	private final int SHARE_STATE_RETRY = 3;

	/**
	 * Written from uploader callbacks that may run off the main thread and read by shareToMoments;
	 * volatile makes the reference visible across threads, and its fields are filled only from
	 * tasks matching videoPath.
	 */
	private volatile VideoInfo videoInfo = new VideoInfo();

	// 上传是否已暂停（用户停止或上传失败）
	private boolean uploadPaused = false;
	/**
	 * While uploading, pendingUpload true means the next press pauses the upload; after such a
	 * pause pendingResume true means the following press resumes it.
	 */
	private boolean pendingResume = false;
	private boolean pendingUpload = false;
	// 是否在上传过程中
	private boolean uploading = false;
	// 是否已经上传成功
	private boolean uploadFinished = false;
	// 是否用户手动查看分享页
	private boolean shareRequested = false;
	/**
	 * Ticks counted by the generation ticker; reset to 0 when the wheel is drawn at its final
	 * step.
	 */
	private int progressCounter = 0;
	/**
	 * Step i of the generation wheel shows i*100/5 percent and an arc of i*360/5 degrees, e.g.
	 * step 2 shows 40% and 144 degrees.
	 */
	private final int GENERATE_STEPS = 5;
	private long uploadStartTime = 0;
	/**
	 * Guard set under the lock in startUploadIfNeeded; volatile so the unlocked early check sees
	 * writes from other threads.
	 */
	private volatile boolean uploadStarting = false;

	/**
	 * -1 until setShareState is first called; afterwards always one of the four SHARE_STATE
	 * values.
	 */
	private int shareState = -1;

	// 视频信息
	private String videoPath; // 文件路径
	private String gameTitle; // 视频标题
	private String fileName; // 文件名
	private String accountId; // 用户帐号
	private int durationSeconds;

	/**
	 * Anchor as a fraction of the screen: a negative value pins to 0, 0..1 scales the screen size,
	 * and anything above 1 pins the panel to the far edge.
	 */
	private float posXRatio;
	private float posYRatio;

	private UploadListener uploadListener = new UploadListener() {
		@Override
		public void onUploadTick(long costMS, long leftMS, int status) {
		}

		@Override
		public void onUploadStateChanged(VideoUploaderTask taskInfo,
				UploadState state) {
			// The listener receives callbacks for every moment task, so only the task whose file
			// path equals videoPath is applied here.
			if (TextUtils.equals(videoPath, taskInfo.uploadFilePath)) {
				videoInfo.uploadState = state;
				videoInfo.videoId = taskInfo.videoId;
				videoInfo.cloudSourceUrl = taskInfo.videoUrl;
				videoInfo.localSourceUrl = taskInfo.uploadFilePath;
				videoInfo.fileDesc = taskInfo.videoDescription;
				// Only the first thumbnail URL is kept: it is set when the task supplies one and
				// none has been recorded yet.
				if (!TextUtils.isEmpty(taskInfo.thumnailUrl)
						&& TextUtils.isEmpty(videoInfo.cloudPicUrl)) {
					videoInfo.cloudPicUrl = taskInfo.thumnailUrl;
				}

				// UI flags change on the main thread, but the success report below is sent
				// directly from the callback's thread.
				if (state == UploadState.SUCCESS) {
					PluginConfig.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							uploading = false;
							uploadFinished = true;
							// If the user pressed share while the upload ran, sharing proceeds
							// automatically once it succeeds.
							if (shareRequested) {
								setShareState(SHARE_STATE_HIDDEN);
								shareToMoments();
							}
						}
					});

					// Measured from the latest uploadStartTime, which is set on start and on each
					// resume, and truncated to whole seconds, e.g. 12,500 ms reports 12.
					long uploadDeltaTime = System.currentTimeMillis()
							- UploadShareVideoDialog.this.uploadStartTime;
					long uploadTimeSeconds = uploadDeltaTime / 1000;
					ReportManager
							.getInstance()
							.report(taskInfo.videoId, "video_upload",
									"success_upload",
									(int) uploadTimeSeconds);
				} else if (state == UploadState.PAUSE
						|| state == UploadState.CANCEL) {
					Logger.info(TAG, "onStateChanged state=" + state.toString());
				}
			}
		}

		@Override
		public void onUploadProgress(VideoUploaderTask taskInfo, long sendSize,
				long totalSize, int status) {
			if (TextUtils.equals(videoPath, taskInfo.uploadFilePath)) {
				// A zero total would divide by zero, so such updates are skipped.
				if (totalSize != 0) {
					// The value is a wheel angle from 0 to 360, not a percentage: 5 MB sent of 20
					// MB gives 90.
					final int percent = (int) (sendSize * 1.0 / totalSize * 360);
					videoInfo.sendFileSize = sendSize;
					videoInfo.fileSize = totalSize;
					videoInfo.progress = percent;

					PluginConfig.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							// At a full circle the upload wheel is hidden and the play marker
							// returns, so the thumbnail again shows a playable video.
							if (percent >= 360) {
								// 上传100%后隐藏进度条。显示播放按钮
								progressWheel.setVisibility(View.GONE);
								thumbnailView.setMarkerVisible(true);
								shareButton.setClickable(true);
							} else {
								progressWheel.setProgress(percent);
							}
						}
					});
				}
			}
		}

		@Override
		public void onUploadFailed(VideoUploaderTask taskInfo) {
			// Failure sets uploadPaused, so the next share press takes the retry branch and
			// resumes by path.
			if (TextUtils.equals(videoPath, taskInfo.uploadFilePath)) {
				// 网络上传失败，停止上传
				PluginConfig.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						uploadPaused = true;
						uploading = false;
						uploadFinished = true;
						setShareState(SHARE_STATE_RETRY);
						showDisconnectWarning();
					}
				});
				Logger.info(TAG, "onTaskfailed");
			}
		}
	};

	/**
	 * Last status seen; a repeated status is ignored, so each transition is handled once.
	 */
	private int recordStatus = -1;
	private EventListener recorderStatusListener = new EventListener() {
		@Override
		public void onRecorderEvent(Event event) {
			if (event != null) {
				// what == 1 matches the code given when the listener was registered; params[0]
				// holds the status, with -1 as the default when it is absent.
				if (event.what == 1) {
					Object[] params = (Object[]) event.params;
					int postStatus = PluginCmdParser.parseArgOrDefault(params,
							0, -1);
					if (recordStatus != postStatus) {
						recordStatus = postStatus;
						switch (recordStatus) {
						case 5: {
							// 录制完成
							String path = (String) PluginCmdParser.parseArg(params, 1);
							gameTitle = (String) PluginCmdParser.parseArg(params, 2);
							// doUpload refuses to start while accountId is null, so this
							// assignment is what allows an upload.
							accountId = AppEnv.getPackageName();
							if (videoPath != null && path != null
									&& videoPath.equals(path)) {
								// 同一视频不重复处理
								break;
							}
							videoPath = path;
							durationSeconds = VideoManager.getInstance()
									.getDurationSeconds(videoPath);
							if (videoPath != null) {
								File file = new File(videoPath);
								fileName = file.getName();
							}
							// onRecordReady may start the upload before the description text is
							// set on the next line.
							onRecordReady();

							descriptionView.setText(gameTitle);
							Logger.info(TAG, "recordStatue fileName is "
									+ fileName + ",gameTitle: " + gameTitle);
							break;
						}
						case 6:
							// 录制失败
							Logger.info(TAG, "recordStatue fail");
							SrpUIManager.getInstance().showToastResId(
									(R.string.toast_generate_failed));
							// On failure the panel closes itself after the toast.
							dismiss();
							break;
						default:
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * Called from the constructor so that events arriving before onCreate are not missed.
	 */
	public void registerRecorderListener() {
		EventCenter.getInstance().addListener(recorderStatusListener,
				"RecorderStatusNotify", 1);
	}

	private void unregisterRecorderListener() {
		if (recorderStatusListener != null) {
			EventCenter.getInstance().removeListener(recorderStatusListener);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown removes the upload listener and stops the ticker, so no callbacks or ticks
		// touch the views after the panel is destroyed.
		UploaderManager.getInstance().removeListener(uploadListener,
				UploaderFilterType.MOMENT);
		stopTicker();
		unregisterRecorderListener();
		super.onDestroy();
	}

	public UploadShareVideoDialog(Context context, float xRatio, float yRatio) {
		super(context);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the panel window consume all pointer events,
		// including touches outside it.
		getLayoutParams().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		this.context = context;
		uploadStarting = false;
		posXRatio = xRatio;
		posYRatio = yRatio;
		registerRecorderListener();
	}

	/**
	 * X centres the content on the ratio point, e.g. a width of 1080, a ratio of 0.5 and 400 px of
	 * content give 540 - 200 = 340; Y places the top edge at ratio*height without centring.
	 */
	private void updatePosition() {
		WindowManager.LayoutParams params = getLayoutParams();
		int width = 0;
		int height = 0;

		if (context != null) {
			width = context.getResources().getDisplayMetrics().widthPixels;
			height = context.getResources().getDisplayMetrics().heightPixels;
		}

		if (posXRatio < 0) {
			params.x = 0;
		} else if (posXRatio <= 1) {
			params.x = (int) (posXRatio * width - getContentView().getMeasuredWidth() / 2);
		} else {
			params.x = width - getContentView().getMeasuredWidth();
		}
		// Centring can land left of the screen, e.g. ratio 0.1 with 400 px of content gives 108 -
		// 200 = -92, which is clamped to 0.
		if (params.x < 0) {
			params.x = 0;
		}

		if (posYRatio < 0) {
			params.y = 0;
		} else if (posYRatio <= 1) {
			params.y = (int) (posYRatio * height);
		} else {
			// Above 1 the panel is pinned to the bottom edge, clamped to 0 when the content is
			// taller than the screen.
			params.y = height - getContentView().getMeasuredHeight();
			if (params.y < 0) {
				params.y = 0;
			}
		}

		Logger.info(TAG, "PosXY is " + params.x + ":" + params.y + ":"
				+ posXRatio + ":" + posYRatio);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// The content view must exist before initViews looks up views and updatePosition reads
		// measured sizes; the upload listener is added last because its callbacks touch
		// progressWheel.
		setContentView(R.layout.upload_share_video_layout);

		initViews();
		updatePosition();
		UploaderManager.getInstance().addListener(uploadListener,
				UploaderFilterType.MOMENT);
	}

	/**
	 * 录制完成后刷新界面，有网络时启动上传
	 */
	private void onRecordReady() {
		// Without a network only the UI is refreshed; the upload then waits for a share press.
		if (NetworkUtils.isNetworkAvailable(context)) {
			startUploadIfNeeded();
		}

		refreshThumbnail();
		// 显示时长
		String timeStr = TimeFormatUtil.formatDuration(durationSeconds);
		((TextView) findViewById(R.id.txt_time)).setText(timeStr);
		// Drawing the final step completes the wheel early, which triggers the delayed switch to
		// the ready share button.
		updateGenProgress(GENERATE_STEPS);
	}

	/**
	 * 刷新缩略图
	 */
	private void refreshThumbnail() {
		// 显示缩略图
		if (TextUtils.isEmpty(videoPath)) {
			// An empty path shows a 2000 ms toast instead of a thumbnail.
			ResultToast
					.makeText(
							getContext(),
							context.getResources().getString(
									R.string.tip_share_video_get_url_fail),
							2000).show();
		} else {
			thumbnailView.setVisibility(View.VISIBLE);
			// The thumbnail is loaded from the local video path.
			thumbnailView.setAsyncImageUrl(videoPath);
			thumbnailView.setMarker(R.drawable.upload_share_play);
			thumbnailView.setMarkerPosition(1);
			thumbnailView.setMarkerVisible(true);
		}
	}

	private void initViews() {
		descriptionView = (TextView) findViewById(R.id.share_video_description);
		descriptionView.setHint(context.getResources().getString(
				R.string.game_default_moment_video_title));
		thumbnailView = (AsyncMarkImageView) findViewById(R.id.share_video_thumbnail);
		thumbnailView.setOnClickListener(this);
		// 分享按钮默认隐藏，生成进度完成后显示
		shareButton = (Button) findViewById(R.id.btn_share);
		// Stays hidden until updateGenProgress reaches the last step and calls
		// setShareState(SHARE_STATE_READY).
		shareButton.setVisibility(View.GONE);
		progressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
		progressWheel.setVisibility(View.INVISIBLE);
		genProgressBar = findViewById(R.id.gen_progress_bar);
		genProgressWheel = (ProgressWheel) findViewById(R.id.pb_gen_progress);
		warnText = (TextView) findViewById(R.id.toastwarn);
		warnText.setVisibility(View.INVISIBLE);

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reported on every press, before the branch is chosen.
				ReportManager.getInstance().report("video_share",
						"generate_share");
				if (uploadPaused) {
					/**
					 * 上传已暂停或失败，重新上传
					 */
					uploadPaused = false;
					progressWheel.setVisibility(View.VISIBLE);
					thumbnailView.setMarkerVisible(false);
					setShareState(SHARE_STATE_LOADING);
					confirmUploadOnWifi();
					return;
				}

				shareRequested = true;
				if (uploading) {
					/**
					 * 正在上传
					 */
					if (pendingUpload) {
						/**
						 * first pressed the button,cancel upload
						 */
						pendingUpload = false;
						pendingResume = true;
						cancelUpload();
						resetShareButton();
					} else {
						/**
						 * second pressed the button,resume upload
						 */
						if (pendingResume) {
							pendingResume = false;
							resumeUpload();
						}
						pendingUpload = true;
						progressWheel.setVisibility(View.VISIBLE);
						thumbnailView.setMarkerVisible(false);
						setShareState(SHARE_STATE_LOADING);
					}
					return;
				}

				// Reached only when not paused and not uploading; the upload listener clears
				// uploading and sets uploadFinished on success.
				if (uploadFinished) {
					/**
					 * 上传完成，直接分享
					 */
					shareToMoments();
					return;
				}

				/**
				 * 尚未上传，开始上传
				 */
				progressWheel.setVisibility(View.VISIBLE);
				thumbnailView.setMarkerVisible(false);
				setShareState(SHARE_STATE_LOADING);
				startUploadIfNeeded();
			}
		});
		findViewById(R.id.btn_closepage).setOnClickListener(this);

		// The ticker starts once the wheel views exist, because each tick updates
		// genProgressWheel.
		startTicker();
	}

	private void cancelUpload() {
		// Pauses the task through the manager, keyed by path, so it can later be resumed with
		// resumeUploadByPath.
		UploaderManager.getInstance().pauseUploadByPath(videoPath);
	}

	private void resumeUpload() {
		UploaderManager.getInstance().resumeUploadByPath(context, videoPath);
		// Resets the timing base so the reported upload time counts from the resume.
		uploadStartTime = System.currentTimeMillis();
	}

	/**
	 * 暂停或失败后重新上传，非WiFi网络先弹窗确认
	 */
	private void confirmUploadOnWifi() {
		// Remaining bytes come from the last progress callback; before any callback both sizes are
		// 0, so the size shows as 0.00M. Rounding is half-up to two decimals, e.g. 2.345 becomes
		// "2.35M".
		double uploadMbs = StorageUtil.StorageInfo.bytesToMegabytes(
				videoInfo.fileSize - videoInfo.sendFileSize);
		String needUploadSize = new BigDecimal(uploadMbs).setScale(2,
				BigDecimal.ROUND_HALF_UP)
				+ "M";
		// On mobile data the user confirms first; declining leaves uploadPaused set, so the next
		// press retries again.
		if (NetworkUtils.isMobileNetwork(context)) {
			SrpUIManager.getInstance().showAlertWiFiDialog(
					new AlertWiFiDialog.AlertWiFiDialogListener() {
						@Override
						public void onStop() {
							uploadPaused = true;
							ReportManager.getInstance().report("video_upload",
									"nowifi_upload", 0);
						}

						@Override
						public void onContinue() {
							/**
							 * 二次手动启动上传
							 */
							ReportManager.getInstance().report("video_upload",
									"nowifi_upload", 1);
							// Resumes the existing task by path rather than queueing a new one,
							// and sets pendingUpload so the next press pauses it.
							UploaderManager.getInstance().resumeUploadByPath(
									context, videoPath);
							uploadStartTime = System.currentTimeMillis();
							uploading = true;
							pendingUpload = true;
						}
					}, needUploadSize);
		} else if (NetworkUtils.isNetworkAvailable(context)) {
			UploaderManager.getInstance().resumeUploadByPath(context,
					videoPath);
			uploadStartTime = System.currentTimeMillis();
			uploading = true;
			pendingUpload = true;
		} else {
			// With no network the paused flag stays set, so the next press takes the retry branch.
			uploadPaused = true;
			SrpUIManager.getInstance().showToastResId(
					R.string.toast_please_connect_network);
		}
	}

	private void startTicker() {
		tickTimer = TickTimer.schedule(1000, 0, new TickListener() {
			@Override
			public boolean onTick(TickEvent evt) {
				// A tick that reaches GENERATE_STEPS stops the ticker without drawing that step,
				// so the wheel waits at 80% until onRecordReady draws 100%.
				progressCounter++;
				if (progressCounter == GENERATE_STEPS) {
					stopTicker();
				} else {
					updateGenProgress(progressCounter);
				}
				return true;
			}
		});
	}

	private void stopTicker() {
		// Null when the ticker was never started.
		if (tickTimer != null) {
			TickTimer.cancel(tickTimer);
		}
	}

	private void setShareState(int state) {
		shareState = state;
		switch (state) {
		case SHARE_STATE_READY:
			shareButton.setVisibility(View.VISIBLE);
			/**
			 * 开启按钮
			 */
			shareButton
					.setText(context.getString(R.string.share_my_video));
			shareButton.setBackgroundResource(R.drawable.upload_share_yellowbtn);
			shareButton.setTextAppearance(context, R.style.shareText);
			shareButton.setClickable(true);
			break;
		case SHARE_STATE_LOADING:
			/**
			 * 显示读取文字
			 */
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setBackgroundResource(R.drawable.upload_share_graybtn);
			shareButton.setTextAppearance(context, R.style.shareGrayText);

			shareButton.setText(context.getString(R.string.reading_video));
			// Loading stays clickable so a press can pause or resume, and any earlier disconnect
			// warning is hidden.
			shareButton.setClickable(true);
			warnText.setVisibility(View.INVISIBLE);
			break;
		case SHARE_STATE_HIDDEN:
			shareButton.setVisibility(View.GONE);
			break;
		case SHARE_STATE_RETRY:
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText(context.getString(R.string.click_contiune));
			shareButton.setBackgroundResource(R.drawable.upload_share_yellowbtn);
			shareButton.setTextAppearance(context, R.style.shareText);
			shareButton.setClickable(true);
			break;
		}
	}

	/**
	 * Can be called from the ticker's thread, so the view updates are posted to the main thread;
	 * e.g. i = 3 shows "60%" with a 216-degree arc.
	 */
	private void updateGenProgress(final int i) {
		double scale = i * 1.0 / GENERATE_STEPS;
		double progress = scale * 100;
		final String progressStr = (int) progress + "%";
		final int angle = (int) (scale * 360);
		PluginConfig.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				genProgressWheel.setText(progressStr);
				genProgressWheel.setProgress(angle);
				// The final step resets the counter and, after UPDATE_DELAY, hides the generation
				// bar and shows the ready share button.
				if (i == GENERATE_STEPS) {
					progressCounter = 0;
					genProgressWheel.postDelayed(new Runnable() {
						@Override
						public void run() {
							genProgressBar.setVisibility(View.GONE);
							setShareState(SHARE_STATE_READY);
						}
					}, UPDATE_DELAY);
				}
			}
		});
	}

	/**
	 * 发起上传，已发起过则不再重复
	 */
	private void startUploadIfNeeded() {
		// The volatile flag is checked outside the lock and set inside it, so only the first
		// caller starts an upload. It is cleared again when there is no login info or no path,
		// the mobile-network prompt is declined or no network is found.
		if (uploadStarting) {
			return;
		}

		synchronized (this) {
			uploadStarting = true;
			// The start time is set before the login check, so it is reset even when the start is
			// abandoned.
			uploadStartTime = System.currentTimeMillis();
			if (LoginManager.getInstance().hasLoginInfo()) {
				checkNetworkAndUpload();
			} else {
				// With no login info the button is restored, the guard is cleared and a failure is
				// reported with code 204.
				resetShareButton();
				uploadStarting = false;
				ReportManager.getInstance().report("video_upload",
						"fail_upload", 204);
			}
		}
	}

	private void checkNetworkAndUpload() {
		ReportManager.getInstance().report("video_upload", "start_upload");
		// On mobile data a dialog shows the file size first; the size is null when there is no
		// path or the file does not exist, and unlike the retry path it is not rounded.
		if (NetworkUtils.isMobileNetwork(context)) {
			String needSize = null;
			if (videoPath != null) {
				File file = new File(videoPath);
				if (file.exists()) {
					needSize = StorageUtil.StorageInfo.bytesToMegabytes(file.length())
							+ "M";
				}
			}
			SrpUIManager.getInstance().showAlertWiFiDialog(
					new AlertWiFiDialog.AlertWiFiDialogListener() {

						@Override
						public void onContinue() {
							ReportManager.getInstance().report("video_upload",
									"nowifi_upload", 1);
							doUpload();
						}

						@Override
						public void onStop() {
							// Declining restores the ready button and clears the guard, so a later
							// press can start again.
							resetShareButton();
							uploadStarting = false;
							ReportManager.getInstance().report("video_upload",
									"nowifi_upload", 0);
						}
					}, needSize);
		} else if (NetworkUtils.isNetworkAvailable(context)) {
			doUpload();
		} else {
			resetShareButton();
			uploadStarting = false;
			SrpUIManager.getInstance().showToastResId(
					R.string.toast_please_connect_network);
		}
	}

	private void doUpload() {
		// accountId is set only by the record-complete event, so both values are missing until a
		// recording has been reported.
		if (videoPath == null || accountId == null) {
			resetShareButton();
			uploadStarting = false;
			return;
		}

		startUploadTask();
	}

	private void startUploadTask() {
		// This local task shadows the videoInfo field; the shared VideoInfo is filled later from
		// upload callbacks.
		VideoUploaderTask videoInfo = new VideoUploaderTask();
		videoInfo.uploadFilePath = videoPath;
		videoInfo.videoDescription = gameTitle == null ? context.getResources()
				.getString(R.string.game_default_moment_video_title) : gameTitle;
		UploaderManager.getInstance().upload(context, videoInfo);
		Logger.debug(TAG, "startUpload " + videoPath);
		// uploading is set as soon as the task is queued, before any callback arrives.
		uploading = true;
	}

	/**
	 * Returns to the ready button with the play marker and hides the upload wheel; used whenever a
	 * start is abandoned or a press pauses the upload.
	 */
	private void resetShareButton() {
		setShareState(SHARE_STATE_READY);
		refreshThumbnail();
		progressWheel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_closepage:
			// 手动关闭面板，正在上传，就停止
			if (shareState == SHARE_STATE_LOADING || uploading) {
				UploaderManager.getInstance().pauseUploadByPath(videoPath);
			}
			dismiss();
			break;
		case R.id.share_video_thumbnail:
			// Opens the space dialog with mode 2 for this file and drops its entry from the video
			// file cache.
			SrpUIManager.getInstance().showSpaceDialog(2, videoPath);
			if (VideoFileCache.containsFile(videoPath)) {
				VideoFileCache.removeFile(videoPath);
			}
			break;
		}
	}

	@Override
	public void cancel() {
		// Applies the same pause as the close button whenever the panel is cancelled.
		if (shareState == SHARE_STATE_LOADING || uploading) {
			UploaderManager.getInstance().pauseUploadByPath(videoPath);
		}
		super.cancel();
	}

	private void shareToMoments() {
		// videoId comes from the upload callbacks, and the duration is copied in just before the
		// VideoInfo is handed to the share flow.
		videoInfo.playTime = durationSeconds;
		GameEngineMessageManager.getInstance()
				.shareVideoData(videoInfo.videoId);
		FileChecker.startShare(context, videoInfo);
		// The floating dialog is dismissed once sharing has been started.
		SrpUIManager.getInstance().dismissFloatingDialog();
	}

	private void showWarning(String warnStr) {
		// The warning stays visible until setShareState(SHARE_STATE_LOADING) hides it.
		warnText.setText(warnStr);
		warnText.setVisibility(View.VISIBLE);
	}

	private void showDisconnectWarning() {
		// Shown after an upload failure, together with the retry button state.
		showWarning(context.getResources().getString(
				R.string.disconnect_please_retry));
	}
}

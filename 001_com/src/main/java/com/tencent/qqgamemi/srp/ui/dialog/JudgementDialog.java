/*
 * Collects a report against the current game: the user checks report types, types optional text
 * and uploads a recorded video shown as a thumbnail. The video path arrives through a recorder
 * status event observed from construction until release. The continue button first stores the
 * report parameters against that path in the MD5 cache, then checks the network and starts or
 * resumes one reusable VideoUploadTask. Upload callbacks update the progress wheel and warning
 * text on the main thread; success deletes the local file and sends a message with the type
 * string, text and video id, while release cancels the task, deletes the video and removes both
 * listeners.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventObserver;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.NetworkStateUtil;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.AppConfig;
import com.tencent.qqgamemi.plugin.PluginHost;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.loader.PluginLoader;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.message.ReportMessageFactory;
import com.tencent.qqgamemi.srp.cache.FileMd5Cache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.media.info.MediaDurationProvider;
import com.tencent.qqgamemi.srp.ui.UiManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.RadioGroup;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.util.ArrayUtil;
import com.tencent.qqgamemi.srp.util.DeviceInfoUtil;
import com.tencent.qqgamemi.srp.util.ParamUtil;
import com.tencent.qqgamemi.srp.util.SizeUtil;
import com.tencent.qqgamemi.srp.util.TimeFormatUtil;
import com.tencent.qqgamemi.srp.util.ToastUtil;
import com.tencent.qqgamemi.upload.UploadConfigFactory;
import com.tencent.qqgamemi.upload.VideoUploadTask;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 主信息填写界面
 * 
 */
public class JudgementDialog extends SRPNotFullFloatPanel implements
		View.OnClickListener {

	private String titleText;
	private Context context;
	private String logTag = "JudgementDialog";

	private String videoPath;
	private int videoDuration;

	private EditText contentEdit;
	private AsyncMarkImageView thumbnailView;
	private ProgressWheel progressWheel;
	private TextView warnText;
	private RadioGroup typeRadioGroup;
	// 保存举报类型字符串，用逗号分隔各个类型
	private String reportType;

	private UploadConfigFactory uploadManager;
	private VideoUploadTask uploadTask = null;
	private boolean uploading = false;

	public JudgementDialog(Context context) {
		super(context);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the panel touch-modal, so touches outside it are not
		// passed to windows behind it.
		getWindowParams().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		titleText = "您正在举报" + PluginHost.gameInfo.gameName;
		this.context = context;
		// The recorder observer stays active for the panel's whole life, until onRelease removes
		// it.
		registerEventListener();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentLayout(R.layout.dudgment_layout);

		if (titleText != null) {
			TextView titleTxt = (TextView) findViewById(R.id.txt_title);
			titleTxt.setText(titleText);
		}

		thumbnailView = (AsyncMarkImageView) findViewById(R.id.video_thumbnail);

		progressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
		progressWheel.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_stop).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		warnText = (TextView) findViewById(R.id.txt_warn);
		warnText.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		findViewById(R.id.video_thumbnail).setOnClickListener(this);

		typeRadioGroup = (RadioGroup) findViewById(R.id.rg);
		typeRadioGroup.setOrientation(LinearLayout.VERTICAL);
		typeRadioGroup.setCheckMode(false);
		// TreeSet iterates in sorted order, so checked values {"b","a"} join to "a,b" once the
		// trailing comma is cut.
		TreeSet<String> values = typeRadioGroup.getCheckedRadioButtonValues();
		StringBuilder types = new StringBuilder();
		for (String value : values) {
			types.append(value).append(",");
		}
		// With nothing checked initially, reportType stays null and submitReport omits
		// REPORT_TYPE; the change listener below writes "" instead.
		if (types.length() > 0) {
			reportType = types.substring(0, types.length() - 1);
		}
		typeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.CheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							TreeSet<Integer> checkedIds) {
						TreeSet<String> values = typeRadioGroup
								.convertToValues(checkedIds);
						StringBuilder types = new StringBuilder();
						for (String value : values) {
							types.append(value).append(",");
						}
						if (types.length() > 0) {
							reportType = types.substring(0, types.length() - 1);
						} else {
							reportType = "";
						}
						Logger.info(logTag, "reportType:" + reportType);
					}
				});
		typeRadioGroup
				.setOnCheckSizeRangeListener(new RadioGroup.CheckSizeRangeListener() {
					@Override
					public void onMinNotReached(int min) {
						UiManager.getInstance().showToast(
								"至少选择" + min + "项！");
					}

					@Override
					public void onMaxExceeded(int max) {
						UiManager.getInstance().showToast("最多可选" + max + "项！");
					}
				});

		contentEdit = (EditText) findViewById(R.id.edit_content);

		uploadManager = UploadConfigFactory.create(PluginLoader.getInstance(
				PluginHost.getInstance()).getContext());
		// The listener added here is removed in onRelease.
		uploadManager.addTaskListListener(uploadListener);

		getWindowParams().gravity = Gravity.CENTER;
	}

	private void refreshThumbnail() {
		if (TextUtils.isEmpty(videoPath)) {
			ToastUtil.makeText(PluginHost.getInstance(),
					R.string.tip_share_video_get_url_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			thumbnailView.setVisibility(View.VISIBLE);
			thumbnailView.setAsyncImageUrl(videoPath);
			thumbnailView.setMarker(R.drawable.upload_share_play);
			thumbnailView.setMarkerPosition(1);
			thumbnailView.setMarkerVisible(true);
		}
	}

	/**
	 * After the first startUpload the uploading field is true and nothing in this class resets it,
	 * so every later call goes to resumeUpload.
	 */
	private void toggleUpload() {
		if (uploading) {
			resumeUpload();
		} else {
			startUpload();
		}
	}

	private void startUpload() {
		ReportManager.getInstance().report("judgement_video_upload",
				"start_upload");
		updateUploadState(true);

		// The task is built once and reused, so a retry after failure works on the same task
		// object.
		if (uploadTask == null) {
			VideoUploadTask task = new VideoUploadTask();
			task.sessionId = AppConfig.getUserId();
			task.uploadFilePath = videoPath;
			task.submitFlag = 0;
			task.videoType = VideoUploadTask.SubmitFlag.Report.getValue();
			uploadTask = task;
		}
		// Only the first call queues the task with the manager; later calls only refresh the UI
		// state.
		if (!uploading) {
			uploadManager.upload(uploadTask);
		}
		uploading = true;
		Logger.debug(logTag, "startUpload " + videoPath);
	}

	private void resumeUpload() {
		updateUploadState(true);

		if (uploadTask != null) {
			int status = uploadTask.getTaskStatus();
			// The task is resumed only in status 2 or 5; in any other status the UI still switches
			// to the uploading look.
			if (status == 2 || status == 5) {
				uploadTask.resume();
			}
		}
	}

	/**
	 * Statuses 1 and 3 count as in progress; checkNetworkAndUpload uses this to refuse a second
	 * start and show a toast.
	 */
	private boolean isUploading() {
		boolean ret = false;
		if (uploadTask != null) {
			int status = uploadTask.getTaskStatus();
			if (status == 1 || status == 3) {
				ret = true;
			}
		}
		return ret;
	}

	private void checkNetworkAndUpload() {
		if (isUploading()) {
			UiManager.getInstance().showToast(R.string.toast_uploading);
		} else {
			// Mobile data is checked before general availability so a metered connection asks for
			// confirmation, showing the file size; fileSize stays null when the path is null or
			// the file is missing.
			if (NetworkStateUtil.isMobileNetwork(context)) {
				String fileSize = null;
				if (videoPath != null) {
					File video = new File(videoPath);
					if (video.exists()) {
						fileSize = SizeUtil.SizeFormatter.format(video
								.length()) + "M";
					}
				}
				UiManager.getInstance().showWiFiAlert(
						new AlertWiFiDialog.WiFiAlertListener() {
							@Override
							public void onCancel() {
								ReportManager
										.getInstance()
										.report("judgement_video_upload",
												"nowifi_upload", 0);
							}

							@Override
							public void onContinue() {
								ReportManager
										.getInstance()
										.report("judgement_video_upload",
												"nowifi_upload", 1);
								toggleUpload();
							}
						}, fileSize);
			} else if (NetworkStateUtil.isNetworkAvailable(context)) {
				toggleUpload();
			} else {
				UiManager.getInstance().showToast(
						R.string.toast_please_connect_network);
			}
		}
	}

	private void cancelUpload() {
		if (uploadTask != null && uploadManager != null) {
			uploadManager.cancleTask(uploadTask);
		}
	}

	/**
	 * The view change is posted to the main thread whatever thread calls this. Progress is in
	 * wheel degrees; at 360 or above the wheel hides and the play marker returns.
	 */
	private void updateProgress(final int progress) {
		PluginHost.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (progress >= 360) {
					progressWheel.setVisibility(View.GONE);
					thumbnailView.setMarkerVisible(true);
				} else {
					progressWheel.setProgress(progress);
				}
			}
		});
	}

	private void setInputEnabled(boolean enabled) {
		typeRadioGroup.setChildrenClickable(enabled);
		contentEdit.setClickable(enabled);
		contentEdit.setFocusable(enabled);
		thumbnailView.setClickable(enabled);
	}

	/**
	 * The parameter shadows the field and only affects views: inputs are disabled while uploading
	 * and the warning text switches between the uploading and retry messages.
	 */
	private void updateUploadState(boolean uploading) {
		warnText.setVisibility(View.VISIBLE);
		setInputEnabled(!uploading);
		if (uploading) {
			thumbnailView.setMarkerVisible(false);
			progressWheel.setVisibility(View.VISIBLE);

			warnText.setText("正在上传举报视频");
		} else {
			thumbnailView.setMarkerVisible(true);
			progressWheel.setVisibility(View.GONE);

			warnText.setText("上传失败，请重试");
		}
	}

	private UploadConfigFactory.UploadTaskListener uploadListener = new UploadConfigFactory.UploadTaskListener() {

		@Override
		public void onTaskFailed(UploadTask task) {
			Logger.error(logTag, "onTaskFailed:" + task.uploadFilePath);
			PluginHost.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					updateUploadState(false);
				}
			});
		}

		@Override
		public void onTaskListChange(List<UploadTask> uploadTaskInfos) {
		}

		@Override
		public void onUploadSuccess(UploadTask task, final VideoInfo videoInfo) {
			// The local video is deleted as soon as the upload succeeds, before the UI update
			// runs.
			if (task != null) {
				String uploadFilePath = task.uploadFilePath;
				deleteVideoFile(uploadFilePath);
			}
			PluginHost.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					warnText.setText("举报视频上传完成");
					UiManager.getInstance().showToast("视频上传成功！");
					String content = contentEdit != null ? contentEdit
							.getText().toString() : "";
					// reportType may still be null here if no type was ever checked or changed.
					String reportId = videoInfo != null ? videoInfo.videoId
							: "";
					UiManager.getInstance().sendMessage(
							ReportMessageFactory.create(true, reportType,
									content, reportId));
				}
			});
		}

		@Override
		public void onTaskSuccess(UploadTask task) {
		}

		// Example: size 200 and currentSize 50 give 50/200*360 = 90 degrees, a quarter of the
		// wheel; a zero size is skipped to avoid dividing by it.
		@Override
		public void onUploadProgress(float size, float currentSize) {
			// progress is expressed in degrees of the wheel (0..360)
			if (size != 0)
				updateProgress((int) (currentSize * 1.0 / size * 360));
		}

		@Override
		public String getSessionId() {
			// This returns the device id, while the task itself carries the user id as its
			// sessionId.
			return DeviceInfoUtil.getDeviceId();
		}
	};

	/**
	 * Removes both the file and its MD5 cache entry; a null path does nothing.
	 */
	private void deleteVideoFile(String path) {
		if (path != null) {
			FileUtil.deleteFile(new File(path));
			FileMd5Cache.remove(path);
		}
	}

	/**
	 * Merges the checked types and typed text into the game's extra-info parameter string and
	 * saves it against the video path; if the game has no extra info, null is saved, and an empty
	 * path saves nothing.
	 */
	private void submitReport(String path) {
		if (!TextUtils.isEmpty(path)) {
			String gameExtraInfo = PluginHost.gameInfo.extraInfo;
			if (gameExtraInfo != null) {
				Map<String, String> params = ParamUtil.parseParams(gameExtraInfo);
				if (reportType != null) {
					params.put("REPORT_TYPE", reportType);
				}
				String reportContent = contentEdit.getText().toString();
				if (reportContent != null) {
					params.put("REPORT_CONTENT", reportContent);
				}
				gameExtraInfo = ParamUtil.encodeParams(params);
				Logger.info(logTag, "gameExtraInfo:" + gameExtraInfo);
			}
			FileMd5Cache.save(path, null, gameExtraInfo, false);
		}
	}

	/**
	 * Starting at -1 lets the first reported status through; a repeated status is ignored by the
	 * comparison below.
	 */
	private int recordStatus = -1;
	private EventObserver recordStatusListener = new EventObserver() {
		@Override
		public void onEvent(Event evt) {
			// Type 3 matches the id the observer was registered with; args[0] is the status,
			// defaulting to -1, and args[1] the path.
			if (evt != null && evt.type == 3) {
				Object[] args = (Object[]) evt.data;
				int newStatue = ArrayUtil.get(args, 0, -1);
				if (recordStatus != newStatue) {
					recordStatus = newStatue;
					switch (recordStatus) {
					case 1: {
						String path = (String) ArrayUtil.get(args, 1);
						// Duration, time label and thumbnail are reloaded only when the path
						// differs from the current one.
						if (videoPath == null || path == null
								|| !videoPath.equals(path)) {
							videoPath = path;
							videoDuration = MediaDurationProvider.getInstance()
									.getDuration(videoPath);

							String time = TimeFormatUtil.format(videoDuration);
							TextView timeTxt = (TextView) findViewById(R.id.txt_time);
							timeTxt.setText(time);

							refreshThumbnail();
						}
					}
						break;
					// Status 2 shows a failure toast and closes the panel.
					case 2:
						Logger.info(logTag, "recordStatue fail");
						UiManager.getInstance().showToast(
								R.string.toast_generate_failed);
						close();
						break;
					default:
						break;
					}
				}
			}
		}
	};

	public void registerEventListener() {
		EventCenter.getInstance().addObserver(recordStatusListener,
				"RecorderStatusNotify", 3);
	}

	private void unregisterEventListener() {
		if (recordStatusListener != null) {
			EventCenter.getInstance().removeObserver(recordStatusListener);
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();

		// The task is cancelled before its source file is deleted.
		cancelUpload();
		deleteVideoFile(videoPath);
		UploadConfigFactory.create(
				PluginLoader.getInstance(context).getContext())
				.removeTaskListListener(uploadListener);
		unregisterEventListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Give up asks for confirmation, then cancels the upload, deletes the video and sends a
		// cancel message.
		case R.id.btn_stop: {
			UiManager.getInstance().showGiveUpDialog(context,
					new WarnDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							Logger.info(logTag, "Give up judgement confirmed.");

							ReportManager.getInstance().report(
									"judgement_video_recording", "giveup_report");

							cancelUpload();
							deleteVideoFile(videoPath);
							UiManager.getInstance().sendMessage(
									ReportMessageFactory.createCancelMessage());
						}
					});
		}
			break;
		// Reset only sends a cancel message after confirmation; the current file is left for
		// onRelease to delete.
		case R.id.btn_reset: {
			UiManager.getInstance().showResetDialog(context,
					new WarnDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							Logger.info(logTag,
									"Re-recording judgement video confirmed.");

							ReportManager.getInstance().report(
									"judgement_video_recording",
									"rerecording_video");

							UiManager.getInstance().sendMessage(
									ReportMessageFactory.createCancelMessage());
						}
					});
		}
			break;
		case R.id.btn_continue: {
			// Parameters are saved before the network check, so the cache entry exists even if the
			// upload never starts because the user cancels the mobile-data alert or there is no
			// network.
			submitReport(videoPath);
			checkNetworkAndUpload();
		}
			break;
		case R.id.video_thumbnail: {
			UiManager.getInstance().showVideoPreview(2, videoPath);
		}
			break;
		default:
			break;
		}
	}
}

/*
 * Runs a user-started manual recording through the shared BaseRecordTask singleton and keeps the
 * recording dialog in step with it. startRecord does nothing if a task has already started;
 * otherwise it configures the singleton with a storage check and a manual file path, then starts
 * it with this class's listener. pauseRecord, resumeRecord and stopRecord act only while the
 * current mode is Manual. stopRecordInner stores the stop type before stopping, and the listener
 * callbacks read it later. Type 0 leads to encoding and a preview. Type 4, a forced stop,
 * suppresses the dialogs, pauses uploads and drops recordings shorter than 3.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.ui.RecordDialog;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.srp.media.record.task.RecordTask;

import java.io.File;

public class ManualRecordTask implements RecorderInterface {
	private Context mContext;
	private String TAG = ManualRecordTask.class.getSimpleName();
	/**
	 * Holds the stop type of the latest stop request, with -1 meaning none since initRecorder; it
	 * is volatile so the value written on the main thread is visible to the listener callbacks.
	 */
	private volatile int mCurStopType = -1;
	private String mRecordExceptionWarn;

	public ManualRecordTask(Context mContext) {
		super();
		this.mContext = mContext;
	}
	@Override
	public void startRecord() {
		RecordTask task = BaseRecordTask.getInstance().getRecordTask();
		// Guards against a second start while the shared task is already running; init and its
		// cleanup are skipped entirely.
		if (task != null && task.isStarted()) {
			return;
		}
		BaseRecordTask.getInstance().init(mContext, new BaseRecordTask.BaseRecorderInterface() {

			@Override
			public boolean initRecorder() {
				 mCurStopType = -1;
				// Removes all temporary videos before each new recording, not just those of this
				// mode.
				VideoUtil.clearAllTmpVideos();
				boolean isSpaceEnough = true;
				// Missing external storage or under 200 MB refuses to start; 200 to 499 MB warns
				// but proceeds, e.g. 350 MB shows the low-space warning and returns true.
				if (!Utility.Space.isExternalAvailable()
						|| Utility.Space.getExternalAvailableSpaceInMB() < 200) {
					// 空间不足，弹框提示
					isSpaceEnough = false;
					SrpUIController.getInstance().showSpaceNotEnoughWarningOnInit();
				} else {
					if (Utility.Space.getExternalAvailableSpaceInMB() < 500) {
						// 弹出框提醒
						SrpUIController.getInstance().showLowStorageSpaceWarning(mContext);
					}
				}
				return isSpaceEnough;
			}

			@Override
			public String getVideoFilePath() {
				return PathUtil.createVideoManualVideoFilePath();
			}
		});
		// This event is sent before startRecord is called, ahead of any start success or failure
		// callback.
		BaseRecordTask.getInstance().broadcastConnectEvent(2, 8);
		BaseRecordTask.getInstance().startRecord(recordAgentListener, QMiCommon.RecordMode.Manual);
	}
	
	/**
	 * Adds the file to the new-video label cache, saves that cache, and sets the red-dot flag; a
	 * null path changes nothing.
	 */
	private void setManualVideoState(String filePath) {
		if (filePath != null) {
			VideoMapListCache.addNewVideoLabel(filePath);
			VideoMapListCache.saveNewVideoLabelToSP();
			//设置红点信息已提示
			RecordSettings.getInstance().setOpenRedDot(true);
		}
	}
	
	public void pauseRecord(){
		QMiCommon.RecordMode mode = BaseRecordTask.getInstance().getCurRecordMode();
		if (mode == null) {
			return;
		}
		// Pause and resume update the recorder and the dialog together, and only in Manual mode,
		// so a recording in another mode is left alone.
		if (mode == QMiCommon.RecordMode.Manual) {
			BaseRecordTask.getInstance().pauseRecord();
			SrpUIController.getInstance().updateRecordDialogPause();
		}
	}
	
	public void resumeRecord(){
		QMiCommon.RecordMode mode = BaseRecordTask.getInstance().getCurRecordMode();
		if (mode == null) {
			return;
		}
		if (mode == QMiCommon.RecordMode.Manual) {
			BaseRecordTask.getInstance().resumeRecord();
			SrpUIController.getInstance().updateRecordDialogResume();
		}
	}
	
	@Override
	public void stopRecord(final int stopType) {
		QMiCommon.RecordMode mode = BaseRecordTask.getInstance().getCurRecordMode();
		if (mode == null) {
			return;
		}
		if (mode == QMiCommon.RecordMode.Manual) {
			// The stop work is posted to the main thread, so the stop type is stored there before
			// the recorder stops.
			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					stopRecordInner(stopType);
				}
			});
		}
	}
	
	@Override
	public RecordTask getRecordTask() {
		return BaseRecordTask.getInstance().getRecordTask();
	}
	
	private void setStopType(int stopType) {
		mCurStopType = stopType;
	}

	private void stopRecordInner(int stopType) {
		LogUtil.i(TAG, "stopRecordInner called.");
		setStopType(stopType);
		// 停止录制
		if (BaseRecordTask.getInstance().isRecording() 
				|| stopType == 4) {
			BaseRecordTask.getInstance().stopRecord(QMiCommon.RecordMode.Manual);
		} else {
			LogUtil.e(TAG, "stop record button click ,but record task is empty!");
		}
		// A normal stop (0) shows the encoding UI; every other type is reported as a forced stop.
		if (stopType == 0) {
			// 显示启动编码的UI
			SrpUIController.getInstance().showRecordDialogForEncoding();
		} else {
			ReportManager.getInstance()
				.reportData("free_video_recording", 
						"force_stop_recording", stopType);

			// Types 1 and 5 store a warning for showRecordExceptionWarning to display later,
			// without showing it now.
			if (stopType == 1 ||
				stopType == 5) {
				mRecordExceptionWarn = "录制中断，已录制部分已为您保存。";
			}
			// For type 4, waiting uploads are paused only when a record dialog exists; a null
			// dialog just logs.
			if (stopType == 4) {
				RecordDialog mRecordDialog = SrpUIController
						.getInstance().getRecordDialog();
				if (mRecordDialog != null) {
					//暂停所有等待中的上传任务
					VideoUploadManager.getInstance(
							QMiApi.getInstance(mContext).getUin())
							.pauseAllTask();
					// The warning is shown and the dialog dismissed only when the recorded
					// interval is at least 3000 and the config enables the warning; a shorter
					// recording passes silently.
					if (mRecordDialog.getRecordInteval() >= 3000) {
						if(QMiConfig.getInstance().isShowForceStopRecordWarn()) {
							mRecordExceptionWarn = "录制中断，已录制部分已为您保存。";
							RecorderManager.getInstance().showexceptionwarning();
							SrpUIController.getInstance().dismissRecordDialog();
						}
					} 
				} else {
					LogUtil.i(TAG,
							"RecordDialog is null, maybe something is wrong");
				}
			}
			
		}
	}

	/**
	 * Shows a pending warning once and then clears it, so a repeated call shows nothing until a
	 * new warning is stored.
	 */
	public void showRecordExceptionWarning() {
		if (!TextUtils.isEmpty(mRecordExceptionWarn)) {
			SrpUIController.getInstance().showUISRPToast(mRecordExceptionWarn,
					3000);
			mRecordExceptionWarn = null;
		}
	}

	/**
	 * Only type 4 counts as a forced stop; 0, 1, 2 and 5 return false.
	 */
	public boolean isForceStopType(int stopType) {
		if (stopType == 4) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isRecording() {
		if (isManualRecordMode()) {
			return BaseRecordTask.getInstance().isRecording();
		} else {
			return false;
		}
	}
	
	/**
	 * Logs the current mode on every call, then returns true only for Manual; a null mode returns
	 * false.
	 */
	private boolean isManualRecordMode() {
		QMiCommon.RecordMode mode = BaseRecordTask.getInstance().getCurRecordMode();
		LogUtil.i(TAG, "recordMode=" + mode);
		if (mode == null) {
			return false;
		}
		if (mode == QMiCommon.RecordMode.Manual) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each callback that changes the UI posts that work to the main thread; broadcasts and reports
	 * are made directly in the callback.
	 */
	RecordTask.RecordAgentListener recordAgentListener = new RecordTask.RecordAgentListener() {

		@Override
		public void onRecordStateUpdate(int state, int id) {
			LogUtil.i(TAG, "onRecordStateUpdate [state:" + state + "| stateValue:" + id + "]");
		}

		@Override
		public void onStartRecordSuccess(int bitRate) {
			BaseRecordTask.getInstance().broadcastConnectEvent(2, 3, bitRate);

			ReportManager.getInstance()
				.reportData("free_video_recording", 
						"start_recording", String.valueOf(bitRate));

			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					SrpUIController.getInstance().dismissExpandeDialog();
					LogUtil.i(TAG, "ManualRecordTask onStartRecordSuccess curStopType:"+mCurStopType);
					// A type-4 stop stored since initRecorder reset the field to -1 means the user
					// force-stopped before the start finished, so the recording dialog is not
					// reopened.
					if (mCurStopType != 4) {
						SrpUIController.getInstance().showRecordDialogForRecording();
					}
				}
			});
		}

		@Override
		public void onStartRecordFail(int error, int recordReqId) {
			BaseRecordTask.getInstance().broadcastConnectEvent(2, 4, error);

			ReportManager.getInstance()
				.reportData("free_video_recording", 
						"fail_recording", recordReqId);

			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					SrpUIController.getInstance().dismissExpandeDialog();
					LogUtil.i(TAG, "ManualRecordTask onStartRecordFail curStopType:"+mCurStopType);
					// As with a successful start, the init dialog is reopened only if no forced
					// stop (type 4) has been stored.
					if (mCurStopType != 4) {
						SrpUIController.getInstance().showRecordDialogForInit(false);
					}
				}
			});
		}
		@Override
		public void onLowStorageSpace(int spaceInMB) {
			LogUtil.i(TAG, "onLowStorageSpace : " + spaceInMB);
			// Only the exact values 200 and 500 trigger a warning; other reported amounts are just
			// logged.
			if (spaceInMB == 200) {
				SrpUIController
						.getInstance()
						.updateRecordDialogWarn("空间不足", 3);
			} else if (spaceInMB == 500) {
					// 弹出框提醒
					SrpUIController.getInstance().showLowStorageSpaceWarning(mContext);
			}
		}

		@Override
		public void onStorageSpaceNotEnough(int spaceInMB) {
			LogUtil.i(TAG, "onStorageSpaceNotEnough : " + spaceInMB);
			// At exactly 50 MB the recording is stopped with type 2, which shows the encoding-less
			// forced-stop path in stopRecordInner.
			if (spaceInMB == 50) {
				// 停录弹框
				SrpUIController.getInstance()
						.showAntoStopByLowStorageSpaceWarning();
				ManualRecordTask.this.stopRecord(2);
			}
		}

		@Override
		public void onRecordSuccess(final String recmedia, int videoQuality, int bitRate) {
			LogUtil.i(TAG, "onRecordSuccess:"+recmedia);
			if (recmedia != null) {
				// A null path skips this UI work and the success report below.
				QMiCommon.runOnMain(new Runnable() {
							@Override
							public void run() {
								// The video is marked and its share thumbnail is created before
								// the preview is shown, whatever the stop type.
								DataModel.getInstance(QMiCommon.getPluginContext()).markVideo(recmedia);
								VideoThumbUtil.createVideoThumbnailPathForShare(recmedia,null);
								// 显示录制结束的UI
								if (mCurStopType != 4) {
									SrpUIController.getInstance().showRecordDialogForPreview(recmedia);
								} else {
									// After a forced stop, a file whose getVideoPlayTime is under
									// 3 is deleted with its cache. The return leaves only this
									// Runnable, so the label and the success broadcast are
									// skipped, while the report below runs outside it.
									if (VideoManager.getInstance().getVideoPlayTime(recmedia) < 3) {
										//删除视频，并直接返回，不发送录制结束回调
										VideoUtil.deleteVideoWithCache(recmedia);
										return;
									}
								}
								// Only files that are kept reach this point, so only they get the
								// new-video label and the success broadcast.
								ManualRecordTask.this.setManualVideoState(recmedia);
								BaseRecordTask.getInstance().broadcastConnectEvent(2, 1, recmedia);
							}
						});

				VideoManager mVideoManager = VideoManager.getInstance();
				if(recmedia != null){
					File videofile = new File(recmedia);
					if(videofile.exists()){
						long duration = 0l;
						long videoplaytime = mVideoManager.getVideoPlayTimeMilliScend(recmedia);
						// Integer division truncates, so a play time of 2999 ms is reported as 2
						// s.
						duration = videoplaytime / 1000;
						LogUtil.i(TAG, "duration :" + duration);
						String mediaInfo = RecordUtil.getMediaInfo(videofile.getPath());
						ReportManager.getInstance()
							.reportData("free_video_recording", 
									"recording_success", bitRate, 
									VideoQuality.getQualityByType(videoQuality),
									duration, mediaInfo);
					}
				}
			}
		}

		@Override
		public void onAuthSuccess() {
			ReportManager.getInstance()
				.reportData("free_video_recording", "auth_recording");
		}

		@Override
		public void onCutSuccess(String newRecmedia) {
			LogUtil.i(TAG, "onCutSuccess");
		}

		@Override
		public void onCutFail(String recmedia, int cutvideoTimeS) {

		}

		@Override
		public void onRecordFailed(int error) {
			LogUtil.e(TAG, "onRecordFailed:" + error);
			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					// A failed recording sends the dialog back to its initial state, so the user
					// can start again.
					SrpUIController.getInstance().showRecordDialogForInit(false);
				}
			});
			BaseRecordTask.getInstance().broadcastConnectEvent(2, 2, error);
			ReportManager.getInstance()
				.reportData("free_video_recording", 
						"fail_recording", 
						104, error);
		}
		
		@Override
		public void onAudioFail() {
			ReportManager.getInstance()
				.reportData("free_video_recording", 
						"fail_recording", 
						104, 
						3);
			SrpUIController.getInstance().showUISRPToast(
					mContext.getResources().getString(
							R.string.tip_manual_record_audio_fail),
					3500);
		}

		@Override
		public void onCutSuccess(String[] newRecmedias) {
			
		}
	};
}

/*
 * Runs a judgement recording through the shared BaseRecordTask singleton, which records one mode
 * at a time. startRecord configures that singleton with a storage check and a judgement file path,
 * then starts it with this class's listener. stopRecord acts only while the current mode is
 * Judgement: on the main thread it stores the stop type in mCurStopType, then stops the recorder.
 * The listener's onRecordSuccess later reads that stop type to decide whether the finished file is
 * kept and offered in the judgement dialog, or deleted and reported to the game engine as closed
 * or force-stopped.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.srp.media.record.task.RecordTask;

import java.io.File;

public class JudgementRecordTask implements RecorderInterface {
	private Context mContext;
	private String TAG = JudgementRecordTask.class.getSimpleName();
	/**
	 * Holds the stop type of the latest stop request, with -1 meaning none since initRecorder; it
	 * is volatile so the value written on the main thread is visible to whichever thread runs the
	 * listener callbacks.
	 */
	private volatile int mCurStopType = -1;
	private String mRecordExceptionWarn;
	
	public JudgementRecordTask(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public void startRecord() {
		// While the judgement dialog is still open, no new recording starts and only a failure
		// event is broadcast.
		if (SrpUIController.getInstance().isJudgementDialogShowing()) {
			BaseRecordTask.getInstance().broadcastConnectEvent(3, 4, -10022);
		} else {
			BaseRecordTask.getInstance().init(mContext, new BaseRecordTask.BaseRecorderInterface() {

				@Override
				public boolean initRecorder() {
					// Resets the stop type so a stop type left over from an earlier recording
					// cannot decide what happens to this one.
					mCurStopType = -1;
					VideoUtil.clearJudgementVideos();
					boolean isSpaceEnough = true;
					// Missing external storage or under 200 MB refuses to start; 200 to 499 MB
					// warns but proceeds; 500 MB or more is silent, e.g. 350 MB shows the
					// low-space warning and returns true.
					if (!Utility.Space.isExternalAvailable()
							|| Utility.Space.getExternalAvailableSpaceInMB() < 200) {
						isSpaceEnough = false;
						SrpUIController.getInstance()
								.showSpaceNotEnoughWarningOnInit();
					} else {
						if (Utility.Space.getExternalAvailableSpaceInMB() < 500) {
							// 弹出框提醒
							SrpUIController.getInstance()
									.showLowStorageSpaceWarning(mContext);
						}
					}
					return isSpaceEnough;
				}

				@Override
				public String getVideoFilePath() {
					return PathUtil.createJudgementVideoFilePath();
				}
			});
			// The listener passed here receives every callback for this recording, including the
			// success callback that reads mCurStopType.
			BaseRecordTask.getInstance().startRecord(recordAgentListener,
					QMiCommon.RecordMode.Judgement);
		}
	}

	@Override
	public void stopRecord(final int stopType) {
		QMiCommon.RecordMode mode = BaseRecordTask.getInstance().getCurRecordMode();
		if (mode == null) {
			return;
		}
		if (mode == QMiCommon.RecordMode.Judgement) {
			// The stop work is posted to the main thread, so it runs after this call returns
			// rather than inside it.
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
		// The stop type is stored before the recorder is stopped, so onRecordSuccess already sees
		// it when the stop completes.
		setStopType(stopType);
		if (BaseRecordTask.getInstance().isRecording()) {
			BaseRecordTask.getInstance().stopRecord(QMiCommon.RecordMode.Judgement);
		}
		// A stop type of 0 is the normal finish; any other value is reported as a forced stop,
		// even when nothing was recording.
		if (stopType != 0) {
			ReportManager.getInstance()
				.reportData("judgement_video_recording", 
						"force_stop_recording", stopType);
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
	
	RecordTask.RecordAgentListener recordAgentListener = new RecordTask.RecordAgentListener() {

		@Override
		public void onRecordStateUpdate(int state, int id) {
			LogUtil.i(TAG, "onRecordStateUpdate [state:" + state + "| stateValue:" + id + "]");
		}

		@Override
		public void onStartRecordSuccess(int bitRate) {
			BaseRecordTask.getInstance().broadcastConnectEvent(3, 3, bitRate);
			ReportManager.getInstance()
				.reportData("judgement_video_recording", 
						"start_recording", String.valueOf(bitRate));
		}

		@Override
		public void onStartRecordFail(int error, int recordReqId) {
			//录制异常打点
			BaseRecordTask.getInstance().broadcastConnectEvent(3, 4, error);
			ReportManager.getInstance()
				.reportData("judgement_video_recording", 
						"fail_recording", 
						104, 
						recordReqId);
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
			// At exactly 50 MB the recording is stopped with type 2, which is non-zero, so
			// onRecordSuccess deletes the file.
			if (spaceInMB == 50) {
				SrpUIController.getInstance()
						.showAntoStopByLowStorageSpaceWarning();
				JudgementRecordTask.this.stopRecord(2);
			}
		}

		@Override
		public void onRecordSuccess(final String recmedia, int videoQuality, int bitRate) {
			LogUtil.i(TAG, "onRecordSuccess:"+recmedia);
			// The recording mode is cleared first, so isRecording and stopRecord treat this task
			// as idle from here on.
			QMiCommon.setRecordModeNull(QMiCommon.RecordMode.Judgement);
			// Any stop type other than 0, including the initial -1, leads to the else branch,
			// which deletes the file.
			if (mCurStopType == 0) {
				// With no judgement user name, the file is deleted and the engine receives the
				// default judgement info instead of a video.
				if (TextUtils.isEmpty(QMiCommon.GameInfo.judgementUserName)) {
					if(recmedia != null){
						FileUtil.delete(new File(recmedia));
					}
					GameEngineMessageEventManager.getInstance().closedJudgementRecording(GameEngineMessageEventManager.getDefaultJudgementJsonInfo());
				}else{
					QMiCommon.runOnMain(new Runnable() {
						
						@Override
						public void run() {
							SrpUIController.getInstance().showJudgementDialog(mContext);
							BaseRecordTask.getInstance().broadcastConnectEvent(3, 1, recmedia);
						}
					});
					VideoManager mVideoManager = VideoManager.getInstance();
					if(recmedia != null){
						File videofile = new File(recmedia);
						if(videofile.exists()){
							long duration = 0l;
							long videoplaytime = mVideoManager.getVideoPlayTimeMilliScend(recmedia);
							// Integer division truncates, so a play time of 2999 ms is reported as
							// 2 s.
							duration = videoplaytime / 1000;
							LogUtil.i(TAG, "duration :" + duration);
							String mediaInfo = RecordUtil.getMediaInfo(videofile.getPath());
							ReportManager.getInstance()
								.reportData("judgement_video_recording", 
										"recording_success",
										bitRate, VideoQuality.getQualityByType(videoQuality), duration, mediaInfo);
						}
					}
				}
			} else {
				if(recmedia != null){
					FileUtil.delete(new File(recmedia));
				}
				GameEngineMessageEventManager.getInstance().forceStopJudgementRecording();
			}
		}

		@Override
		public void onAuthSuccess() {
			ReportManager.getInstance()
				.reportData("judgement_video_recording", "auth_recording");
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
			//录制异常打点
			ReportManager.getInstance()
				.reportData("judgement_video_recording", 
						"fail_recording", 
						104, error);
			BaseRecordTask.getInstance().broadcastConnectEvent(3, 2, error);
		}
		
		@Override
		public void onAudioFail() {
			ReportManager.getInstance()
				.reportData("judgement_video_recording", 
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

	@Override
	public boolean isRecording() {
		// Returns true only when the shared recorder is in Judgement mode and reports that it is
		// recording.
		QMiCommon.RecordMode mode = BaseRecordTask.getInstance().getCurRecordMode();
		if (mode == null) {
			return false;
		}
		if (mode == QMiCommon.RecordMode.Judgement) {
			return BaseRecordTask.getInstance().isRecording();
		} else {
			return false;
		}
	}
	
}

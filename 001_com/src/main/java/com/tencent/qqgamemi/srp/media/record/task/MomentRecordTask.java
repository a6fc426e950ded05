/*
 * Runs a highlight ("moment") recording through the shared BaseRecordTask singleton, then has the
 * recorded source video cut into clips using the time stamps held by VideoRecordTimeStamp.
 * startRecord registers this class's initRecord and a cache output path with BaseRecordTask, and
 * recordAgentListener receives every recorder callback. Cutting starts only after two things have
 * happened, in either order: onRecordSuccess and generateMomentVideo. The flags isRecordSuccess
 * and generateMomentVideoIsCalled, checked under the instance lock, decide which of the two calls
 * generateMomentVideoAfter. stopRecord moves to the main thread, and setStopType decides whether
 * the source video is deleted instead of cut when recording ends.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.content.Context;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.media.info.SmallVideoInfo;
import com.tencent.qqgamemi.srp.media.info.VideoManager;
import com.tencent.qqgamemi.srp.media.info.VideoQuality;
import com.tencent.qqgamemi.srp.media.info.VideoRecordTimeStamp;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**********************************************
 * 			      精彩瞬间录像任务
 **********************************************/
public class MomentRecordTask implements RecorderInterface {

	private String TAG = "MomentRecordTask";

	private Context mContext;

	/**
	 * Set by the first onRecordSuccess of a recording so that later callbacks are ignored, and
	 * reset in initRecord. onCutFail deletes the source video only when this is true.
	 */
	private volatile boolean isRecordSuccess = false;

	/**
	 * Path of the uncut recording, known only once onRecordSuccess arrives and null before that.
	 * The cut callbacks and failure paths delete this file.
	 */
	private volatile String sourceVideoFilePath = null;

	/**
	 * Assigned in generateMomentVideoAfter when cutting begins, not when recording starts.
	 * reportVideoGenerat measures elapsed time from it.
	 */
	private volatile long startRecordTime = 0;

	/**
	 * gameTitle and extraInfo are what the cut callbacks save. They are copied from the Tmp pair
	 * in setTimeStamp only after the source file is confirmed to exist.
	 */
	private String gameTitle;
	private String extraInfo;
	private String gameTitleTmp;
	private String extraInfoTmp;

	/**
	 * Computed by setStopType. When true, onRecordSuccess deletes the source video and returns
	 * without cutting.
	 */
	private volatile boolean isDeleteSourceVideoForcus = false;

	/**
	 * Set only after that forced deletion. generateMomentVideoAfter checks it and broadcasts the
	 * same event as a cut failure instead of cutting.
	 */
	private volatile boolean isSourceVideoDeleted = false;

	/**
	 * -1 after initRecord, meaning no stop has been requested in this recording.
	 * notifyUnityStopMoment acts only when the value is 0.
	 */
	private volatile int mCurStopType = -1;

	/**
	 * Both generateMomentVideo and generateMomentVideoAfter return early when this is false.
	 */
	private boolean isNeedCut = true;

	public MomentRecordTask(Context context) {
		mContext = context;
	}

	/**
	 * BaseRecordTask calls this through the initRecorder callback before recording. It resets all
	 * per-recording state and clears cached temporary videos. It returns false, which blocks the
	 * start, when external storage is unavailable or has under 50 MB free. For example, 49 MB
	 * shows the space warning and returns false. It does not reset generateMomentVideoIsForbid,
	 * which onStartRecordSuccess clears.
	 */
	private boolean initRecord() {
		isRecordSuccess = false;

		generateMomentVideoIsCalled = false;

		isDeleteSourceVideoForcus = false;
		isSourceVideoDeleted = false;
		
		sourceVideoFilePath = null;

		mCurStopType = -1;

		// 录像前删除缓存视频
		VideoUtil.clearAllTmpVideos();

		if (!Utility.Space.isExternalAvailable()
				|| Utility.Space.getExternalAvailableSpaceInMB() < 50) {
			SrpUIController.getInstance().showSpaceNotEnoughWarningOnInit();
			// for 拦截任务
			return false;
		}

		return true;
	}

	@Override
	public void startRecord() {

		// In repeat mode, a new recording is refused while the previous task has finished
		// recording but not cutting. The listener reports -10018 as both the code and the quality.
		if (RecordMode.isRepeatSet()) {
			// 现有视频没有剪辑完成，不允许再次剪辑视频。
			RecordTask task = BaseRecordTask.getInstance().getRecordTask();
			if (task != null && task.isRecordFinish()
					&& !task.isCutFinish()) {
				LogUtil.e(TAG,
						"startRecord fail because hasNotCutFinish");
				recordAgentListener
						.onStartRecordFail(-10018, -10018);
				return;
			}
		}

		isNeedCut = true;
		isSourceVideoDeleted = false;
		// The callbacks are registered before startRecord, so BaseRecordTask can run initRecord
		// and obtain the output path during the start.
		BaseRecordTask.getInstance().init(mContext, new BaseRecordTask.BaseRecorderInterface() {

			@Override
			public boolean initRecorder() {
				return initRecord();
			}

			@Override
			public String getVideoFilePath() {
				// 录像使用缓存路径
				return PathUtil.createSourceVideoFilePath();
			}
		});
		BaseRecordTask.getInstance().startRecord(recordAgentListener,
				RecordMode.Moment);
	}

	@Override
	public RecordTask getRecordTask() {
		return BaseRecordTask.getInstance().getRecordTask();
	}

	/**
	 * Receives all recorder results for this task and turns them into broadcasts, reports and
	 * saved videos.
	 */
	RecordTask.RecordAgentListener recordAgentListener = new RecordTask.RecordAgentListener() {

		@Override
		public void onStartRecordFail(int code, int quality) {
			// 录像失败
			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 4, code);
			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					104, quality);
		}

		@Override
		public void onStartRecordSuccess(int quality) {
			// 录像成功
			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 3,
					quality);
			ReportManager.getInstance().reportData(
					"video_recording",
					"start_recording", String.valueOf(quality));
			// Clearing this here allows one generateMomentVideo call per successful start.
			generateMomentVideoIsForbid = false;
		}

		@Override
		public void onRecordSuccess(String videoPath, int qualityType,
				int videoRecordType) {

			// 录像结束，只有第一次录像结束回调有效，后续回调不处理
			if (isRecordSuccess) {
				return;
			}
			// Marked before the lock in the block below, so a concurrent generateMomentVideo that
			// takes the lock afterwards sees the recording as finished.
			isRecordSuccess = true;

			sourceVideoFilePath = videoPath;
			LogUtil.i(TAG, "onRecordSuccess:" + sourceVideoFilePath);
			// Placed after the path assignment so the engine can receive the source duration when
			// the stop type is 0.
			notifyUnityStopMoment();
			
			//确保删除优先级
			if (isDeleteSourceVideoForcus) {
				// A forced stop wins over cutting. Setting isSourceVideoDeleted lets a later
				// generateMomentVideoAfter report failure instead of cutting a missing file.
				boolean isSuccess = VideoUtil
						.deleteVideoInner(sourceVideoFilePath);
				LogUtil.i(TAG,
						"delete:" + sourceVideoFilePath + "<<<" + isSuccess
								+ ",curStopType:" + mCurStopType);
				isSourceVideoDeleted = true;
				return;
			}
			
			// 上报录像时长
			File video = new File(sourceVideoFilePath);
			if (video.exists()) {
				// The millisecond play time is divided by 1000 with integer division, so 65432 ms
				// is reported as 65 seconds.
				long recordDuration = VideoManager.getInstance().getVideoPlayTimeMilliScend(sourceVideoFilePath) / 1000;
				LogUtil.i(TAG, "duration :" + recordDuration);
				ReportManager.getInstance().reportData(
						"video_recording",
						"recording_success", videoRecordType,
						VideoQuality.getQualityByType(qualityType), recordDuration);
			}

			// This shares the lock with generateMomentVideo. If that method ran first, it only set
			// generateMomentVideoIsCalled, so the cut is started here. Otherwise it already saw
			// isRecordSuccess and started the cut itself.
			synchronized (MomentRecordTask.this) {
				if (generateMomentVideoIsCalled) {// 已经经过结束生成视频
					LogUtil.i(TAG, "onRecordSuccess:generateMomentVideoAfter");
					generateMomentVideoAfter();
				}
			}
		}

		
		// Single-output case: the source is deleted right away, while the marking, saving,
		// thumbnail, media scan and broadcast run on the main thread using the current gameTitle
		// and extraInfo.
		@Override
		public void onCutSuccess(final String videoPath) {
			// 剪辑成功，保存视频
			reportVideoGenerat(videoPath);
			
			if (sourceVideoFilePath != null) {
				VideoUtil.deleteVideoInner(sourceVideoFilePath);
			}

			QMiCommon.runOnMain(new Runnable() {

				@Override
				public void run() {
					// Mark video
					DataModel.getInstance(QMiCommon.getPluginContext())
							.markVideo(videoPath);

					// 保存视频描述信息到视频列表
					VideoMapListCache.saveOrUpdateVideoDescribe(videoPath,
							gameTitle, extraInfo, true);
					
					//预生成分享缩略图
                    VideoThumbUtil.createVideoThumbnailPathForShare(videoPath, null);

					// scan
					VideoUtil.scanFile(mContext, videoPath);

					BaseRecordTask.getInstance().broadcastConnectEvent(
							1,
							5, videoPath,
							gameTitle);

				}
			});
		}

		// Multi-clip case: each output path is paired by index with the sorted small-video info,
		// whose title names the clip. Paths beyond that list fall back to gameTitle. For example,
		// with 3 paths, 2 infos and path 1 missing, fileNames becomes [p0, p2], the remaining
		// infos are [info0], and p2 is titled gameTitle.
		@Override
		public void onCutSuccess(final String[] videoPaths) {

			QMiCommon.runOnMain(new Runnable() {

				@Override
				public void run() {

					if (sourceVideoFilePath != null) {
						VideoUtil.deleteVideoInner(sourceVideoFilePath);
					}

					List<String> validFileNames = new ArrayList<String>();
					List<String> unValidFileNames = new ArrayList<String>();

					List<SmallVideoInfo> validSmallVideos = VideoRecordTimeStamp
							.getSmallVideoInfoSortArray();
					List<SmallVideoInfo> unValidSmallVideos = new ArrayList<SmallVideoInfo>();

					int len1 = validSmallVideos.size();
					int len2 = videoPaths.length;

					SmallVideoInfo unValidSmallVideoInfo;

					// Only files that exist on disk are reported, saved, thumbnailed and scanned.
					// Missing ones are collected, together with their info, for removal below.
					for (int i = 0; i < len2; ++i) {
						String videoFilePath = videoPaths[i];
						String finalGameTitle;
						if (i < len1) {
							unValidSmallVideoInfo = validSmallVideos.get(i);
							finalGameTitle = unValidSmallVideoInfo.title;
						} else {
							unValidSmallVideoInfo = null;// 默认空值
							finalGameTitle = gameTitle;
						}

						File file = new File(videoFilePath);
						if (file.exists()) {
							// 上报视频生成指标
							reportVideoGenerat(videoFilePath);

							LogUtil.i(TAG, "videoTitle:" + finalGameTitle);

							// 保存视频描述信息到视频列表
							VideoMapListCache
									.saveOrUpdateVideoDescribe(videoFilePath,
											finalGameTitle, extraInfo, true);
							
							//预生成分享缩略图
	                        VideoThumbUtil.createVideoThumbnailPathForShare(videoFilePath, null);

							VideoUtil.scanFile(mContext, videoFilePath);

							validFileNames.add(videoFilePath);
						} else {
							unValidFileNames.add(videoFilePath);
							if (unValidSmallVideoInfo != null) {
								unValidSmallVideos.add(unValidSmallVideoInfo);
							}
							LogUtil.i(TAG, "unValidVideoFile index:" + i);
						}

					}

					validFileNames.removeAll(unValidFileNames);
					// Removal uses equals on SmallVideoInfo, so the priorities below come only
					// from infos whose clip file exists, plus any infos that had no matching path.
					validSmallVideos.removeAll(unValidSmallVideos);

					String[] fileNames = validFileNames
							.toArray(new String[0]);
					int[] priority = VideoRecordTimeStamp
							.transToArrayPriority(validSmallVideos);

					Utility.printStringArray(fileNames, "validFileNames");
					Utility.printIntArray(priority, "validSmallVideoPriority");
					
					BaseRecordTask.getInstance().broadcastConnectEvent(
							1,
							7, fileNames,
							gameTitle, priority);

				}
			});

		}
		
		// Counts as a cut failure. The source is deleted only if recording actually finished, and
		// the failed path is broadcast.
		@Override
		public void onCutFail(final String videoPath, int code) {
			// 剪辑失败
			ReportManager.getInstance().reportData(
					"video_generate",
					"fail_generate",
					301, code);
			
			// 删除源视频
			if (isRecordSuccess) {
				if (sourceVideoFilePath != null) {
					VideoUtil.deleteVideoInner(sourceVideoFilePath);
				}
			}
				
			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 6,
					videoPath);

		}

		@Override
		public void onStorageSpaceNotEnough(int fileDurationSize) {

			// 外部存储已经不够
			LogUtil.i(TAG, "onStorageSpaceNotEnough : " + fileDurationSize);
			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					103);

			// Acts only when the reported size equals 50. It shows a toast, then stops with type
			// 2. Through setStopType this normally forces deletion of the source instead of
			// cutting it.
			if (fileDurationSize == 50) {
				SrpUIController
						.getInstance()
						.showUISRPToast(
								mContext.getResources()
										.getString(
												R.string.game_video_list_moment_video_title)
										+ mContext
												.getString(R.string.toast_space_lack));
				stopRecord(2);
			}

		}

		@Override
		public void onRecordStateUpdate(int curState, int lastState) {
			LogUtil.i(TAG, "onRecordStateUpdate [state:" + curState + "| stateValue:" + lastState + "]");
		}

		@Override
		public void onRecordFailed(final int code) {
			// 录像失败
			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					105);
			// 录像出错时停止精彩时刻录制
			if (code == 17) {
				GameEngineMessageEventManager.getInstance().stopMomentRecording(
						-1L);
			}

			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 2, code);
		}

		@Override
		public void onAudioFail() {
			
			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					104,
					3);
			
			// The toast fills the audio-failure text with the moment-video title and stays up for
			// 3500 ms.
			SrpUIController
					.getInstance()
					.showUISRPToast(
							String.format(
									mContext.getResources()
											.getString(
													R.string.tip_srp_record_audio_fail),
									mContext.getResources()
											.getString(
													R.string.game_video_list_moment_video_title)),
							3500);
		}

		@Override
		public void onAuthSuccess() {
			// 鉴权成功
			ReportManager.getInstance().reportData(
					"video_recording",
					"auth_recording");
		}

		@Override
		public void onLowStorageSpace(int percent) {

			LogUtil.i(TAG, "onLowStorageSpace:" + percent);
			// 外部存储已经不够
			SrpUIController.getInstance().showLowStorageSpaceWarning(mContext);
		}
	};

	/**
	 * Only logs. The elapsed time since cutting began is converted to seconds, so 2500 ms becomes
	 * 2.5, and it is logged with the clip's play time.
	 */
	private void reportVideoGenerat(String video) {
		// 记录视频生成耗时
		long generateVideoDuration = System.currentTimeMillis() - startRecordTime;
		float createCutVideoDuration =  ((float)generateVideoDuration) / 1000f;
		long cutVideoDuration = VideoManager.getInstance().getVideoPlayTime(video);
		LogUtil.i(TAG, "onCutSuccess:" + video + ",cutVideoDuration:" + cutVideoDuration + ",createCutVideoDuration：" + createCutVideoDuration);
	}

	/**
	 * Ignored unless the current BaseRecordTask mode is Moment. The real stop is posted to the
	 * main thread.
	 */
	@Override
	public void stopRecord(final int type) {
		RecordMode curRecordMode = BaseRecordTask.getInstance()
				.getCurRecordMode();
		if (curRecordMode == null)
			return;
		if (curRecordMode != RecordMode.Moment)
			return;

		QMiCommon.runOnMain(new Runnable() {

			@Override
			public void run() {
				stopRecordInner(type);
			}
		});
	}

	/**
	 * Acts only for stop type 0. It passes the engine the source video's play time in milliseconds
	 * when the file exists, and 0 when there is no path or no file. It is called both from
	 * onRecordSuccess and when a stop finds nothing recording.
	 */
	private void notifyUnityStopMoment() {
		if (mCurStopType != 0) {
			return;
		}

		// 停止手动精彩时刻录制
		// 录制停止后需要通过Unity界面UI回馈操作
		if (sourceVideoFilePath != null) {
			File sourceVideo = new File(sourceVideoFilePath);
			if (sourceVideo.exists()) {
				long curSourceVideoDuration = VideoManager.getInstance()
						.getVideoPlayTimeMilliScend(sourceVideoFilePath);
				long endMomentRecordingTime = curSourceVideoDuration;
				GameEngineMessageEventManager.getInstance().stopMomentRecording(
						endMomentRecordingTime);
			} else {
				GameEngineMessageEventManager.getInstance().stopMomentRecording(
						0L);
			}
		} else {
			GameEngineMessageEventManager.getInstance().stopMomentRecording(
					0L);
		}
	}

	/**
	 * Set when generateMomentVideo arrives before the recording has finished. onRecordSuccess then
	 * starts the cut.
	 */
	private volatile boolean generateMomentVideoIsCalled = false;
	/**
	 * Makes generateMomentVideo one-shot per successful start.
	 */
	private volatile boolean generateMomentVideoIsForbid = false;
	
	/**
	 * The forbid flag is raised before the mode checks, so even a call rejected for the wrong mode
	 * uses up this recording's one chance. The titles are held in the Tmp fields until
	 * setTimeStamp confirms the source exists.
	 */
	public void generateMomentVideo(final String momentGameTitle,
			final String momentExtraInfo) {
		
		if (generateMomentVideoIsForbid) {
			LogUtil.e(TAG, "generateMomentVideo is forbid");
			return;
		}
		
		//防止重复调用
		generateMomentVideoIsForbid = true;

		if (!isNeedCut) {
			return;
		}

		RecordMode curRecordMode = BaseRecordTask.getInstance()
				.getCurRecordMode();
		if (curRecordMode == null) {
			LogUtil.e(TAG, "curRecordMode is null!");
			return;
		}
		if (!curRecordMode.equals(RecordMode.Moment)) {
			LogUtil.e(TAG, "curRecordMode is : " + curRecordMode.name());
			return;
		}

		this.gameTitleTmp = momentGameTitle;
		this.extraInfoTmp = momentExtraInfo;

		synchronized (this) {
			if (isRecordSuccess) {// 已经结束录制
				LogUtil.i(TAG, "generateMomentVideo isRecordSuccess");
				generateMomentVideoAfter();
			} else {// 正在录制或未录制
				this.generateMomentVideoIsCalled = true;
				LogUtil.i(TAG, "generateMomentVideo generateMomentVideoIsCalled");
			}
		}

	}

	/**
	 * With invalid time stamps, the source is deleted if known and failure is broadcast as event
	 * 1,6, the same event onCutFail sends. A source already removed by a forced stop gives the
	 * same broadcast. Otherwise the stored cut ranges go to setTimeStamp.
	 */
	private void generateMomentVideoAfter() {

		if (!isNeedCut) {
			return;
		}

		this.startRecordTime = System.currentTimeMillis();

		if (!VideoRecordTimeStamp.isTimeStampValid()) {
			if (sourceVideoFilePath != null) {
				LogUtil.i(TAG, "generateMomentVideoAfter deleteVideo");
				VideoUtil.deleteVideoInner(sourceVideoFilePath);
			} else { 
				LogUtil.e(TAG, "generateMomentVideoAfter VideoRecordTimeStamp is unvalid!");
			}
			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 6,
					sourceVideoFilePath);
		} else {// 时间戳合法
			
			if (isSourceVideoDeleted) {// 源视频已被删除
				LogUtil.i(TAG, "generateMomentVideoAfter source video deleted.");
				BaseRecordTask.getInstance().broadcastConnectEvent(
						1, 6,
						sourceVideoFilePath);
				return;
			}
			
			LogUtil.i(TAG, "setTimeStamping======");
			setTimeStamp(VideoRecordTimeStamp.cutVideosStartTimeStampArray,
					VideoRecordTimeStamp.cutVideosEndTimeStampArray);
		}
	}

	/**
	 * Does nothing when there is no record task. When the source file is missing, it broadcasts,
	 * reports a generate failure and leaves the titles unchanged. It passes priorities and
	 * compound ranges only when cut-and-compound is supported, and plain cut ranges otherwise.
	 */
	private void setTimeStamp(long[] cutVideoStartTimestamp,
							  long[] cutVideoEndTimestamp) {

		RecordTask task = BaseRecordTask.getInstance().getRecordTask();
		if (task != null) {

			if (!FileUtil.isExistFile(sourceVideoFilePath)) {
				LogUtil.e(TAG, "sourceVideoFile is not existfile!");
				BaseRecordTask.getInstance().broadcastConnectEvent(
						1, 2, null);
				ReportManager.getInstance().reportData(
						"video_generate",
						"fail_generate",
						301,
						1);
				return;
			}

			gameTitle = gameTitleTmp;
			extraInfo = extraInfoTmp;

			if (VideoRecordTimeStamp.supportVideoCutAndCompound()) {
				task.setTimeStamp(
						VideoRecordTimeStamp.getCutVideoPrority(),
						cutVideoStartTimestamp, cutVideoEndTimestamp,
						VideoRecordTimeStamp.compoundVideosStartTimeStampArray,
						VideoRecordTimeStamp.compoundVideosEndTimeStampArray);
			} else {
				task.setTimeStamp(cutVideoStartTimestamp,
						cutVideoEndTimestamp);
			}

		}

	}

	/**
	 * True only while BaseRecordTask is recording in Moment mode.
	 */
	@Override
	public boolean isRecording() {
		RecordMode curRecordMode = BaseRecordTask.getInstance()
				.getCurRecordMode();
		if (curRecordMode == null) {
			return false;
		}

		if (curRecordMode != RecordMode.Moment) {
			return false;
		}

		return BaseRecordTask.getInstance().isRecording();
	}

	/**
	 * Stop types 1, 2, 3 and 5 force deletion of the source video, other types do not. The
	 * exception is a recorder that is no longer started after an earlier stop of type 0. For
	 * example, stop(0) followed by stop(2) then leaves the source for cutting, and mCurStopType
	 * becomes 2.
	 */
	private void setStopType(int type) {
		if (type != 1
				&& type != 2
				&& type != 3
				&& type != 5) {
			isDeleteSourceVideoForcus = false;
		} else if ((!BaseRecordTask.getInstance().isRecordStart())
				&& this.mCurStopType == 0) {// 已经录像正常停止下在停止
			LogUtil.e(TAG, "stopRecord By type：" + type
					+ " after normal Stop!");
			isDeleteSourceVideoForcus = false;
		} else {
			isDeleteSourceVideoForcus = true;
		}

		this.mCurStopType = type;
	}

	/**
	 * Runs on the main thread. If recording is active, it stops Moment recording and lets
	 * onRecordSuccess finish the work, and type 1 is also reported as failure 101. If nothing is
	 * recording, the engine is notified directly.
	 */
	private void stopRecordInner(int type) {
		LogUtil.i(TAG, "stopRecordInner》》》:" + type);
		setStopType(type);

		if (BaseRecordTask.getInstance().isRecording()) {
			BaseRecordTask.getInstance().stopRecord(RecordMode.Moment);

			if (type == 1) {
				LogUtil.i(TAG, "stopRecrod by background====");
				ReportManager.getInstance().reportData(
						"video_recording",
						"fail_recording",
						101);
			}
			LogUtil.i(TAG, "stopRecrod is called");
		} else {
			// 通知Unity结束精彩时刻录制
			notifyUnityStopMoment();
			LogUtil.e(TAG, "stop record  task is empty：" + type);
		}
	}
	
	/**
	 * Returns the current source video's play time in milliseconds and logs it.
	 */
	public long getCurSourceVideoDuration() {
		long curSourceVideoDuration = VideoManager.getInstance()
				.getVideoPlayTimeMilliScend(sourceVideoFilePath);
		LogUtil.i(TAG, "curSourceVideoDuration:" + curSourceVideoDuration);
		return curSourceVideoDuration;
	}

}

/*
 * Drives a "moment" recording session on top of the shared BaseRecordTask singleton. startRecord
 * or startRecordNotCut gives it an init hook and an output path, then starts it with
 * recordAgentListener, whose callbacks report data, delete files and broadcast connect events. The
 * game engine asks for clips through generateMomentVideo, and the record-success callback may
 * arrive before or after that request. The two meet under a lock on this object through
 * isRecordSuccess and generateMomentVideoIsCalled, and whichever runs second calls
 * generateMomentVideoAfter, which either discards the source file or hands the RecordTimeStamp
 * arrays to the RecordTask for cutting. stopRecord moves to the main thread, and the stop type it
 * records decides whether onRecordSuccess keeps or deletes the source video.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.StringUtils;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;
import com.tencent.qqgamemi.srp.media.record.task.RecordTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MomentRecordTask implements RecorderInterface {

	private String TAG = "MomentRecordTask";
	private Context mContext;
	/**
	 * Set by the first onRecordSuccess of a session, so later success callbacks in the same
	 * session are ignored; initRecord clears it.
	 */
	private volatile boolean isRecordSuccess = false;
	private String gameTitle; // 游戏名称
	private String extraInfo;

	/**
	 * Staged by generateMomentVideo and copied into gameTitle and extraInfo only in setTimeStamp,
	 * once the source file is confirmed to exist, so the cut callbacks label files with the
	 * request that actually started cutting.
	 */
	private String gameTitleTmp; // 游戏名称
	private String extraInfoTmp;

	/**
	 * Path reported by onRecordSuccess and null until then; the cut callbacks and
	 * generateMomentVideoAfter delete this file.
	 */
	private volatile String sourceVideoFilePath = null;

	// 用户统计生成视频时长的开始时间,是切割的时长
	private volatile long startRecordTime = 0;
	/**
	 * When true, onRecordSuccess deletes the new source video instead of letting it be cut; set by
	 * setStopType.
	 */
	private volatile boolean isDeleteSourceVideoForcus = false;
	/**
	 * Set after that forced deletion, so a later generateMomentVideoAfter sends the onCutFail
	 * broadcast instead of cutting a file that is gone.
	 */
	private volatile boolean isSourceVideoDeleted = false;

	/**
	 * Last stop type passed to stopRecordInner, with -1 meaning no stop yet; notifyUnityStopMoment
	 * acts only when it is 0.
	 */
	private volatile int mCurStopType = -1;
	/**
	 * False for startRecordNotCut sessions, which write straight to a cut-video path;
	 * generateMomentVideo and generateMomentVideoAfter then return without doing anything.
	 */
	private boolean isNeedCut = true;

	public MomentRecordTask(Context context) {
		mContext = context;
	}

	/**
	 * Given to BaseRecordTask as the initRecorder hook: it resets the per-session flags and
	 * returns false, after showing a warning, when external storage is unavailable or has under 50
	 * MB free (49 MB gives false, 50 MB gives true). generateMomentVideoIsForbid is not reset
	 * here; onStartRecordSuccess clears it.
	 */
	private boolean initRecord() {
		boolean bResult = true;

		// 重置各个状态
		this.isRecordSuccess = false;
		this.generateMomentVideoIsCalled = false;
		this.isDeleteSourceVideoForcus = false;
		this.isSourceVideoDeleted = false;
		this.sourceVideoFilePath = null;
		this.mCurStopType = -1;

		VideoUtil.clearAllTmpVideos();

		/**************************************************************
		 * Check whether there's enough space.
		 */
		// check whether there is enough external space or not.
		if (!Utility.Space.isExternalAvailable()
				|| Utility.Space.getExternalAvailableSpaceInMB() < 50) {
			bResult = false;
			SrpUIController.getInstance().showSpaceNotEnoughWarningOnInit();
		}

		return bResult;
	}

	@Override
	public void startRecord() {

		// In repeat-set-record-mode, refuses to start while the previous RecordTask has finished
		// recording but not finished cutting, so a new session does not begin before that cut
		// completes; the failure goes through the listener with -10018.
		if (QMiCommon.isRepeatSetRecordMode()) {
			RecordTask recordTask = BaseRecordTask.getInstance()
					.getRecordTask();
			if ((recordTask != null) && (recordTask.isRecordFinish())) {

				if (recordTask.isCutFinish() == false) {
					LogUtil.e(TAG, "startRecord fail because hasNotCutFinish");
					recordAgentListener.onStartRecordFail(-10018, -10018);
					return;
				}
			}
		}

		// Unlike startRecordNotCut, this records to a source path so the file can be cut into
		// moment clips afterwards.
		isNeedCut = true;
		isSourceVideoDeleted = false;
		BaseRecordTask.getInstance().init(mContext,
				new BaseRecordTask.BaseRecorderInterface() {

					@Override
					public boolean initRecorder() {
						return initRecord();
					}

					@Override
					public String getVideoFilePath() {
						return PathUtil.createSourceVideoFilePath();
					}
				});

		BaseRecordTask.getInstance().startRecord(recordAgentListener,
				QMiCommon.RecordMode.Moment);

	}

	/**
	 * createCutVideoDuration is the time in seconds since generateMomentVideoAfter set
	 * startRecordTime (2500 ms elapsed gives 2.5f); it is reported together with the cut file's
	 * play time and media info.
	 */
	private void reportVideoGenerat(String cutFileName) {
		float createCutVideoDuration = (System.currentTimeMillis() - startRecordTime) / 1000.0f;
		long cutVideoDuration = VideoManager.getInstance().getVideoPlayTime(
				cutFileName);

		LogUtil.i(TAG, "onCutSuccess:" + cutFileName + ",cutVideoDuration:"
				+ cutVideoDuration + ",createCutVideoDuration：" + createCutVideoDuration);
		String mediaInfo = RecordUtil.getMediaInfo(cutFileName);

		ReportManager.getInstance().reportData(
				"video_generate",
				"success_generate",
				createCutVideoDuration, cutVideoDuration, mediaInfo);
	}

	/**
	 * The one listener passed to BaseRecordTask by both start methods; its callbacks read and
	 * write this task's session fields.
	 */
	RecordTask.RecordAgentListener recordAgentListener = new RecordTask.RecordAgentListener() {

		@Override
		public void onStartRecordSuccess(int bitRate) {

			BaseRecordTask.getInstance().broadcastConnectEvent(1, 3, bitRate);

			ReportManager.getInstance().reportData("video_recording",
					"start_recording", String.valueOf(bitRate));
			// Lets generateMomentVideo run again for the new session, since each accepted call
			// sets this flag to block any further call.
			generateMomentVideoIsForbid = false;
		}

		@Override
		public void onStartRecordFail(int errorCode, int reportID) {
			BaseRecordTask.getInstance().broadcastConnectEvent(1, 4, errorCode);

			ReportManager.getInstance().reportData("video_recording",
					"fail_recording", 104, reportID);
		}

		@Override
		public void onRecordStateUpdate(int state, int stateValue) {
			LogUtil.i(TAG, "onRecordStateUpdate [state:" + state
					+ "| stateValue:" + stateValue + "]");
		}

		@Override
		public void onLowStorageSpace(int capacity) {
			LogUtil.i(TAG, "onLowStorageSpace:" + capacity);
			SrpUIController.getInstance().showLowStorageSpaceWarning(mContext);
		}

		@Override
		public void onStorageSpaceNotEnough(int capacity) {
			LogUtil.i(TAG, "onStorageSpaceNotEnough : " + capacity);

			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					103);
			// Only a report of exactly 50 stops recording, using stop type 2, which setStopType
			// treats as a forced stop that deletes the source video; any other capacity is only
			// reported.
			if (capacity == 50) {
				// 提示空间不足
				SrpUIController.getInstance().showUISRPToast(
						QMiCommon.getMomentTitle()
								+ mContext.getString(R.string.toast_space_lack));
				stopRecord(2);
			}
		}

		@Override
		public void onAuthSuccess() { // 授权成功
			ReportManager.getInstance().reportData(
					"video_recording",
					"auth_recording");
		}

		@Override
		public void onRecordSuccess(String fileName, int curVideoQuality,
				int curRateBit) {

			// This check keeps duplicate success callbacks within one session from doing anything.
			if (isRecordSuccess == false) {
				isRecordSuccess = true;
				sourceVideoFilePath = fileName;
				LogUtil.i(TAG, "onRecordSuccess:" + sourceVideoFilePath);

				// 通知游戏录制已结束
				notifyUnityStopMoment();

				// After a forced stop the file is dropped at once; isSourceVideoDeleted then makes
				// a later generateMomentVideoAfter broadcast failure instead of cutting.
				if (isDeleteSourceVideoForcus == true) {
					// 删除刚才生成的视频
					boolean delete = VideoUtil
							.deleteVideoInner(sourceVideoFilePath);
					LogUtil.i(TAG, "delete:" + sourceVideoFilePath + "<<<"
							+ delete + ",curStopType:" + mCurStopType);

					isSourceVideoDeleted = true;
				} else {
					// Same lock as generateMomentVideo: if that request came first, it only set
					// generateMomentVideoIsCalled, so the cut starts here; if it comes later, it
					// sees isRecordSuccess and starts the cut itself.
					synchronized (MomentRecordTask.this) {
						if (generateMomentVideoIsCalled) {
							LogUtil.i(TAG, "onRecordSuccess:generateMomentVideoAfter");
							generateMomentVideoAfter();
						}
					}

					File videofile = new File(sourceVideoFilePath);
					if (videofile.exists()) {
						// Milliseconds divided by 1000 in long arithmetic gives whole seconds, so
						// 12345 ms is reported as 12.
						long duration = VideoManager.getInstance()
								.getVideoPlayTimeMilliScend(sourceVideoFilePath)/1000;
						LogUtil.i(TAG, "duration :"+duration);
						String mediaInfo = RecordUtil.getMediaInfo(videofile.getPath());
						ReportManager.getInstance().reportData(
								"video_recording",
								"recording_success",
								curRateBit, VideoQuality.getQualityByType(curVideoQuality), duration, mediaInfo);
					}

				}
			}

		}

		@Override
		public void onCutSuccess(final String cutFileName) {

			// Single-file result: the source is deleted right away, while marking, caching,
			// thumbnail creation, media scan and the broadcast run on the main thread.
			reportVideoGenerat(cutFileName);

			if (sourceVideoFilePath != null) {
				VideoUtil.deleteVideoInner(sourceVideoFilePath);
			}

			QMiCommon.runOnMain(new Runnable() {

				@Override
				public void run() {

					DataModel dataModel = DataModel.getInstance(QMiCommon
							.getPluginContext());
					dataModel.markVideo(cutFileName);

					VideoMapListCache.saveOrUpdateVideoDescribe(cutFileName,
							gameTitle, extraInfo, true);
					VideoThumbUtil.createVideoThumbnailPathForShare(
							cutFileName, null);
					VideoUtil.scanFile(mContext, cutFileName);
					BaseRecordTask.getInstance().broadcastConnectEvent(
							1, 5, cutFileName,
							gameTitle);
				}
			});

		}

		@Override
		public void onCutSuccess(final String[] fileNames) {

			QMiCommon.runOnMain(new Runnable() {

				@Override
				public void run() {

					if (sourceVideoFilePath != null) {
						VideoUtil.deleteVideoInner(sourceVideoFilePath);
					}

					// Copied into an ArrayList because a list from Arrays.asList does not support
					// the removeAll used below.
					List<String> fileNameList = new ArrayList<String>(
							Arrays.asList(fileNames));
					List<String> inValidFileNameList = new ArrayList<String>();

					// Titles are taken by index from the sorted small-video info, and files past
					// the end of that list fall back to gameTitle; with 3 files and 2 infos, the
					// third file gets gameTitle.
					List<QMiCommon.SmallVideoInfo> validSmallVideoInfoList = QMiCommon.RecordTimeStamp
							.getSmallVideoInfoSortArray();
					List<QMiCommon.SmallVideoInfo> inValidSmallVideoInfoList = new ArrayList<QMiCommon.SmallVideoInfo>();

					int smallVideoLen = validSmallVideoInfoList.size();
					String cutFileName = null;
					int len = fileNameList.size();
					String title = null;
					QMiCommon.SmallVideoInfo smallVideoInfo = null;
					File checkFile = null;

					for (int i = 0; i < len; i++) {
						cutFileName = fileNameList.get(i);
						smallVideoInfo = null;

						if (i < smallVideoLen) {
							smallVideoInfo = validSmallVideoInfoList.get(i);
							title = smallVideoInfo.title;
						} else {
							title = gameTitle;
						}

						checkFile = new File(cutFileName);
						// Missing cut files and their matching info are collected and removed
						// after the loop, so the broadcast file names and priorities stay aligned
						// by index.
						if (checkFile.exists()) {
							reportVideoGenerat(cutFileName);

							DataModel dataModel = DataModel
									.getInstance(QMiCommon.getPluginContext());
							dataModel.markVideo(cutFileName);
							LogUtil.i(TAG, "videoTitle:" + title);
							VideoMapListCache.saveOrUpdateVideoDescribe(
									cutFileName, title, extraInfo, true);
							VideoThumbUtil.createVideoThumbnailPathForShare(
									cutFileName, null);
							VideoUtil.scanFile(mContext, cutFileName);
						} else {
							inValidFileNameList.add(cutFileName);

							if (smallVideoInfo != null) {
								inValidSmallVideoInfoList.add(smallVideoInfo);
							}

							LogUtil.i(TAG, "unValidVideoFile index:" + i);
						}

					}

					fileNameList.removeAll(inValidFileNameList);
					validSmallVideoInfoList.removeAll(inValidSmallVideoInfoList);

					String[] validFileNames = fileNameList
							.toArray(new String[0]);
					// Priorities are built from the remaining infos, in the same order as
					// validFileNames.
					int[] validSmallVideoPriority = QMiCommon.RecordTimeStamp
							.transToArrayPriority(validSmallVideoInfoList);

					Utility.printStringArray(validFileNames, "validFileNames");
					Utility.printIntArray(validSmallVideoPriority, "validSmallVideoPriority");

					BaseRecordTask.getInstance().broadcastConnectEvent(
							1, 7,
							validFileNames, gameTitle, validSmallVideoPriority);
				}
			});
		}

		@Override
		public void onCutFail(String fileName, int erroCode) {

			ReportManager.getInstance().reportData(
					"video_generate",
					"fail_generate",
					301, erroCode);

			// 录制成功,删除刚才源录制视频文件
			if (isRecordSuccess) {
				if (sourceVideoFilePath != null) {
					VideoUtil.deleteVideoInner(sourceVideoFilePath);
				}
			}
			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 6, fileName);

		}

		@Override
		public void onRecordFailed(int errorCode) {
			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					105);

			// For error code 17 the game engine is also told the moment recording stopped, with -1
			// as the duration.
			if (errorCode == 17) {
				GameEngineMessageEventManager.getInstance().stopMomentRecording(
						-1);
			}

			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 2, errorCode);

		}

		@Override
		public void onAudioFail() {
			ReportManager.getInstance().reportData(
					"video_recording",
					"fail_recording",
					104,
					3);

			SrpUIController.getInstance().showUISRPToast(
					String.format(mContext.getResources().getString(
							R.string.tip_srp_record_audio_fail),
							QMiCommon.getMomentTitle()), 3500);
		}

	};

	/**
	 * Records directly to a cut-video path with isNeedCut false, so generateMomentVideo never cuts
	 * this session; it skips the unfinished-cut check that startRecord performs.
	 */
	public void startRecordNotCut() {
		isNeedCut = false;
		isSourceVideoDeleted = false;

		// 此时不用排除重复setMode的情况了
		BaseRecordTask.getInstance().init(mContext,
				new BaseRecordTask.BaseRecorderInterface() {

					@Override
					public boolean initRecorder() {
						return initRecord();
					}

					@Override
					public String getVideoFilePath() {
						return PathUtil.createCutVideoFilePath();
					}
				});
		BaseRecordTask.getInstance().startRecord(recordAgentListener,
				QMiCommon.RecordMode.Moment);

	}

	@Override
	public void stopRecord(final int stopType) {

		final QMiCommon.RecordMode recordMode = BaseRecordTask.getInstance()
				.getCurRecordMode();
		if ((recordMode != null) && (recordMode == QMiCommon.RecordMode.Moment)) {
			QMiCommon.runOnMain(new Runnable() {
				@Override
				public void run() {
					stopRecordInner(stopType);
				}
			});
		}

	}

	/**
	 * Only after a type-0 stop, this tells the game engine recording ended, passing the source
	 * file's duration in milliseconds, or 0 when the path is null or the file does not exist.
	 */
	private void notifyUnityStopMoment() {
		if (mCurStopType == 0) {

			if (sourceVideoFilePath != null) {
				File videofile = new File(sourceVideoFilePath);
				if (videofile.exists()) {

					long durationMill = VideoManager.getInstance()
							.getVideoPlayTimeMilliScend(sourceVideoFilePath);
					GameEngineMessageEventManager.getInstance()
							.stopMomentRecording(durationMill);
				} else {
					GameEngineMessageEventManager.getInstance()
							.stopMomentRecording(0);
				}
			} else {
				GameEngineMessageEventManager.getInstance().stopMomentRecording(
						0);
			}

		}
	}

	// 防止生成废视频操作。
	// 场景：录制成功的回调比生成精彩视频的回调慢。在回调的时候已经将录制取消了
	private volatile boolean generateMomentVideoIsCalled = false;
	/**
	 * Blocks every generateMomentVideo call after the first in a session; only
	 * onStartRecordSuccess clears it.
	 */
	private volatile boolean generateMomentVideoIsForbid = false;

	/**
	 * called by unity to generate the moment video from the recorded source
	 * 
	 * @param gameTitle
	 * @param extraInfo
	 */
	public void generateMomentVideo(String gameTitle, String extraInfo) {
		// The flag is set before the cut and mode checks, so even a call that returns early uses
		// up the session's single request.
		if (generateMomentVideoIsForbid) {
			LogUtil.e(TAG, "generateMomentVideo is forbid");
			return;
		}
		generateMomentVideoIsForbid = true;

		if (isNeedCut == false) {
			return;
		}

		QMiCommon.RecordMode curRecordMode = BaseRecordTask.getInstance()
				.getCurRecordMode();
		if ((curRecordMode == null) || (!curRecordMode.equals(QMiCommon.RecordMode.Moment))) {
			return;
		}

		// These values reach gameTitle and extraInfo only in setTimeStamp, after the source file
		// has been found.
		this.gameTitleTmp = gameTitle;
		this.extraInfoTmp = extraInfo;

		// Paired with the locked check in onRecordSuccess, so the cut is started by whichever of
		// the two runs second.
		synchronized (this) {
			if (isRecordSuccess) {
				LogUtil.i(TAG, "generateMomentVideo isRecordSuccess");
				this.generateMomentVideoAfter();
			} else {
				this.generateMomentVideoIsCalled = true;
				LogUtil.i(TAG, "generateMomentVideo generateMomentVideoIsCalled");
			}
		}
	}

	private void generateMomentVideoAfter() {
		if (isNeedCut == false) {
			return;
		}

		// Start time that reportVideoGenerat subtracts to get createCutVideoDuration.
		startRecordTime = System.currentTimeMillis();
		// When RecordTimeStamp reports no cut, the source is deleted and the onCutFail broadcast
		// is sent; a source already deleted by a forced stop gets the same broadcast; otherwise
		// the timestamp arrays go to the RecordTask.
		if ((QMiCommon.RecordTimeStamp.isCut() == false)
				&& (sourceVideoFilePath != null)) {
			LogUtil.i(TAG, "generateMomentVideoAfter deleteVideo");
			VideoUtil.deleteVideoInner(sourceVideoFilePath);

			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 6, sourceVideoFilePath);
		} else if (isSourceVideoDeleted) {
			LogUtil.i(TAG, "generateMomentVideoAfter source video deleted.");
			BaseRecordTask.getInstance().broadcastConnectEvent(
					1, 6, sourceVideoFilePath);
		} else {
			LogUtil.i(TAG, "setTimeStamping======");
			setTimeStamp(QMiCommon.RecordTimeStamp.startTimeStampArray,
					QMiCommon.RecordTimeStamp.endTimeStampArray);
		}

	}

	/**
	 * Does nothing when there is no RecordTask. A missing source file leads to a broadcast and a
	 * fail_generate report instead of a cut; otherwise the staged title and info are committed and
	 * timestamps are set in the single or multi form, and the multi form also passes the source
	 * priorities.
	 */
	private void setTimeStamp(long[] startTimeArray, long[] endTimeArray) {
		RecordTask recordTask = BaseRecordTask.getInstance().getRecordTask();
		if (null != recordTask) {

			boolean isExistFile = FileUtil.isExistFile(sourceVideoFilePath);
			if (isExistFile == false) {
				LogUtil.e(TAG, "sourceVideoFile is not existfile!");
				BaseRecordTask.getInstance().broadcastConnectEvent(
						1, 2, null);

				ReportManager.getInstance()
						.reportData(
								"video_generate",
								"fail_generate",
								301, 1);
			} else {
				gameTitle = gameTitleTmp;
				extraInfo = extraInfoTmp;

				if (QMiCommon.RecordTimeStamp.isMultiCut()) {
					recordTask.setTimeStamp(
							QMiCommon.RecordTimeStamp
									.getMultiCutVideoSourcePrority(),
							startTimeArray, endTimeArray);
				} else {
					recordTask.setTimeStamp(startTimeArray, endTimeArray);
				}

			}

		}
	}

	@Override
	public RecordTask getRecordTask() {
		return BaseRecordTask.getInstance().getRecordTask();
	}

	@Override
	public boolean isRecording() {
		QMiCommon.RecordMode recordMode = BaseRecordTask.getInstance().getCurRecordMode();
		// Reports recording only while the current mode is Moment, so a session in another mode
		// reads as not recording here.
		if ((recordMode != null) && (recordMode == QMiCommon.RecordMode.Moment)) {
			return BaseRecordTask.getInstance().isRecording();
		} else {
			return false;
		}
	}

	/**
	 * Decides whether the source video is force-deleted: types 1, 2, 3 and 5 delete it, unless
	 * recording is no longer started and the previous stop was type 0, in which case the file from
	 * that normal stop is kept. Every other type never deletes.
	 */
	private void setStopType(int stopType) {
		switch (stopType) {
		case 1:
		case 2:
		case 3:
		case 5:
			if (BaseRecordTask.getInstance().isRecordStart() == false
					&& mCurStopType == 0) {
				LogUtil.e(TAG, "stopRecord By type：" + stopType
						+ " after normal Stop!");
				isDeleteSourceVideoForcus = false;
			} else {
				isDeleteSourceVideoForcus = true;
			}
			break;
		default:
			isDeleteSourceVideoForcus = false;
			break;
		}

		// Assigned after the switch, so the check above compares against the previous stop type.
		this.mCurStopType = stopType;
	}

	private void stopRecordInner(int stopType) {
		LogUtil.i(TAG, "stopRecordInner》》》:" + stopType);
		setStopType(stopType);
		// While recording, the stop goes through BaseRecordTask and onRecordSuccess later notifies
		// the game engine; otherwise the game engine is notified directly here.
		if (BaseRecordTask.getInstance().isRecording()) {
			String videoPath = BaseRecordTask.getInstance().getRecordTask()
					.getVideoFilePath();
			// When no single output path exists, the multi-path array is joined into one string
			// for the report below.
			if (videoPath == null) {
				String[] multiPath = BaseRecordTask.getInstance()
						.getRecordTask().getMultiVideoFilePath();
				videoPath = StringUtils.transStringArrayToStr(multiPath);
			}
			BaseRecordTask.getInstance().stopRecord(QMiCommon.RecordMode.Moment);

			// Stop type 1 is the background stop and is reported as fail_recording 101 together
			// with the video path.
			if (stopType == 1) {
				LogUtil.i(TAG, "stopRecrod by background====");
				ReportManager.getInstance().reportData(
						"video_recording",
						"fail_recording",
						101,
						videoPath);
			}

			LogUtil.i(TAG, "stopRecrod is called");
		} else {

			notifyUnityStopMoment();

			LogUtil.e(TAG, "stop record  task is empty：" + stopType);
		}
	}

	/**
	 * Milliseconds of the current source file as measured by VideoManager; sourceVideoFilePath
	 * stays null until onRecordSuccess.
	 */
	public long getCurSourceVideoDuration() {
		long curSourceVideoDuration = VideoManager.getInstance()
				.getVideoPlayTimeMilliScend(sourceVideoFilePath);
		LogUtil.i(TAG, "curSourceVideoDuration:" + curSourceVideoDuration);
		return curSourceVideoDuration;
	}

}

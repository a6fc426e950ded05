/*
 * Drives one screen recording through a RecordAgent and turns the agent's callbacks into a
 * TaskStatus and calls on a RecordAgentListener. startRecord moves the task to PREPARING; the
 * start listener then saves quality and bit rate and starts a storage clock, and status events
 * move the task to RECORDING, success, failure or a cut result. After a recording, setTimeStamp
 * asks the agent to cut the source file into one or several files, and keeps their paths so the
 * cut-complete event can report them. Both failure handlers share one order: stop the agent, tell
 * the listener, delete the source file, stop the clock, then set the final status.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.RecordAgent;
import com.tencent.qqgamemi.srp.agent.RecordCallback;
import com.tencent.qqgamemi.srp.agent.RecordStateListener;
import com.tencent.qqgamemi.srp.agent.system.SystemRecordAgent;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;

import java.io.File;

public class RecordTask {
	private static final String TAG = "RecordTask";

	private static final int CLOCK_INTERVAL = 1000;

	private RecordAgent mRecordAgent;

	private RecordAgentListener mRecordAgentListener;

	private SimpleClock mClock;

	/**
	 * Both flags are reset in startTimer, so each recording can warn once per kind. The 200 and
	 * 500 thresholds share the low-space flag, so only the first of those two is reported.
	 */
	private volatile boolean mHasNotifyLowStorageSpace;
	private volatile boolean mHasNotifyStorageNotEnough;

	/**
	 * Set by startRecord and kept after the recording ends, because cutting, failure cleanup and
	 * the success callback all read it.
	 */
	private String mSourceVideoFilePath;
	/**
	 * After a setTimeStamp call at most one of these two is non-null, and the cut-complete event
	 * checks the single path first.
	 */
	private String mCutVideoFilePath;
	private String[] mMultiCutVideoFilePaths;

	private enum TaskStatus {
		INIT, PREPARING, START_FAILED, RECORDING, RECORD_SUCCESS,
		RECORD_FAIL, CUT_SUCCESS, CUT_FAIL, FINISH
	}

	/**
	 * Written by startRecord, stopRecrod, the failure handlers and the agent callbacks, and read
	 * by isStarted, isRecording and the finish checks.
	 */
	private volatile TaskStatus mTaskStatus = TaskStatus.INIT;

	/**
	 * Both stay -1 until the agent's start listener reports them, and the start and success
	 * callbacks pass on whatever value is stored at that moment.
	 */
	private int curRateBit = -1;
	private int curVideoQuality = -1;

	public RecordTask(RecordAgent recordAgent) {
		mRecordAgent = recordAgent;
	}

	public boolean isStarted() {
		return mTaskStatus == TaskStatus.PREPARING || isRecording();
	}

	public boolean isRecording() {
		return mTaskStatus == TaskStatus.RECORDING;
	}

	/**
	 * START_FAILED counts as finished, so a task that never started also reads as done. FINISH,
	 * which is set by stopping during PREPARING, does not count.
	 */
	public boolean isRecordFinish() {
		return mTaskStatus == TaskStatus.START_FAILED
				|| mTaskStatus == TaskStatus.RECORD_SUCCESS
				|| mTaskStatus == TaskStatus.RECORD_FAIL || isCutFinish();
	}

	public boolean isCutFinish() {
		return mTaskStatus == TaskStatus.CUT_FAIL
				|| mTaskStatus == TaskStatus.CUT_SUCCESS;
	}

	public void startRecord(String sourceVideoFilePath) {
		// Only PREPARING and RECORDING reject a new start. Any other status, including a finished
		// one, lets the same task record again and replaces the source path.
		if (mTaskStatus == TaskStatus.PREPARING) {
			LogUtil.i(TAG, "mTaskStatus is already PREPARING");
			onStartRecordPreFailHandler(EventConst.StatusCode.STATUS_VALUE_REPEAT_START_FAIL);
			return;
		}else if(mTaskStatus == TaskStatus.RECORDING){
			onStartRecordPreFailHandler(EventConst.StatusCode.STATUS_VALUE_REPEAT_RECORD_FAIL);
			return;
		}
		
		// The status is set before calling the agent, so a second startRecord that arrives before
		// the agent answers is rejected as a repeat.
		mTaskStatus = TaskStatus.PREPARING;
		mSourceVideoFilePath = sourceVideoFilePath;

		mRecordAgent.startRecord(sourceVideoFilePath,
				new RecordAgent.StartRecordListener() {
					@Override
					public void onStartFinish(int videoQuality,
							int baseRateBit, int result) {

						// Results 0 and 1001 both keep the quality and bit rate and start the
						// storage clock, and 1001 also calls onAuthSuccess. The status stays
						// PREPARING until the status callback's event 16. Any other result ends
						// the start as START_FAILED.
						if (result != 0) {
							if (result == 1001) {
								// 鉴权成功
								RecordTask.this.curRateBit = baseRateBit;
								RecordTask.this.curVideoQuality = videoQuality;
								startTimer();
								if (mRecordAgentListener != null) {
									mRecordAgentListener.onAuthSuccess();
								}
							} else {
								mTaskStatus = TaskStatus.START_FAILED;
								onStartRecordPreFailHandler(result);
							}
						} else {
							RecordTask.this.curRateBit = baseRateBit;
							RecordTask.this.curVideoQuality = videoQuality;
							startTimer();
						}
					}
				}, new RecordCallback() {

					@Override
					public void onStatus(int event, int result) {
						LogUtil.d(TAG, "onStatus is " + event + ":" + result);
						// Events 2 and 9 are only logged. Unlisted events take the record-fail
						// path, as 17 and 100 do.
						switch (event) {
						case 2:
						case 9:
							break;
						case 1:
							LogUtil.i(TAG, "record success:===========");
							if (mRecordAgentListener != null) {
								mRecordAgentListener
										.onRecordSuccess(mSourceVideoFilePath,
												curVideoQuality, curRateBit);
							}
							mTaskStatus = TaskStatus.RECORD_SUCCESS;
							break;
						// Moves to RECORDING and clears the old cut paths, so an earlier cut's
						// result is not reported for this recording. The clearing runs only when a
						// listener is set.
						case 16:
							mTaskStatus = TaskStatus.RECORDING;
							if (mRecordAgentListener != null) {
								mRecordAgentListener
										.onStartRecordSuccess(curRateBit);
								mMultiCutVideoFilePaths = null;
								mCutVideoFilePath = null;
							}
							break;
						case 100: {
							onRecordFailHandler(event, result,
									mRecordAgentListener);
						}
							break;
						case 3:
							if (mRecordAgentListener != null) {
								mRecordAgentListener.onAudioFail();
							}
							break;
						// Reports whichever cut path setTimeStamp last prepared. The status
						// becomes CUT_SUCCESS even when there is no listener or no path.
						case 14:
							if (mRecordAgentListener != null) {
								if (mCutVideoFilePath != null) {
									mRecordAgentListener
											.onCutSuccess(mCutVideoFilePath);
								} else if (mMultiCutVideoFilePaths != null) {
									LogUtil.i(TAG,
											"STATUS_VALUE_CUT_COMPLETE  is success!");
									mRecordAgentListener
											.onCutSuccess(mMultiCutVideoFilePaths);
								} else {
									LogUtil.i(TAG,
											"onCutVideoCMD mCutVideoFilePath is null");
								}
							}
							mTaskStatus = TaskStatus.CUT_SUCCESS;
							break;
						case 15:
							if (mRecordAgentListener != null) {
								mRecordAgentListener.onCutFail(
										mSourceVideoFilePath, result);
							}
							mTaskStatus = TaskStatus.CUT_FAIL;
							break;
						case 17:
							onRecordFailHandler(event, result,
									mRecordAgentListener);
							break;
						// These events go to the start-failure path, which ends in START_FAILED
						// rather than RECORD_FAIL.
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
							onStartRecordingFailHandler(event);
							break;
						default:
							onRecordFailHandler(event, result,
									mRecordAgentListener);
							break;
						}
					}
				});

	}

	/**
	 * stopRecrod is called first, while the status still counts as started, so the agent stop job
	 * gets queued; setting START_FAILED first would skip it. The toast is shown only when a
	 * listener is set, and the event code is passed as both error arguments.
	 */
	private void onStartRecordingFailHandler(int error) {
		LogUtil.e(TAG, "onStartRecordFail:" + error);
		stopRecrod();
		if (mRecordAgentListener != null) {
			mRecordAgentListener.onStartRecordFail(error,error);
			SrpUIController.getInstance().showUISRPToast(
					R.string.toast_start_record_fail);
		}
		deleteSourceVideoFile(mSourceVideoFilePath);
		stopTimer();
		mTaskStatus = TaskStatus.START_FAILED;
	}

	/**
	 * Used when a start is refused or never reaches recording. It only shows a toast and notifies
	 * the listener and leaves the status and files as they are. The permission toast is chosen
	 * only for STATUS_VALUE_AUTHOR_FAIL.
	 */
	private void onStartRecordPreFailHandler(int error) {
		LogUtil.e(TAG, "onStartRecordPreFailHandler:" + error);
		if(EventConst.StatusCode.STATUS_VALUE_AUTHOR_FAIL == error){
			SrpUIController.getInstance().showUISRPToast(
					R.string.toast_no_permission_startrecord_fail);
		}else{
			SrpUIController.getInstance().showUISRPToast(
				R.string.toast_start_record_fail);
		}
		
		if (mRecordAgentListener != null) {
			mRecordAgentListener.onStartRecordFail(error,error);
		}
	}

	/**
	 * The ".tmp" sibling is removed too, for example "/a/v.mp4" and "/a/v.tmp". Only the ending
	 * ".mp4" is changed. A null path does nothing.
	 */
	private void deleteSourceVideoFile(final String filePath) {
		if (filePath != null) {
			FileUtil.delete(new File(filePath));
			String tempFilePath = filePath.endsWith(".mp4")
					? filePath.substring(0, filePath.length() - 4) + ".tmp"
					: filePath;
			FileUtil.delete(new File(tempFilePath));
		}
	}

	/**
	 * Follows the same order as the start-failure path but ends in RECORD_FAIL. The listener gets
	 * only the event, not the result.
	 */
	private void onRecordFailHandler(int event, int result,
			RecordAgentListener recordAgentListener) {
		stopRecrod();
		if (recordAgentListener != null) {
			recordAgentListener.onRecordFailed(event);
		}
		deleteSourceVideoFile(mSourceVideoFilePath);
		stopTimer();
		mTaskStatus = TaskStatus.RECORD_FAIL;
	}

	/**
	 * Does nothing to the agent unless the task is PREPARING or RECORDING. The stop runs as a
	 * ThreadPool job, so the agent may still be running when this returns. A stop during PREPARING
	 * ends as FINISH at once, while RECORDING stays until the agent reports an event.
	 */
	public void stopRecrod() {
		LogUtil.i(TAG, "stop record, taskStatus:" + mTaskStatus);
		if (isStarted()) {
				ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {
					@Override
					public Void run(ThreadPool.JobContext jobContext) {
						stopTimer();
						LogUtil.d(TAG, "stop timer OK.");
						mRecordAgent.stopRecrod();
						return null;
					}
				});
		}

		if (mTaskStatus == TaskStatus.PREPARING) {
			mTaskStatus = TaskStatus.FINISH;
		}
	}

	/**
	 * Only a SystemRecordAgent supports pausing and resuming; with any other agent these calls do
	 * nothing.
	 */
	public void pauseRecord() {
		if(mRecordAgent instanceof SystemRecordAgent){
			((SystemRecordAgent)mRecordAgent).pauseRecord();
		}
	}

	public void resumeRecord() {
		if(mRecordAgent instanceof SystemRecordAgent){
			((SystemRecordAgent)mRecordAgent).resumeRecord();
		}
	}

	private void stopTimer() {
		if (mClock != null) {
			SimpleClock.cancel(mClock);
		}
	}

	/**
	 * Single-output cut: clears the multi paths and prepares a new target. It reports onCutFail
	 * with reason 12 when the agent, source path or target path is missing. Otherwise the result
	 * arrives later through event 14 or 15.
	 */
	public void setTimeStamp(long[] startTimes, long[] endTimes) {
		// 需要截取单视频
		mMultiCutVideoFilePaths = null;
		mCutVideoFilePath = PathUtil.createCutVideoFilePath();
		boolean result = false;
		if (mRecordAgent != null && mSourceVideoFilePath != null
				&& mCutVideoFilePath != null) {
			mRecordAgent.setTimeStamp(mSourceVideoFilePath, mCutVideoFilePath,
					startTimes, endTimes);
			result = true;
		}
		if (!result && mRecordAgentListener != null) {
			mRecordAgentListener.onCutFail("unknow", 12);
		}
	}

	/**
	 * Multi-output cut with the same flow, but the target paths come from PathUtil, and a null or
	 * empty array also reports onCutFail. The types array goes to the agent as given.
	 */
	public void setTimeStamp(int[] types, long[] startTimes, long[] endTimes) {
		// 需要截取多视频
		mCutVideoFilePath = null;
		mMultiCutVideoFilePaths = PathUtil.createMultiCutVideoFilePaths();
		boolean result = false;
		if (mMultiCutVideoFilePaths != null) {
			int arrayLength = mMultiCutVideoFilePaths.length;
			if (mRecordAgent != null && mSourceVideoFilePath != null
					&& arrayLength > 0) {
				mRecordAgent.setTimeStamp(mSourceVideoFilePath,
						mMultiCutVideoFilePaths, startTimes, endTimes, types);
				result = true;
			}
		}
		if (!result && mRecordAgentListener != null) {
			mRecordAgentListener.onCutFail("unknow", 12);
		}
	}

	public String getVideoFilePath() {
		return mCutVideoFilePath;
	}

	public String[] getMultiVideoFilePath() {
		return mMultiCutVideoFilePaths;
	}

	/**
	 * Resets both warning flags before setting a new clock, so a new recording can warn again.
	 * Each clock callback runs checkStorageSpace.
	 */
	private void startTimer() {
		mHasNotifyLowStorageSpace = false;
		mHasNotifyStorageNotEnough = false;
		mClock = SimpleClock.set(CLOCK_INTERVAL, 0, new OnClockListener() {
			@Override
			public boolean onClockArrived(Clock clock) {
				checkStorageSpace();
				return true;
			}
		});
	}

	/**
	 * Worked example: 120 MB free calls onLowStorageSpace(200) once, and a later 40 MB still calls
	 * onStorageSpaceNotEnough(50) once because that flag is separate. Starting at 300 MB reports
	 * 500 and then blocks a later 200 warning. At 500 MB or more nothing is sent.
	 */
	private void checkStorageSpace() {
		double space = Utility.Space.getExternalAvailableSpaceInMB();
		if (mRecordAgentListener != null) {
			if (space < 50.0) {
				if (!mHasNotifyStorageNotEnough) {
					mRecordAgentListener
							.onStorageSpaceNotEnough(50);
					mHasNotifyStorageNotEnough = true;
				}
			} else if (space < 200.0) {
				if (!mHasNotifyLowStorageSpace) {
					mRecordAgentListener
							.onLowStorageSpace(200);
					mHasNotifyLowStorageSpace = true;
				}
			} else if (space < 500.0) {
				if (!mHasNotifyLowStorageSpace) {
					mRecordAgentListener
							.onLowStorageSpace(500);
					mHasNotifyLowStorageSpace = true;
				}
			}
		}
	}

	/**
	 * Extends RecordStateListener with the start, cut, success and storage callbacks that
	 * RecordTask calls from its handlers and its clock.
	 */
	public interface RecordAgentListener extends RecordStateListener {
		void onStartRecordSuccess(final int vbr);

		void onStartRecordFail(final int error,final int source_error);

		void onAudioFail();

		void onAuthSuccess();

		void onCutSuccess(final String newVideoFilePath);

		void onCutSuccess(final String[] filePaths);

		void onCutFail(final String newVideoFilePath, final int reason);

		void onRecordSuccess(final String newVideoFilePath,
				final int quality, final int basebitRate);

		/**
		 * 录屏异常
		 * 
		 * @param reason
		 */
		void onRecordFailed(int reason);

		/**
		 * 需要截取的录屏源文件剩余空间较少
		 * 
		 * @param storageSpace
		 */
		void onLowStorageSpace(int storageSpace);

		/**
		 * 需要截取的录屏源文件剩余空间不足
		 * 
		 * @param storageSpace
		 */
		void onStorageSpaceNotEnough(int storageSpace);
	}

	public void releaseRecordCallback() {
		mRecordAgent.releaseRecordCallback();
	}

	public void setRecordAgentListener(RecordAgentListener listener) {
		mRecordAgentListener = listener;
	}
}

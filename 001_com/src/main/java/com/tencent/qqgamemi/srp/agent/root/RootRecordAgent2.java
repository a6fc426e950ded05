/*
 * Drives root-mode screen recording. registerPhoneStateReceiver checks the record type and, for
 * type 0, starts a recording unless one is running. On Lollipop and later it uses RecordManager
 * with the stored screen-capture intent; otherwise it starts a RecordTask. Task callbacks arrive
 * through RecordAgentListener, and most UI work is posted through GameRuntime as the small
 * runnables in this package. A stop request is posted, then records stopReason, which later picks
 * the dialog doRecordSuccess shows before the clip dialog opens. Fields such as recordSuccess,
 * stopReason, lastRecordTime and delayedRunnable carry state between these callbacks and
 * runnables.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.record.client.RecordClientManager;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.GameTimer;
import com.tencent.qqgamemi.VideoFiles;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordAgent;
import com.tencent.qqgamemi.srp.agent.RecordTask;
import com.tencent.qqgamemi.srp.agent.RecordTaskImpl;
import com.tencent.qqgamemi.srp.media.newapi.RecordManager;
import com.tencent.qqgamemi.srp.media.newapi.RecordStateListener;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.ui.VideoClipDialog;
import com.tencent.qqgamemi.srp.ui.component.SrpToast;
import com.tencent.qqgamemi.srp.util.FileUtil;

/**
 * Root录制任务，绑定start/stop事件
 */
public class RootRecordAgent2 extends RecordTaskImpl {
	/**
	 * Log tag used by this class and by every helper runnable and listener that reaches it through
	 * owner.
	 */
	String logTag2 = "RootRecordTask|Qmi";
	/**
	 * Set by setCutTime and passed as the cut time when saveClipVideo reports a finished clip.
	 */
	private int cutTime;
	/**
	 * Created and registered with RecordManager once by initMediaStateListener; non-null means
	 * registration already happened.
	 */
	private RecordStateListener stateListener;
	/**
	 * 录制任务
	 */
	volatile RecordTask recordTask;
	Context context2;
    /**
     * Cleared at each start request and set by the first success callback, which then ignores
     * repeats. Also passed to a new VideoClipDialog.
     */
    volatile boolean recordSuccess = false;
    /**
     * Set by doRecordSuccess; saveClipVideo and CutFailRunnable report it as the source file of a
     * clip.
     */
    volatile String recordFilePath = null;
    /**
     * Set by the cut-success callback; generateMomentVideoInner deletes this file when no moment
     * session is active.
     */
    volatile String cutFilePath = null;
    /**
     * Reused by showClipDialog until it reports itself released.
     */
    private VideoClipDialog clipDialog = null;
    /**
     * Stays -1 until a stop reaches a running recording. doRecordSuccess reads it to pick a
     * dialog, and the success callback posts nothing when it is 5.
     */
    volatile int stopReason = -1;
    /**
     * 延迟执行的Runnable
     */
    Runnable        delayedRunnable  = null;
    /**
     * Latest value from onProgress for state 12; reset to 0 before each pre-Lollipop start.
     */
    int             recordStateValue;
    /**
     * Copied from recordStateValue on success; a negative value blocks the clip dialog in
     * ShowRecordResultRunnable.
     */
    int 			lastRecordTime   = 0;
    /**
     * Game name and package captured at success, so clip notifications name the recorded game even
     * after GameRuntime moves on.
     */
    String          lastGameName;
    String          lastGamePkgName;


    public RootRecordAgent2(Context context) {
        super(context);
		context2 = context;
    }

	/**
	 * Returns null when getRecordAgent() yields none, and callers must check for that. Each task
	 * gets a fresh RecordAgentListener bound to this agent.
	 */
	public RecordTask createRecordTask() {
		RecordAgent agent = getRecordAgent();
		if(agent == null) {
			return null;
		}

		RecordTask task = new RecordTask(agent);
		task.setRecordListener(new RecordAgentListener(this));
		return task;
	}

	/**
	 * Start entry point. It clears recordSuccess, then branches on getRecordType(). Type 1 shows
	 * root denied, type 2 shows storage full, and type 3 and any other type show the not-supported
	 * toast.
	 */
	public void registerPhoneStateReceiver() {
		LogUtil.i(logTag2, "startRecord");
		recordSuccess = false;
		int recordType = getRecordType();
		LogUtil.i(logTag2, "startRecord, recordType: " + recordType);

		switch (recordType) {
		case 0:
			// The flag is true when nothing is recording. The unlocked test skips locking when a
			// recording runs, and the test is repeated under the lock before startRecordInternal
			// is called.
			boolean taskAlreadyRunning = !isRecording();
			if (taskAlreadyRunning) {
				synchronized (this) {
					taskAlreadyRunning = !isRecording();
					if (taskAlreadyRunning) {
						startRecordInternal();
					} else {
						// 任务不能重入
						SrpUiManager.getInstance().warnTaskAlreadyRunning();
					}
				}
			} else {
				// 任务不能重入
				SrpUiManager.getInstance().warnTaskAlreadyRunning();
			}
			break;

		case 1:
			SCRPlugin.getInstance().showRootDenied();
			break;

		case 2:
			SrpUiManager.getInstance().showStorageFullDialog();
			break;

		case 3:
			SrpToast.makeText(context2,
					context2.getResources().getString(R.string.not_support_to_record),
					2500).show();
			break;

		default:
			SrpToast.makeText(context2,
					context2.getResources().getString(R.string.not_support_to_record),
					2500).show();
			break;

		}

		// Type 0 reports its own start or failure later, so only rejected types reset the panel
		// and report status -6 here.
		if (recordType != 0) {
			SrpUiManager.getInstance().getRootPanel().setRecordState(0);

			RecordClientManager.notifyRecordFinish(context2, "", 0,
					GameRuntime.getGamePackageName(), GameRuntime.getGameName(),
					-6);
		}
	}

	/**
	 * On Lollipop or later the stored capture result supplies an int at index 0 and an Intent at
	 * index 1 for RecordManager. Otherwise the RecordTask starts itself and answers through
	 * StartFinishListener.
	 */
	private void startRecordInternal() {
		/*===========================
		 * 真正开始录制
		 */
		if (FileUtil.isLollipopOrLater()) {
			LogUtil.i(logTag2, "start Record for 5.0=======");
			Object[] resultData = GameRuntime.getScreenCaptureResult();
			Intent screenIntent =  (Intent) resultData[1];
			// Without the capture intent nothing starts: the panel is reset, -2 is formatted into
			// the failure text, and status -10 is reported.
			if (screenIntent == null) {
				LogUtil.e(logTag2, "Screen Intent is null.");
				SrpUiManager.getInstance().getRootPanel().setRecordState(0);

				String errorInfo = String.format(
						context2.getResources().getString(R.string.tip_srp_record_fail_mes), -2);
				SrpUiManager.getInstance().showToast(errorInfo);

				RecordClientManager.notifyRecordFinish(context2, "", 0,
						GameRuntime.getGamePackageName(), GameRuntime.getGameName(),
						-10);
			} else {
				// The task is created lazily once and reused by later recordings.
				if (recordTask == null) {
					recordTask = createRecordTask();
				}
				if (recordTask == null) {
					LogUtil.e(logTag2, "mRecordTask is null");
					SrpUiManager.getInstance().getRootPanel().setRecordState(0);
					return;
				}
				// The task is marked RECORDING here because stopRecordInner on this path asks
				// isRecording2, which reads this task.
				recordTask.prepare();
				recordTask.setStatus(RecordTask.TaskStatus.RECORDING);
				// Drops any result parked from an earlier recording so it cannot appear for this
				// one.
				delayedRunnable = null;
				// The stop listener must be registered before RecordManager starts.
				initMediaStateListener();
				RecordManager.getInstance().start(context2,
						(Integer)resultData[0], screenIntent);
				RecordClientManager.notifyRecordStart(context2, GameRuntime.getGamePackageName(), GameRuntime.getGameName());
			}
		} else {
			if (recordTask == null) {
				recordTask = createRecordTask();
			}

			if (recordTask == null) {
				LogUtil.i(logTag2, "mRecordTask is null");
			} else {
				LogUtil.i(logTag2, "start Record =======");
				// Cleared so this recording's lastRecordTime cannot reuse the previous run's
				// progress value.
				recordStateValue= 0;
				RecordClientManager.notifyRecordStart(context2, GameRuntime.getGamePackageName(), GameRuntime.getGameName());
				recordTask.start(new StartFinishListener(this));
			}
		}
	}

	/**
	 * root停止
	 */
	public void stopRecord(int recordStopReason) {
		// Only posts the stop. The work, including the stopReason update, runs later in
		// stopRecordInner via StopRecordRunnable.
		LogUtil.i(this.logTag2, "stopRecord, recordStopReason:" + recordStopReason);
		GameRuntime.post(new StopRecordRunnable(this,recordStopReason));
	}

	@Override
	public RecordTask getCurrentTask() {
		return recordTask;
	}

	public void generateMomentVideo() {
		// Acts only after a successful recording since the last start request; otherwise it just
		// logs.
		if (recordSuccess) {
			LogUtil.i(this.logTag2, "generateMomentVideo isSuccess");
			generateMomentVideoInner();
		} else {
			LogUtil.e(this.logTag2, "isRecordSuccess is null");
		}
	}

	/**
	 * 高光显示
	 */
	private void generateMomentVideoInner() {
		// 删除 缓存
		boolean momentSessionClosed = !GameTimer.isMomentSessionActive();
		// With no active moment session and a cut file present, that file is deleted. In every
		// other case, including an active session or no cut file, the timer's start and end points
		// go to the task.
		if (momentSessionClosed && (cutFilePath != null)) {
			LogUtil.i(logTag2, "generateMomentVideoAfter deleteVideo");
			VideoFiles.deleteVideo(cutFilePath);
		} else {
			// start timeStamping
			LogUtil.i(logTag2, "setTimeStamping======");
			setTimeStamp(GameTimer.startTimePoints, GameTimer.endTimePoints);
		}
	}

	/**
	 * 时间戳
	 */
	private void setTimeStamp(long[] startTimePoint, long[] endTimePoint) {
		LogUtil.i(this.logTag2, "setTimeStamp");
		// With no task yet, the timestamps are dropped.
		if (recordTask != null) {
			recordTask.setTimeStamp(startTimePoint, endTimePoint);
		}
	}

	/**
	 * 录制流程扩展
	 */
	public boolean initCutVideoPath() {
		LogUtil.i(this.logTag2, "initCutVideoPath, mRecordTask=" + recordTask);
		if (recordTask != null) {
			return recordTask.initCutVideoPath();
		}
		return false;
	}

	public void setCutTime(int time) {
		LogUtil.i(this.logTag2, "setCutTime");
		this.cutTime = time;

	}

	private boolean setRecordFilePath(String recordFilePath) {
		LogUtil.i(logTag2, "setRecordFilePath, mRecordTask=" + recordTask);
		// Returns false and changes nothing when either the task or the path is null.
		if (recordTask != null && recordFilePath != null) {
			recordTask.setRecordFilePath(recordFilePath);
			return true;
		}
		return false;
	}

	/**
	 * 停止录制
	 */
	void stopRecordInner(int recordStopReason) {
		LogUtil.i(logTag2, "stopRecordInner, recordStopReason:" + recordStopReason);

		// Both paths overwrite stopReason only when a stop is actually issued, so a stop with
		// nothing running keeps the earlier reason. The older path sets panel state 3 when
		// stopping, or 0 when there is nothing to stop.
		if (FileUtil.isLollipopOrLater()) {
			if (!isRecording2()) {
				LogUtil.w(this.logTag2, "还没有启动录制或录制已经停止");
			} else {
				stopReason = recordStopReason;
				RecordManager.getInstance().stop(context2);
			}
		} else {
			LogUtil.i(this.logTag2, "stopRecordInner#Record task stop");
			RecordTask currentTask = recordTask;
			if (currentTask != null && recordTask.isRecording()) {
				stopReason = recordStopReason;
				currentTask.stop();
				SrpUiManager.getInstance().getRootPanel().setRecordState(3);
			} else {
				SrpUiManager.getInstance().getRootPanel().setRecordState(0);
				LogUtil.e(this.logTag2, "stop record button click ,but record task is empty!");
			}
		}

	}

	/**
	 * Reached through SaveRecordRunnable. It stores the path and, for stop reasons 3, 1 and 4,
	 * shows an auto-saved dialog with a reason-specific message. That dialog's listener posts
	 * ShowRecordResultRunnable on click, and any other reason posts it directly. For example,
	 * reason 3, set by the listener's pause callback, gets the storage-enough message.
	 */
	final void doRecordSuccess(String recordFileName) {
		LogUtil.i(this.logTag2, "doRecordSuccess, fileName:" + recordFileName);
		recordFilePath = recordFileName;
		Runnable action = new ShowRecordResultRunnable(this,recordFileName);
		if (stopReason == 3) {
			SrpUiManager.getInstance().showDialog(
					context2.getResources().getString(R.string.tip_srp_record_auto_saved),
					context2.getResources().getString(R.string.tip_srp_record_storage_enough_mes),
					new StorageEnoughDialogListener(this,action));
			return;
		}

		else if (stopReason == 1) {
			SrpUiManager.getInstance().showDialog(
					context2.getResources().getString(R.string.tip_srp_record_auto_saved),
					context2.getResources().getString(R.string.tip_srp_record_stoped_mes),
					new StoppedDialogListener(this,action));
			return;
		}

		else if (stopReason == 4) {
			SrpUiManager.getInstance().showDialog(
					context2.getResources().getString(R.string.tip_srp_record_auto_saved),
					context2.getResources().getString(R.string.tip_srp_record_stoped_byring_mes),
					new RingStoppedDialogListener(this,action));
			return;
		}

		GameRuntime.post(action);
	}



	/**
	 * True only when a task exists and reports that it is recording.
	 */
	public boolean isRecording2() {
		return recordTask != null && recordTask.isRecording();
	}

	void showClipDialog(String path) {
		// Sent before the path check, so the clip entry is reported even for an empty path.
		RecordClientManager.notifyEnterClip(context2, lastGamePkgName, lastGameName);

		if (TextUtils.isEmpty(path)) {
			SrpUiManager.getInstance().showToast(context2.getResources().getString(R.string.video_path_error));
		} else {
			// Hands the source path to the task; the false result for a missing task is not
			// checked.
			setRecordFilePath(path);
			// A new dialog is built on first use or after release. Otherwise the existing one is
			// resumed as is, keeping the path it was built with.
			if (clipDialog == null || clipDialog.isReleased()) {
				clipDialog = new VideoClipDialog(context2, path, lastGameName, recordSuccess);
				clipDialog.onResume();
			} else {
				clipDialog.onResume();
			}
		}
	}

	void saveClipVideo(String clipPath) {
		// Reports the clip with status 0 and the cutTime last set, then posts the success dialog.
		RecordClientManager.notifyClipFinish(context2, clipPath, recordFilePath,
				lastGamePkgName, lastGameName,
				cutTime, 0);

		GameRuntime.post(new ShowClipSuccessRunnable(this));
	}

	/**
	 * 跳转到GameMoment
	 */
	final void startGameMomentApp() {
		LogUtil.d(this.logTag2, "startGameMomentApp, " + context2);
		// Without a context there is nothing to start the activity from.
		if (context2 == null) {
			return;
		}

		try {
			Intent gamemomentIntent = new Intent("com.tencent.component.record.showMyVideo");
			gamemomentIntent.setPackage("com.tencent.gamemoment");
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			if (!(context2 instanceof Activity)) {
				gamemomentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context2.startActivity(gamemomentIntent);
		} catch (Exception e) {
			e.printStackTrace(); // 跳转失败
		}
	}

	@Override
	public void onInitFinished() {
		LogUtil.i(logTag2, "doDelayedRunnable, " + delayedRunnable);
		// Posts the parked success result once and clears it so it cannot run twice.
		if (delayedRunnable != null) {
			GameRuntime.post(delayedRunnable);
			delayedRunnable = null;
		}
	}

	public void clearDelayedRunnable() {
		LogUtil.i(logTag2, "clearDelayedRunnable, " + delayedRunnable);
		delayedRunnable = null;
	}

	/**
	 * 初始化媒体信息、状态监听
	 */
	private void initMediaStateListener() {
		// Registers only once per agent; later starts keep the same listener.
		if (stateListener == null) {
			stateListener = new RecordStopListener(this);
			RecordManager.getInstance().setStateListener(stateListener);
		}
	}


}

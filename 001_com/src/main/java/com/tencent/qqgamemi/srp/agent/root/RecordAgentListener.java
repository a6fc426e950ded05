/*
 * Receives the recording task's callbacks for RootRecordAgent2 and turns each into a field change
 * on that agent or a runnable posted through GameRuntime. A progress update with state 12 stores
 * the latest value, and setFileName later copies it as the last record time. setFileName is the
 * success path. It acts once per start, because registerPhoneStateReceiver clears recordSuccess.
 * It saves the record info, then either posts SaveRecordRunnable at once or parks it in
 * delayedRunnable for onInitFinished. The cut, codec, failure and audio callbacks each post their
 * own runnable or update the root panel.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameChecker;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordControl;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class RecordAgentListener implements RecordControl {
	final RootRecordAgent2 owner;
	RecordAgentListener(RootRecordAgent2 owner) {
		this.owner   = owner;
	}

	@Override
	public void onProgress(int state, int stateValue) {
		LogUtil.d(owner.logTag2, "onRecordStateUpdate [state:" + state + "| stateValue:" + stateValue + "]");
		// Only state 12 is kept; every other state is just logged.
		if (state == 12) {
			owner.recordStateValue = stateValue;
		}
	}

	@Override
	public void init() {
		LogUtil.i(owner.logTag2, "onLowStorageSpace");
	}

	@Override
	public void pause() {
		LogUtil.i(owner.logTag2 ,"onStorageSpaceNotEnough");
		// Reason 3 later makes doRecordSuccess show the storage-enough dialog once the recorded
		// file arrives.
		owner.stopRecord(3);
	}

	@Override
	public void setFileName(String path) {
		LogUtil.i(owner.logTag2, "onRecordSuccess:" + path);
		// Posted on every success callback, before the once-only guard below, so the panel moves
		// to state 4 even for a repeated callback.
		GameRuntime.post(new RecordingStoppedByRingRunnable(this));

		// A second success callback for the same start returns here without saving or showing
		// anything again.
		if (owner.recordSuccess) {
			return;
		}
		owner.recordSuccess = true;
		Runnable promote = new SaveRecordRunnable(this, path);

		GameChecker checker = GameChecker.getInstance(owner.context2);
		boolean isOurGame = checker.isOurGame();
		boolean screenOn = SCRPlugin.getInstance().isScreenOn();
		LogUtil.i(owner.logTag2, "isOurGame=" + isOurGame + " ,isScreenOn=" + screenOn);
	
		owner.lastGamePkgName = GameRuntime.getGamePackageName();
		owner.lastGameName    = GameRuntime.getGameName();
		
		// Copies the last state-12 progress value. ShowRecordResultRunnable shows the
		// short-recording tip instead of the clip dialog when this is negative.
		owner.lastRecordTime  = owner.recordStateValue;
		LogUtil.i(owner.logTag2, "mLastGamePkgName=" + owner.lastGamePkgName + " ,mLastGameName=" + owner.lastGameName + " ,mLastRecordTime=" + owner.lastRecordTime);
		RecordInfoSaver.save(owner.context2, path, owner.lastGamePkgName, owner.lastGameName);
		
		// With stop reason 5 the result is neither posted nor kept. Otherwise it is shown at once
		// only while our game is detected and the screen is on. If not, it waits in
		// delayedRunnable until onInitFinished posts it or clearDelayedRunnable drops it.
		if (owner.stopReason == 5){
			LogUtil.w(owner.logTag2, "插件停止了。");
		} else if (isOurGame && screenOn) {
			GameRuntime.post(promote);
		} else {
			LogUtil.i(owner.logTag2, "延迟提醒录制完成");
			owner.delayedRunnable = promote;
		}
		
	}

	@Override
	public void setDescribe(String filePath) {
		LogUtil.i(owner.logTag2, "onCutSuccess:" + filePath);
		owner.cutFilePath = filePath;
		GameRuntime.post(new CutSuccessRunnable(this, filePath));
	}

	@Override
	public void setExtraInfo(String extra) {
		LogUtil.e(owner.logTag2, "onCutFail:" + extra);
		GameRuntime.post(new CutFailRunnable(this));
	}

	@Override
	public void setVolume(float volumn) {
		LogUtil.i(owner.logTag2, "onCodecProgress, progress: " + volumn);
		SrpUiManager.getInstance().getRootPanel().setCodecProgress(volumn);
	}

	@Override
	public void stop(int error) {
		LogUtil.e(owner.logTag2, "onRecordFailed, errorCode: " + error);
		GameRuntime.post(new RecordFailedRunnable(this, error));
	}

	@Override
	public void start() {
		LogUtil.e(owner.logTag2, "onAudioFail:");
		GameRuntime.post(new AudioFailRunnable(this));
	}
}

/*
 * Reacts to recording start and stop events for a RootRecordAgent2 by updating the root panel's
 * record state and the agent's fields. On stop it stops the record task, saves the record info,
 * and hands completion to a DelayedFinishTask. That task runs one second later, is parked on the
 * agent, or is not created at all, depending on the game, the screen and the stop reason.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameChecker;
import com.tencent.qqgamemi.GameRuntime;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordTask;
import com.tencent.qqgamemi.srp.media.newapi.RecordManager;
import com.tencent.qqgamemi.srp.media.newapi.RecordStateListener;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class RecordStopListener implements RecordStateListener {
	final RootRecordAgent2 agent;
	RecordStopListener(RootRecordAgent2 agent) {
		this.agent = agent;
	}
	
	@Override
	public void onRecordStart(){
		LogUtil.i(agent.logTag2, "onStart");
		SrpUiManager.getInstance().getRootPanel().setRecordState(2);
	}
	
	@Override
	public void onRecordStop(long recordTime) {
		LogUtil.i(agent.logTag2, "onStop, recordTime:" + recordTime);
		// A stop arriving when the agent is not in its recording state is logged and dropped, so
		// nothing below runs twice or without an active recording.
		if (!agent.isRecording2()) {
    		LogUtil.e(agent.logTag2, "不处理录制状态中");
    		return;
    	}
    	
		if (agent.recordTask != null) {
			agent.recordTask.stop();
			agent.recordTask.setStatus(RecordTask.TaskStatus.FINISH);
		}
		agent.recordSuccess = true;
        SrpUiManager.getInstance().getRootPanel().setRecordState(4);
        
        boolean isOurGame = GameChecker.getInstance(agent.context2).isOurGame();
    	boolean isScreenOn = SCRPlugin.getInstance().isScreenOn();
    	LogUtil.i(agent.logTag2, "isOurGame=" + isOurGame + " ,isScreenOn=" + isScreenOn);
		
		String fileName = RecordManager.getInstance().getRecordFileName();
		LogUtil.i(agent.logTag2, "fileName=" + fileName);
		
		// The last game's package, name and duration are kept on the agent before saving, so later
		// steps can read the same values that went into the saved record info.
		agent.lastGamePkgName = GameRuntime.getGamePkgName();
		agent.lastGameName = GameRuntime.getGameName();
		agent.lastRecordTime = (int)recordTime;
		RecordInfoSaver.saveRecordInfo(agent.context2, 
				fileName, 
				agent.lastGamePkgName, 
				agent.lastGameName);
		
		/*
		 * 插件停止录制时候不弹出通知
		 */
		if(agent.stopReason == 5) {
			LogUtil.w(agent.logTag2, "插件停止了。");
		} else {
        	DelayedFinishTask run = new DelayedFinishTask(this, fileName);
		
			// Only when our game is in front and the screen is on does completion run, after 1000
			// ms; otherwise the task waits in agent.delayedRunnable for later code to run it.
			if (isOurGame && isScreenOn) {
				GameRuntime.runDelayed(run, 1000L);
			} else {
				LogUtil.i(agent.logTag2, "延迟提醒录制完成");
				agent.delayedRunnable = run; 
				
			}
		}
	}
}

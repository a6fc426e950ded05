/*
 * Passes recording and video-player events to a Unity game's scripts as Unity messages. Calls
 * aimed at the game go to the GameJoySDK object, and event notifications go to GameJoyUnityNotify.
 * The start-status callbacks turn an error code into a status from 0 to 3 and send it as a decimal
 * string. For a failed moment or judgement start, the RecorderManager task for that mode is
 * released before Unity hears of it.
 */
package com.tencent.qqgamemi;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

public class UnityMessageEvent implements GameEngineMessageEvent, GameEngineMessageEvent.StartRecordEventWithNoParam {
	/**
	 * These status numbers are what the Unity side receives, as strings such as "3" for success.
	 */
	private final static int RECORD_STATUS_FAIL = 0;
	private final static int RECORD_STATUS_STARTING = 1;
	private final static int RECORD_STATUS_RECORDING = 2;
	private final static int RECORD_STATUS_SUCCESS = 3;
	/**
	 * Unity delivers a message to the scene object with this exact name, so it must match the
	 * object name used in the game.
	 */
	private final static String UnityMessageGameJoySDKClassName = "GameJoySDK";
	private final static String UnityMessageNotifyClassName = "GameJoyUnityNotify";
	private static String TAG = "UnityMessageEventPlugin";
	
	/**
	 * If the game is not a Unity game, nothing is sent and the call does nothing, so these events
	 * can be raised whatever the game engine.
	 */
	public static void sendMessage(String clasz, String fun, String param) {
		boolean isUnity = QMiApi.getInstance(QMiCommon.getPluginContext()).isUnity3d();
		if (isUnity) {
			// The arguments are the target object's name, the method to invoke on it and one
			// string argument.
			com.unity3d.player.UnityPlayer.UnitySendMessage(clasz, fun, param);
		}	
	}
	
	// 调用unity接口
	@Override
	public void startRecord() {
		LogUtil.i(TAG, "startRecord is Called");
		sendMessage(UnityMessageGameJoySDKClassName, "StartRecord", "");
	}

	@Override
	public void stopRecord() {
		LogUtil.i(TAG, "StopRecord is Called");
		sendMessage(UnityMessageGameJoySDKClassName, "StopRecord", "");
	}
	
	@Override
	public void getGameEngineType() {
		sendMessage(UnityMessageGameJoySDKClassName, "GetGameEngineType", "");
	}

	@Override
	public void stopMomentRecording(long duration) {
		LogUtil.i(TAG, "stopMomentRecording:" + duration);
		// The duration is sent unchanged as decimal text, for example 15000 becomes "15000".
		sendMessage(UnityMessageNotifyClassName, "StopMomentRecordingDuration", String.valueOf(duration));
	}

	@Override
	public void onStartMomentRecordingStatus(int errorCode) {
		int status = changeErrorToStatus(errorCode);
		// The moment task is released before Unity is notified, so the recorder slot is already
		// free when the game reacts to the failure.
		if (status == RECORD_STATUS_FAIL) {
			RecorderManager.getInstance().releaseTask(QMiCommon.RecordMode.Moment);
		}
		LogUtil.i(TAG, "onStartMomentRecordingStatus:" + errorCode + "," + status);
		sendMessage(UnityMessageNotifyClassName, "onStartMomentRecordingStatus", String.valueOf(status));
	}

	@Override 
	public void onStartManualRecordingStatus(int errorCode) {
		// Unlike the moment and judgement callbacks, a failed manual start releases no task here.
		int status = changeErrorToStatus(errorCode);
		LogUtil.i(TAG, "onStartManualRecordingStatus:" + errorCode + "," + status);
		sendMessage(UnityMessageNotifyClassName, "onStartManualRecordingStatus", String.valueOf(status));
	}

	@Override   
	public void onPrepareManualRecording(int status) {
		LogUtil.i(TAG, "onPrepareManualRecording:"+status);
		// The status argument is only logged: Unity always receives "1" (starting) through the
		// same method that the manual start status uses.
		sendMessage(UnityMessageNotifyClassName, "onStartManualRecordingStatus", String.valueOf(RECORD_STATUS_STARTING));
	}

	@Override
	public void onStartJudgementRecordingStatus(int errorCode) {
		int status = changeErrorToStatus(errorCode);
		if (status == RECORD_STATUS_FAIL) {
			RecorderManager.getInstance().releaseTask(QMiCommon.RecordMode.Judgement);
		}
		LogUtil.i(TAG, "onStartJudgementRecordingStatus:" + errorCode + "," + status);
		sendMessage(UnityMessageNotifyClassName, "onStartJudgementRecordingStatus", String.valueOf(status));
	}

	@Override
	public void closedJudgementRecording(String jsonStr) {
		LogUtil.i(TAG, "closedJudgementRecording:" + jsonStr);
		// The JSON text is passed on unchanged as the message argument.
		sendMessage(UnityMessageNotifyClassName, "ClosedJudgementRecording", jsonStr);
	}

	@Override
	public void forceStopJudgementRecording() {
		LogUtil.i(TAG, "ForceStopJudgementRecording is Called");
		sendMessage(UnityMessageNotifyClassName, "ForceStopJudgementRecording", "");
	}

	@Override
	public void onShowVideoPlayer(boolean isShow) {
		// Unity messages carry only strings, so the flag travels as "1" or "0".
		int i = (isShow)?1:0;
		LogUtil.i(TAG, "onShowVideoPlayer:"+i);
		sendMessage(UnityMessageNotifyClassName, "OnShowVideoPlayer", String.valueOf(i));
	}

	@Override
	public void onVideoShareNotify(int channel) {
		LogUtil.i(TAG, "onShareNotify:"+channel);
		sendMessage(UnityMessageNotifyClassName, "OnVideoShareNotify", String.valueOf(channel));
	}
	
	/**
	 * Maps exactly three codes and treats every other one as failure: 0 gives 3, -10011 gives 1,
	 * -10018 gives 2, and a code such as -1 gives 0.
	 */
	private static int changeErrorToStatus(int errorCode) {
		int status = RECORD_STATUS_FAIL;
		switch (errorCode) {
		case 0:
			status = RECORD_STATUS_SUCCESS;
			break;
		case -10011:
			status = RECORD_STATUS_STARTING;
			break;
		case -10018:
			status = RECORD_STATUS_RECORDING;
			break;
		default:
			status = RECORD_STATUS_FAIL;
			break;
		}
		return status;
	}
}

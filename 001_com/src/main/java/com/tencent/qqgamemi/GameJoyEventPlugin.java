/*
 * Relays recording callbacks from the game engine side to the rest of the app and forwards two
 * commands into Cocos2dxGameJoyAssistant. Start callbacks convert the raw status through
 * RecordStatusCodes. When the converted code is 0, moment and judgement starts also switch
 * RecorderManager's record mode. Each handled callback then broadcasts its result through the
 * EventRouter singleton.
 */
package com.tencent.qqgamemi;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

public class GameJoyEventPlugin implements GameEngineListener {

	@Override
	public void stopRecord() {
		LogUtil.info(TAG0, "stopRecord called.");
		Cocos2dxGameJoyAssistant.StopRecord();
	}

	@Override
	public void getGameEngineType() {
		LogUtil.info(TAG0, "getGameEngineType called.");
		try {
			// Both Exception and Error are swallowed, so any failure here, including a linkage
			// error, never reaches the caller.
			Cocos2dxGameJoyAssistant.queryGameEngineType();
		} catch (Exception e) {
		} catch (Error e1) {
		}
	}

	@Override
	public void stopMomentRecording(long recordTime) {
		LogUtil.info(TAG0, "stopMomentRecording:" + recordTime);
		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STOPRECORDING_RESULT, recordTime);
	}

	@Override
	public void onStartMomentRecordingStatus(int status) {
		int resultCode = toResultCode(status);

		// The mode changes only for code 0, but the event below is broadcast for every status, so
		// listeners also see failures.
		if (resultCode == 0) {
			RecorderManager.getInstance().onRecordModeChanged(QMiCommon.RecordMode.Moment);
		}

		LogUtil.info(TAG0, "onStartMomentRecordingStatus:" + status
				+ "," + resultCode);

		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STARTRECORDING_RESULT, resultCode);
	}

	@Override
	public void onStartManualRecordingStatus(int status) {
		int resultCode = toResultCode(status);

		LogUtil.info(TAG0, "onStartManualRecordingStatus:" + status
				+ "," + resultCode);

		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, resultCode);
	}

	@Override
	public void onStopManualRecording(long recordTime) {

	}

	@Override
	public void onPrepareManualRecording(int status) {
		LogUtil.info(TAG0, "onStartManualRecordingStatus:" + status);

		// The incoming status is only logged; listeners on this event always receive 1 from this
		// path.
		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, 1);
	}

	@Override
	public void onStartJudgementRecordingStatus(int status) {
		int resultCode = toResultCode(status);

		if (resultCode == 0) {
			RecorderManager.getInstance().onRecordModeChanged(QMiCommon.RecordMode.Judgement);
		}

		LogUtil.info(TAG0, "onStartJudgementRecordingStatus:" + status
				+ "," + resultCode);

		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, resultCode);
	}

	@Override
	public void onShowVideoPlayer(boolean isShow) {
		LogUtil.info(TAG0, "onShowVideoPlayer:" + isShow);
		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION);
	}

	/**
	 * All three start callbacks share this conversion, so changing its mapping changes which
	 * statuses count as 0 and switch the record mode.
	 */
	private int toResultCode(int status) {
		return RecordStatusCodes.toRecordStatus(status);
	}

	private static final String TAG0 = "Cocos2dxMessageEventPlugin";
}

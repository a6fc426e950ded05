/*
 * Reports recording results to an Unreal Engine game through UnrealEngineEventManager.notify,
 * pairing each callback with an UnrealEngineEventID and a single payload. The command-style
 * methods (startRecord, stopRecord, getGameEngineType) only log and send nothing. The moment,
 * manual and judgement start-status callbacks convert the raw code with
 * MessageHelper.convertStatus; for moment and judgement starts they also switch the
 * RecorderManager mode when the converted value is 0. Judgement start is the one callback that
 * also broadcasts through EventRouter, so it reaches both general event listeners and the Unreal
 * side.
 */
package com.tencent.qqgamemi.srp.messaging;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.qqgamemi.event.ue.UnrealEngineEventID;
import com.tencent.qqgamemi.event.ue.UnrealEngineEventManager;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;

public class UnrealEngineMessagePlugin implements MessageListener, MessageListener.StartRecordListener {
    @Override
    public void startRecord() {
        // Only logs; because this class implements StartRecordListener, the manager forwards
        // startRecord here and the call ends at the log.
        Logger.i("UnrealEngineMessageEventPlugin", "startRecord called");
    }

    @Override
    public void stopRecord() {
        Logger.i("UnrealEngineMessageEventPlugin", "stopRecord called.");
    }

    @Override
    public void getGameEngineType() {
        Logger.i("UnrealEngineMessageEventPlugin", "getGameEngineType called.");
    }

    @Override
    public void stopMomentRecording(long duration) {
        Logger.i("UnrealEngineMessageEventPlugin", "stopMomentRecording:" + duration);
        // duration is passed unconverted as a long payload.
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_STOPRECORDING_RESULT, duration);
    }

    @Override
    public void onStartMomentRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = MessageHelper.convertStatus(recordingStatus);
        // A converted 0 comes only from codes outside 0, -10011 and -10018, and only that case
        // switches the recorder to Moment mode.
        if (convertRecordingStatus == 0) {
            RecorderManager.getInstance().onRecordModeChanged(RecordMode.Moment);
        }
        Logger.i("UnrealEngineMessageEventPlugin", "onStartMomentRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_STARTRECORDING_RESULT, convertRecordingStatus);
    }

    @Override
    public void onStartManualRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = MessageHelper.convertStatus(recordingStatus);
        Logger.i("UnrealEngineMessageEventPlugin", "onStartManualRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, convertRecordingStatus);
    }

    @Override
    public void onPrepareManualRecording(int status) {
        Logger.i("UnrealEngineMessageEventPlugin", "onStartManualRecordingStatus:" + status);
        // Always sends 1 under the manual-recording result ID whatever status is; status reaches
        // only the log.
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, 1);
    }

    @Override
    public void onStartJudgementRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = convertStatus(recordingStatus);
        if (convertRecordingStatus == 0) {
            RecorderManager.getInstance().onRecordModeChanged(RecordMode.Judgement);
        }
        Logger.i("UnrealEngineMessageEventPlugin", "onStartJudgementRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        // The EventRouter broadcast is made before the Unreal notify, and both carry the same
        // converted value.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, convertRecordingStatus);
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, convertRecordingStatus);
    }

    @Override
    public void onClosedJudgementRecording(String judgementUIConfig) {
        Logger.i("UnrealEngineMessageEventPlugin", "closedJudgementRecording:" + judgementUIConfig);
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION, judgementUIConfig);
    }

    @Override
    public void forceStopJudgementRecording() {
        Logger.i("UnrealEngineMessageEventPlugin", "forceStopJudgementRecording");
        // The payload is the constant 0; no caller data is carried.
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION, 0);
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        Logger.i("UnrealEngineMessageEventPlugin", "onShowVideoPlayer:" + show);
        // Unlike the Cocos2dx plugin, this passes the show flag through as a boolean payload.
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION, show);
    }

    @Override
    public void onVideoShareNotify(int shareType) {
        Logger.i("UnrealEngineMessageEventPlugin", "onVideoShareNotify:" + shareType);
        UnrealEngineEventManager.getInstance().notify(UnrealEngineEventID.GAMEJOY_VIDEO_SHARE_NOTIFICATION, shareType);
    }

    private int convertStatus(int status) {
        return MessageHelper.convertStatus(status);
    }
}

/*
 * Forwards recording commands and recording-result notifications to the game side by broadcasting
 * named events through the EventRouter singleton. It is used for engines that are neither Unity
 * nor Unreal. Calls arrive through GameEngineMessageManager, which picks this class as its
 * fallback delegate; each method logs and then broadcasts, and the moment, manual and judgement
 * start-status callbacks first convert the raw result code with MessageHelper.convertStatus. It
 * implements StartRecordParamsListener but not StartRecordListener, so the manager's plain
 * startRecord never reaches it. Apart from the broadcasts, the only side effect is switching the
 * RecorderManager record mode on a converted status of 0.
 */
package com.tencent.qqgamemi.srp.messaging;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;

public class Cocos2dxMessagePlugin implements MessageListener, MessageListener.StartRecordParamsListener {
    @Override
    public void startRecordWithParams(int videoWidth, int videoHeight, float videoRadio) {
        Logger.i("Cocos2dxMessageEventPlugin", "startRecord called, " + videoWidth + ", " + videoHeight + ", " + videoRadio);
        // Width, height and ratio go out as separate event arguments in that order, so receivers
        // of "StartRecord" depend on that argument order.
        EventRouter.getInstance().broadcastEvent("StartRecord", videoWidth, videoHeight, videoRadio);
    }

    @Override
    public void stopRecord() {
        Logger.i("Cocos2dxMessageEventPlugin", "stopRecord called.");
        EventRouter.getInstance().broadcastEvent("StopRecord", "");
    }

    @Override
    public void getGameEngineType() {
        Logger.i("Cocos2dxMessageEventPlugin", "getGameEngineType called.");
        try {
            EventRouter.getInstance().broadcastEvent("GetGameEngineType", "");
        } catch (Exception | Error e) {
            // failures while broadcasting are ignored
        }
    }

    @Override
    public void stopMomentRecording(long duration) {
        Logger.i("Cocos2dxMessageEventPlugin", "stopMomentRecording:" + duration);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STOPRECORDING_RESULT, duration);
    }

    @Override
    public void onStartMomentRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = MessageHelper.convertStatus(recordingStatus);
        // A converted value of 0 arises only for result codes other than 0, -10011 and -10018 (for
        // example -1 gives 0), and only then is the recorder switched to Moment mode; a raw status
        // of 0 becomes 3 and skips the switch.
        if (convertRecordingStatus == 0) {
            RecorderManager.getInstance().onRecordModeChanged(RecordMode.Moment);
        }
        Logger.i("Cocos2dxMessageEventPlugin", "onStartMomentRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STARTRECORDING_RESULT, convertRecordingStatus);
    }

    @Override
    public void onStartManualRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = MessageHelper.convertStatus(recordingStatus);
        Logger.i("Cocos2dxMessageEventPlugin", "onStartManualRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, convertRecordingStatus);
    }

    @Override
    public void onPrepareManualRecording(int status) {
        Logger.i("Cocos2dxMessageEventPlugin", "onStartManualRecordingStatus:" + status);
        // The event payload is always 1 whatever status was given; status appears only in the log,
        // and the event ID is the same one onStartManualRecordingStatus uses, so listeners cannot
        // tell the two calls apart.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, 1);
    }

    @Override
    public void onStartJudgementRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = convertStatus(recordingStatus);
        // The rule matches the Moment case: only a converted 0 switches RecordMode to Judgement,
        // and the switch happens before the result is broadcast.
        if (convertRecordingStatus == 0) {
            RecorderManager.getInstance().onRecordModeChanged(RecordMode.Judgement);
        }
        Logger.i("Cocos2dxMessageEventPlugin", "onStartJudgementRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, convertRecordingStatus);
    }

    @Override
    public void onClosedJudgementRecording(String judgementUIConfig) {
        Logger.i("Cocos2dxMessageEventPlugin", "closedJudgementRecording:" + judgementUIConfig);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION, judgementUIConfig);
    }

    @Override
    public void forceStopJudgementRecording() {
        Logger.i("Cocos2dxMessageEventPlugin", "forceStopJudgementRecording");
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION);
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        Logger.i("Cocos2dxMessageEventPlugin", "onShowVideoPlayer:" + show);
        // The show flag is logged but not sent; listeners get the event with no argument.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION);
    }

    @Override
    public void onVideoShareNotify(int shareType) {
        Logger.i("Cocos2dxMessageEventPlugin", "onVideoShareNotify:" + shareType);
        // shareType is only logged; the broadcast carries no argument.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_VIDEO_SHARE_NOTIFICATION);
    }

    private int convertStatus(int status) {
        return MessageHelper.convertStatus(status);
    }
}

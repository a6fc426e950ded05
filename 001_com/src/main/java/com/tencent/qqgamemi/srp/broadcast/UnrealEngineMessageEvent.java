/*
 * Relays the same recording callbacks to an Unreal Engine game by posting typed payloads (Long
 * durations, Integer statuses, Boolean or String values) through the UnrealEngineEventManager
 * singleton under UnrealEngineEventID constants. Start-status codes are converted by the shared
 * GameEngineMessageEventHelper, and when a moment or judgement start converts to 0, that mode's
 * recorder task is released first. Judgement start results are also broadcast app-wide through
 * EventRouter. startRecord, stopRecord, getGameEngineType, onVideoShareNotify and shareVideoUrl
 * only log.
 */
package com.tencent.qqgamemi.srp.broadcast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.qqgamemi.event.ue.UnrealEngineEventID;
import com.tencent.qqgamemi.event.ue.UnrealEngineEventManager;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;

class UnrealEngineMessageEvent implements GameEngineMessageEvent,
        GameEngineMessageEvent.StartRecordEventWithNoParam {

    private static final String TAG = "UnrealEngineMessageEventPlugin";

    /**
     * Only logged; nothing reaches the engine for this command.
     */
    @Override
    public void startRecord() {
        LogUtil.i(TAG, "startRecord called");
    }

    @Override
    public void stopRecord() {
        LogUtil.i(TAG, "stopRecord called.");
    }

    @Override
    public void getGameEngineType() {
        LogUtil.i(TAG, "getGameEngineType called.");
    }

    @Override
    public void stopMomentRecording(long duration) {
        LogUtil.i(TAG, "stopMomentRecording:" + duration);

        // Boxed as Long, so listeners for this event ID receive a Long payload rather than an
        // Integer.
        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_STOPRECORDING_RESULT,
                Long.valueOf(duration));
    }

    @Override
    public void onStartMomentRecordingStatus(int status) {
        int ret = changeErrorToStatus(status);

        // The release comes before notify, so listeners get the result after the Moment task is
        // already released.
        if (ret == 0) {
            RecorderManager.getInstance().releaseTask(RecordMode.Moment);
        }

        LogUtil.i(TAG, "onStartMomentRecordingStatus:" + status + "," + ret);

        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_STARTRECORDING_RESULT,
                Integer.valueOf(ret));
    }

    @Override
    public void onStartManualRecordingStatus(int status) {
        int ret = changeErrorToStatus(status);

        LogUtil.i(TAG, "onStartManualRecordingStatus:" + status + "," + ret);

        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_START_MANUAL_RECORDING_RESULT,
                Integer.valueOf(ret));
    }

    @Override
    public void onStopManualRecording(long duration) {
        LogUtil.i(TAG, "onStopManualRecording:" + duration);

        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_STOP_MANUAL_RECORDING_RESULT,
                Long.valueOf(duration));
    }

    @Override
    public void onPrepareManualRecording(int duration) {
        LogUtil.i(TAG, "onStartManualRecordingStatus:" + duration);
        // A fixed 1 is posted under the manual start-result ID, so listeners see preparation as a
        // start status of 1.
        int ret = 1;

        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_START_MANUAL_RECORDING_RESULT,
                Integer.valueOf(ret));
    }

    @Override
    public void onStartJudgementRecordingStatus(int status) {
        int ret = changeErrorToStatus(status);

        if (ret == 0) {
            RecorderManager.getInstance().releaseTask(RecordMode.Judgement);
        }

        LogUtil.i(TAG, "onStartJudgementRecordingStatus:" + status + "," + ret);

        // The result is posted twice: first on the app-wide EventRouter as a boxed int, then to
        // the Unreal event manager.
        EventRouter.getInstance().broadcastEvent(
                EventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, ret);

        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT,
                Integer.valueOf(ret));
    }

    @Override
    public void closedJudgementRecording(String json) {
        LogUtil.i(TAG, "closedJudgementRecording:" + json);

        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION,
                json);
    }

    @Override
    public void forceStopJudgementRecording() {
        LogUtil.i(TAG, "forceStopJudgementRecording");

        // The payload is a constant 0; only the event ID distinguishes this notification.
        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION,
                Integer.valueOf(0));
    }

    @Override
    public void onShowVideoPlayer(boolean shouldHide) {
        LogUtil.i(TAG, "onShowVideoPlayer:" + shouldHide);

        // Forwards the flag unchanged as a Boolean under the show-player event ID.
        UnrealEngineEventManager.getInstance()
                .notify(UnrealEngineEventID.GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION,
                        Boolean.valueOf(shouldHide));
    }

    /**
     * Only logged; unlike shareVideoNotify, no Unreal event is sent.
     */
    @Override
    public void onVideoShareNotify(int status) {
        LogUtil.i(TAG, "onVideoShareNotify:" + status);
    }

    @Override
    public void shareVideoUrl(String url) {
        LogUtil.i(TAG, "shareVideoUrl: " + url);
    }

    @Override
    public void shareVideoNotify(String notify) {
        LogUtil.i(TAG, "shareVideoNotify:" + notify);
        UnrealEngineEventManager.getInstance().notify(
                UnrealEngineEventID.GAMEJOY_VIDEO_SHARE_NOTIFICATION, notify);
    }

    /**
     * Delegates so the code-to-status mapping is shared; the helper's table decides which codes
     * yield 0 and so trigger task release above.
     */
    private int changeErrorToStatus(int error) {
        return GameEngineMessageEventHelper.changeErrorToStatus(error);
    }
}

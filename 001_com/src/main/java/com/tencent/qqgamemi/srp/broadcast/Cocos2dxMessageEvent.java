/*
 * Turns recording commands and engine status callbacks into named broadcasts on the shared
 * EventRouter singleton, logging each call first. Start-status callbacks first convert the raw
 * engine code with GameEngineMessageEventHelper.changeErrorToStatus. For moment and judgement
 * modes, a failed result also releases the matching RecorderManager task before listeners hear
 * about it. A few callbacks only log and broadcast nothing.
 */
package com.tencent.qqgamemi.srp.broadcast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;

/**
 * Implements the width-and-height start variant but not StartRecordEventWithNoParam, so
 * GameEngineMessageEventManager's no-argument startRecord skips this engine.
 */
class Cocos2dxMessageEvent implements GameEngineMessageEvent, GameEngineMessageEvent.StartRecordEventWithWidthHeight {
    private static final String TAG = "Cocos2dxMessageEventPlugin";

    @Override
    public void startRecord(int frameRate, int birate, float quality) {
        LogUtil.i(TAG, "startRecord called, " + frameRate + ", " + birate + ", " + quality);
        // The three values are passed to the router in the order frameRate, birate, quality;
        // listeners of "StartRecord" depend on that order.
        EventRouter.getInstance().broadcastEvent("StartRecord", frameRate, birate, quality);
    }

    @Override
    public void stopRecord() {
        LogUtil.i(TAG, "stopRecord called.");
        EventRouter.getInstance().broadcastEvent("StopRecord", "");
    }

    @Override
    public void getGameEngineType() {
        LogUtil.i(TAG, "getGameEngineType called.");
        // Any Error or Exception thrown while broadcasting is caught and dropped, so the caller
        // gets no sign that the request failed.
        try {
            EventRouter.getInstance().broadcastEvent("GetGameEngineType", "");
        } catch (Error e) {
        } catch (Exception e) {
        }
    }

    @Override
    public void stopMomentRecording(long sum) {
        LogUtil.i(TAG, "stopMomentRecording:" + sum);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STOPRECORDING_RESULT, sum);
    }

    @Override
    public void onStartMomentRecordingStatus(int status) {
        // For example, status 0 becomes RECORD_STATUS_SUCCESS (3), -10011 becomes STARTING (1),
        // and any unlisted code becomes FAIL (0), which releases the Moment task.
        int transferValue = changeErrorToStatus(status);
        if(transferValue == GameEngineMessageEventHelper.RECORD_STATUS_FAIL){
            RecorderManager.getInstance().releaseTask(RecordMode.Moment);
        }
        LogUtil.i(TAG, "onStartMomentRecordingStatus:" + status + "," + transferValue);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STARTRECORDING_RESULT, transferValue);
    }

    @Override
    public void onStartManualRecordingStatus(int status) {
        int transferValue = changeErrorToStatus(status);
        LogUtil.i(TAG, "onStartManualRecordingStatus:" + status + "," + transferValue);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, transferValue);
    }

    @Override
    public void onStopManualRecording(long time) {
        LogUtil.i(TAG, "onStopManualRecording:" + time);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STOP_MANUAL_RECORDING_RESULT, time);
    }

    @Override
    public void onPrepareManualRecording(int status) {
        LogUtil.i(TAG, "onStartManualRecordingStatus:" + status);
        // The incoming status is ignored; STARTING is always sent, on the same event ID that
        // onStartManualRecordingStatus uses.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, GameEngineMessageEventHelper.RECORD_STATUS_STARTING);
    }

    @Override
    public void onStartJudgementRecordingStatus(int status) {
        int transferValue = changeErrorToStatus(status);
        if(transferValue == GameEngineMessageEventHelper.RECORD_STATUS_FAIL){
            RecorderManager.getInstance().releaseTask(RecordMode.Judgement);
        }
        LogUtil.i(TAG, "onStartJudgementRecordingStatus:" + status + "," + transferValue);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, transferValue);
    }

    @Override
    public void closedJudgementRecording(String result) {
        LogUtil.i(TAG, "closedJudgementRecording:" + result);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION, result);
    }

    @Override
    public void forceStopJudgementRecording() {
        LogUtil.i(TAG, "forceStopJudgementRecording");
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION);
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        LogUtil.i(TAG, "onShowVideoPlayer:" + show);
        // The show flag is logged but not sent, so listeners cannot tell show from hide.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION);
    }

    @Override
    public void onVideoShareNotify(int showResult) {
        // Only logs; no event is broadcast.
        LogUtil.i(TAG, "onVideoShareNotify:" + showResult);
    }

    @Override
    public void shareVideoUrl(String videoShareUrl) {
        // Only logs; the URL is not forwarded anywhere.
        LogUtil.i(TAG, "shareVideoUrl:" + videoShareUrl);
    }

    @Override
    public void shareVideoNotify(String videoId) {
        LogUtil.i(TAG, "shareVideoNotify:" + videoId);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_VIDEO_SHARE_NOTIFICATION, videoId);
    }

    /**
     * Delegates so both recording modes share the mapping in GameEngineMessageEventHelper.
     */
    private int changeErrorToStatus(int errorCode)
    {
        return GameEngineMessageEventHelper.changeErrorToStatus(errorCode);
    }

}

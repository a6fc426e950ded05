/*
 * Forwards recording, judgement, video-player and sharing callbacks to a Unity game through
 * UnityPlayer.UnitySendMessage, which calls a named method on a named GameObject with one string
 * argument. Commands (start, stop, engine type) go to the GameJoySDK object, and notifications go
 * to GameJoyUnityNotify. Native start-status codes are first reduced by changeErrorToStatus to the
 * four RECORD_STATUS values, and a failed moment or judgement start also releases that mode's
 * recorder task before Unity is told. Every message passes through sendMessage, which drops it
 * unless the host reports itself as Unity.
 */
package com.tencent.qqgamemi.srp.broadcast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.unity3d.player.UnityPlayer;

class UnityMessageEvent implements GameEngineMessageEvent,
        GameEngineMessageEvent.StartRecordEventWithNoParam {
    /**
     * GameObject names on the Unity side; the method-name strings passed with them must match
     * methods on the objects the game creates under these names.
     */
    private static final String UnityMessageNotifyClassName = "GameJoyUnityNotify";
    private static final String UnityMessageGameJoySDKClassName = "GameJoySDK";

    private static String TAG = "UnityMessageEventPlugin";

    /**
     * Status values Unity receives as decimal strings; changeErrorToStatus produces them, and
     * onPrepareManualRecording sends STARTING directly.
     */
    private final static int RECORD_STATUS_FAIL = 0;
    private final static int RECORD_STATUS_STARTING = 1;
    private final static int RECORD_STATUS_RECORDING = 2;
    private final static int RECORD_STATUS_SUCCESS = 3;

    @Override
    public void startRecord() {
        LogUtil.i(TAG, "startRecord is Called");

        // Commands with no payload still pass an empty string, because UnitySendMessage always
        // takes a string argument.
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

    // UnityNotify Message
    @Override
    public void stopMomentRecording(long duration) {
        LogUtil.i(TAG, "stopMomentRecording:" + duration);

        // The duration goes out as decimal text; for example, 15000 is sent as "15000".
        sendMessage(UnityMessageNotifyClassName, "StopMomentRecordingDuration", String.valueOf(duration));
    }

    @Override
    public void onStartMomentRecordingStatus(int state) {
        // For example, state -10011 becomes 1 (STARTING) and state 0 becomes 3 (SUCCESS); an
        // unlisted code such as -1 becomes 0.
        int status = changeErrorToStatus(state);

        // The release happens before the message, so the Moment task is already gone when Unity
        // receives status 0.
        if (status == RECORD_STATUS_FAIL) {
            RecorderManager.getInstance().releaseTask(RecordMode.Moment);
        }

        LogUtil.i(TAG, "onStartMomentRecordingStatus:" + state + ","
                + status);

        sendMessage(UnityMessageNotifyClassName, "onStartMomentRecordingStatus", String.valueOf(status));
    }

    @Override
    public void onStartManualRecordingStatus(int state) {
        // Unlike the moment and judgement paths, a failed status here releases no recorder task.
        int status = changeErrorToStatus(state);

        LogUtil.i(TAG, "onStartManualRecordingStatus:" + state + "," + status);

        sendMessage(UnityMessageNotifyClassName, "onStartManualRecordingStatus", String.valueOf(status));
    }

    @Override
    public void onStopManualRecording(long duration) {
        LogUtil.i(TAG, "onStopManualRecording:" + duration);

        sendMessage(UnityMessageNotifyClassName, "onStopManualRecordingDuration", String.valueOf(duration));
    }

    @Override
    public void onPrepareManualRecording(int duration) {
        LogUtil.i(TAG, "onPrepareManualRecording:" + duration);
        // Preparation is reported on the same onStartManualRecordingStatus method as a STARTING
        // value of 1, so Unity sees it exactly like a start reply with code -10011.
        int status = RECORD_STATUS_STARTING;

        sendMessage(UnityMessageNotifyClassName, "onStartManualRecordingStatus", String.valueOf(status));
    }

    @Override
    public void onStartJudgementRecordingStatus(int state) {
        int status = changeErrorToStatus(state);

        if (status == RECORD_STATUS_FAIL) {
            RecorderManager.getInstance().releaseTask(RecordMode.Judgement);
        }

        LogUtil.i(TAG, "onStartJudgementRecordingStatus:" + state + "," + status);

        sendMessage(UnityMessageNotifyClassName, "onStartJudgementRecordingStatus", String.valueOf(status));
    }

    @Override
    public void closedJudgementRecording(String json) {
        LogUtil.i(TAG, "closedJudgementRecording:" + json);

        sendMessage(UnityMessageNotifyClassName, "ClosedJudgementRecording", json);
    }

    @Override
    public void forceStopJudgementRecording() {
        LogUtil.i(TAG, "ForceStopJudgementRecording is Called");

        sendMessage(UnityMessageNotifyClassName, "ForceStopJudgementRecording", "");
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        LogUtil.i(TAG, "onShowVideoPlayer:" + (show ? 1 : 0));

        // The flag is sent as "1" or "0", not as "true" or "false".
        sendMessage(UnityMessageNotifyClassName, "OnShowVideoPlayer", String.valueOf(show ? 1 : 0));
    }

    @Override
    public void onVideoShareNotify(int status) {
        LogUtil.i(TAG, "onShareNotify:" + status);

        // The int status and the free-text notify in shareVideoNotify both target
        // OnVideoShareNotify, so that receiver may get either a number string or arbitrary text.
        sendMessage(UnityMessageNotifyClassName, "OnVideoShareNotify", String.valueOf(status));
    }

    @Override
    public void shareVideoUrl(String url) {
        LogUtil.i(TAG, "shareVideoUrl:" + url);
        sendMessage(UnityMessageNotifyClassName, "OnVideoShare", url);
    }

    @Override
    public void shareVideoNotify(String notify) {
        LogUtil.i(TAG, "shareVideoNotify:" + notify);
        sendMessage(UnityMessageNotifyClassName, "OnVideoShareNotify", notify);
    }

    /**
     * Looks up QMiApi for the plugin context on every call; when isUnity3d() is false, the message
     * is dropped without any log line.
     */
    public static void sendMessage(String gameObject, String method, String msg) {
        QMiApi qmiApi = QMiApi.getInstance(QMiCommon.getPluginContext());
        if (qmiApi.isUnity3d())
            UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    /**
     * Maps 0 to SUCCESS (3), -10011 to STARTING (1) and -10018 to RECORDING (2); every other code
     * keeps the initial FAIL (0).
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
                break;
        }

        return status;
    }

}

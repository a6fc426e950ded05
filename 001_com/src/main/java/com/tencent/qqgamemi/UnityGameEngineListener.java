/*
 * Forwards recording events to a Unity game as UnitySendMessage calls, always with a string
 * payload. Commands such as start, stop and engine type go to the GameJoySDK object, while status
 * and duration notifications go to GameJoyUnityNotify. Raw status codes are first mapped to small
 * values. For moment or judgement recording, a mapped value of 0 also starts recording in that
 * mode in the recorder before Unity is told.
 */
package com.tencent.qqgamemi;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.recording.PluginManager;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.util.video.UrlParser;
import com.unity3d.player.UnityPlayer;

public class UnityGameEngineListener implements
        GameEngineListener, GameEngineListener.RecordStartListener {

    private static String logTag = "UnityMessageEventPlugin";

    /**
     * Messages are dropped unless the plugin manager reports a Unity engine, so the static share
     * helpers have no effect on other engines.
     */
    public static void sendUnityMessage(String gameObject, String methodName, String message) {
        if (PluginManager.getInstance(QMiCommon.getPluginContext()).isUnityEngine()) {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        }
    }

    @Override
    public void startRecord() {
        LogUtil.info(logTag, "startRecord is Called");
        sendUnityMessage("GameJoySDK", "StartRecord", "");
    }

    @Override
    public void stopRecord() {
        LogUtil.info(logTag, "StopRecord is Called");
        sendUnityMessage("GameJoySDK", "StopRecord", "");
    }

    @Override
    public void getGameEngineType() {
        sendUnityMessage("GameJoySDK", "GetGameEngineType", "");
    }

    @Override
    public void stopMomentRecording(long duration) {
        LogUtil.info(logTag, "stopMomentRecording:" + duration);
        // Durations are sent as decimal strings; for example, 15000 becomes "15000".
        sendUnityMessage("GameJoyUnityNotify", "StopMomentRecordingDuration", String.valueOf(duration));
    }

    @Override
    public void onStartMomentRecordingStatus(int status) {
        int recordStatus = toRecordStatusCode(status);

        // Status 0 maps to 3 and does not start recording, while an unmapped code such as 5 maps
        // to 0 and starts moment recording.
        if (recordStatus == 0) {
            RecorderManager.getInstance().startMomentRecordWithType(QMiCommon.RecordMode.Moment);
        }
        LogUtil.info(logTag, "onStartMomentRecordingStatus:" + status + "," + recordStatus);
        sendUnityMessage("GameJoyUnityNotify", "onStartMomentRecordingStatus", String.valueOf(recordStatus));
    }

    @Override
    public void onStartManualRecordingStatus(int status) {
        int recordStatus = toRecordStatusCode(status);
        LogUtil.info(logTag, "onStartManualRecordingStatus:" + status + "," + recordStatus);
        sendUnityMessage("GameJoyUnityNotify", "onStartManualRecordingStatus", String.valueOf(recordStatus));
    }

    @Override
    public void onStopManualRecording(long duration) {
        LogUtil.info(logTag, "onStopManualRecording:" + duration);
        sendUnityMessage("GameJoyUnityNotify", "onStopManualRecordingDuration", String.valueOf(duration));
    }

    @Override
    public void onPrepareManualRecording(int retCode) {
        LogUtil.info(logTag, "onPrepareManualRecording:" + retCode);
        // Reports a fixed status of 1 through the manual-start notification, whatever retCode is.
        sendUnityMessage("GameJoyUnityNotify", "onStartManualRecordingStatus", String.valueOf(1));
    }

    @Override
    public void onStartJudgementRecordingStatus(int status) {
        int recordStatus = toRecordStatusCode(status);

        if (recordStatus == 0) {
            RecorderManager.getInstance().startMomentRecordWithType(QMiCommon.RecordMode.Judgement);
        }
        LogUtil.info(logTag, "onStartJudgementRecordingStatus:" + status + "," + recordStatus);
        sendUnityMessage("GameJoyUnityNotify", "onStartJudgementRecordingStatus", String.valueOf(recordStatus));
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        // Unity receives "1" when the player is shown and "0" when it is hidden.
        int showVal = show ? 1 : 0;
        LogUtil.info(logTag, "onShowVideoPlayer:" + showVal);
        sendUnityMessage("GameJoyUnityNotify", "OnShowVideoPlayer", String.valueOf(showVal));
    }

    /**
     * Turns a local video path into a share URL and sends it as OnVideoShare.
     */
    public static void shareVideo(String videoPath) {
        String url = UrlParser.parseVideoUrl(videoPath);
        sendVideoShareUrl(url);
    }

    public static void sendVideoShareUrl(String url) {
        LogUtil.info(logTag, "shareVideoUrl:" + url);
        sendUnityMessage("GameJoyUnityNotify", "OnVideoShare", url);
    }

    public static void sendVideoShareNotify(String url) {
        LogUtil.info(logTag, "shareVideoNotify:" + url);
        sendUnityMessage("GameJoyUnityNotify", "OnVideoShareNotify", url);
    }

    /**
     * Same mapping as RecordStatusCodes.toRecordStatus: -10018 to 2, -10011 to 1, 0 to 3 and
     * anything else to 0.
     */
    private static int toRecordStatusCode(int status) {
        int ret;

        switch (status) {
            case -10018:
                ret = 2;
                break;
            case -10011:
                ret = 1;
                break;
            case 0:
                ret = 3;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }
}

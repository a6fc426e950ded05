/*
 * Delivers recording commands and status notifications to a Unity game by calling
 * UnityPlayer.UnitySendMessage, which invokes a named method on a named GameObject with one string
 * argument. Commands (start, stop, engine type) go to the GameJoySDK object, and results and
 * notifications go to GameJoyUnityNotify, with every value turned into a string first. Each send
 * goes through sendToUnity, which rechecks that the engine is Unity, so calls outside a Unity game
 * are silently dropped. The moment, manual and judgement start-status callbacks convert the raw
 * code with a private mapping; the moment and judgement ones also switch the RecorderManager mode
 * on a converted 0.
 */
package com.tencent.qqgamemi.srp.messaging;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.engine.QMiApi;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.unity3d.player.UnityPlayer;

public class UnityMessagePlugin implements MessageListener, MessageListener.StartRecordListener {
    private static String TAG = "UnityMessageEventPlugin";

    public static void sendToUnity(String className, String methodName, String strParam) {
        // The engine check runs on every call and queries QMiApi each time, so UnitySendMessage is
        // never reached when the engine is not Unity.
        if (QMiApi.getInstance(PluginCommon.getPluginContext()).isUnityEngine()) {
            UnityPlayer.UnitySendMessage(className, methodName, strParam);
        }
    }

    @Override
    public void startRecord() {
        Logger.i(TAG, "startRecord is Called");
        UnityMessagePlugin.sendToUnity("GameJoySDK", "StartRecord", "");
    }

    @Override
    public void stopRecord() {
        Logger.i(TAG, "StopRecord is Called");
        UnityMessagePlugin.sendToUnity("GameJoySDK", "StopRecord", "");
    }

    @Override
    public void getGameEngineType() {
        UnityMessagePlugin.sendToUnity("GameJoySDK", "GetGameEngineType", "");
    }

    @Override
    public void stopMomentRecording(long duration) {
        Logger.i(TAG, "stopMomentRecording:" + duration);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "StopMomentRecordingDuration", String.valueOf(duration));
    }

    @Override
    public void onStartMomentRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = UnityMessagePlugin.convertStatus(recordingStatus);
        // A converted 0 occurs only for codes other than 0, -10011 and -10018; only then does the
        // recorder switch to Moment mode, before Unity is told the status.
        if (convertRecordingStatus == 0) {
            RecorderManager.getInstance().onRecordModeChanged(RecordMode.Moment);
        }
        Logger.i(TAG, "onStartMomentRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "onStartMomentRecordingStatus", String.valueOf(convertRecordingStatus));
    }

    @Override
    public void onStartManualRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = UnityMessagePlugin.convertStatus(recordingStatus);
        Logger.i(TAG, "onStartManualRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "onStartManualRecordingStatus", String.valueOf(convertRecordingStatus));
    }

    @Override
    public void onPrepareManualRecording(int status) {
        Logger.i(TAG, "onPrepareManualRecording:" + status);
        // Reuses the onStartManualRecordingStatus method name and always sends "1", so the Unity
        // side sees the same call as a manual start with converted status 1; status is only
        // logged.
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "onStartManualRecordingStatus", String.valueOf(1));
    }

    @Override
    public void onStartJudgementRecordingStatus(int recordingStatus) {
        int convertRecordingStatus = UnityMessagePlugin.convertStatus(recordingStatus);
        if (convertRecordingStatus == 0) {
            RecorderManager.getInstance().onRecordModeChanged(RecordMode.Judgement);
        }
        Logger.i(TAG, "onStartJudgementRecordingStatus:" + recordingStatus + "," + convertRecordingStatus);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "onStartJudgementRecordingStatus", String.valueOf(convertRecordingStatus));
    }

    @Override
    public void onClosedJudgementRecording(String judgementUIConfig) {
        Logger.i(TAG, "closedJudgementRecording:" + judgementUIConfig);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "ClosedJudgementRecording", judgementUIConfig);
    }

    @Override
    public void forceStopJudgementRecording() {
        Logger.i(TAG, "ForceStopJudgementRecording is Called");
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "ForceStopJudgementRecording", "");
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        // Unity receives "1" for true and "0" for false, since the argument must be a string.
        int status = (show ? 1 : 0);
        Logger.i(TAG, "onShowVideoPlayer:" + status);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "OnShowVideoPlayer", String.valueOf(status));
    }

    @Override
    public void onVideoShareNotify(int shareType) {
        Logger.i(TAG, "onShareNotify:" + shareType);
        UnityMessagePlugin.sendToUnity("GameJoyUnityNotify", "OnVideoShareNotify", String.valueOf(shareType));
    }

    // Maps a recording result code to the status value passed on to Unity
    private static int convertStatus(int status) {
        // Same table as MessageHelper.convertStatus: 0 gives 3, -10011 gives 1, -10018 gives 2,
        // and anything else, such as -5, stays 0. Changing one table without the other would make
        // Unity and the other engines report different statuses.
        int convertRecordingStatus = 0;
        if (status == 0) {
            convertRecordingStatus = 3;
        } else if (status == -10011) {
            convertRecordingStatus = 1;
        } else if (status == -10018) {
            convertRecordingStatus = 2;
        }

        return convertRecordingStatus;
    }
}

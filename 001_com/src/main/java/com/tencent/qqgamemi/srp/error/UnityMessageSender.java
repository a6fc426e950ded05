/*
 * Implements the engine interface for Unity games by turning each call into a
 * UnityPlayer.UnitySendMessage call with a target game object, a method name and a string
 * argument. Commands go to the "GameJoySDK" object, and status notifications go to
 * "GameJoyUnityNotify". Start-status results are first reduced to small status codes by
 * toStatusCode. A successful moment or judgement start also tells RecorderManager about the new
 * record mode. Every message passes through sendUnityMessage, which drops it unless the engine
 * info reports a Unity game.
 */
package com.tencent.qqgamemi.srp.error;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.init.PluginInitializer;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.unity3d.player.UnityPlayer;

class UnityMessageSender implements GameEngine, GameEngine.RecordStartListener {

    /**
     * Log tag shared by all calls in this class.
     */
    private static String tag = "UnityMessageEventPlugin";

    /**
     * Engine info is read again on every send. A message is silently dropped when the game is not
     * Unity, so a caller cannot tell whether it arrived.
     */
    public static void sendUnityMessage(String gameObjectName, String methodName, String msg) {
        if (PluginInitializer.getEngineInfo(PluginConfig.getPluginContext()).isUnityGame()) {
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, msg);
        }
    }

    @Override
    public void startRecord() {
        Logger.info(tag, "startRecord is Called");
        // Commands go to the "GameJoySDK" object with an empty argument, while the callbacks below
        // target "GameJoyUnityNotify".
        String gameObjectName = "GameJoySDK";
        String methodName = "StartRecord";
        sendUnityMessage(gameObjectName, methodName, "");
    }
    
    @Override
    public void stopRecord() {
        Logger.info(tag, "StopRecord is Called");
        String gameObjectName = "GameJoySDK";
        String methodName = "StopRecord";
        sendUnityMessage(gameObjectName, methodName, "");
    }

    @Override
    public void getGameEngineType() {
        String gameObjectName = "GameJoySDK";
        String methodName = "GetGameEngineType";
        sendUnityMessage(gameObjectName, methodName, "");
    }

    @Override
    public void stopMomentRecording(long durationInMs) {
        Logger.info(tag, "stopMomentRecording:" + durationInMs);
        // The duration is sent as a decimal string of milliseconds, for example 15000 becomes
        // "15000".
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "StopMomentRecordingDuration"; // methodName
        sendUnityMessage(gameObjectName, methodName, String.valueOf(durationInMs));
    }

    @Override
    public void onStartMomentRecordingStatus(int result) {
        // The mode switch happens only when the mapped code is 0. For example, result -10011 maps
        // to 1 and sends "1" with no mode change, while an unlisted result such as -1 maps to 0
        // and switches RecordMode to Moment.
        int statusCode = toStatusCode(result);
        if (statusCode == 0) {
            RecorderManager.getInstance().onModeChanged(RecordMode.Moment);
        }
        Logger.info(tag, "onStartMomentRecordingStatus:" + result + "," + statusCode);

        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "onStartMomentRecordingStatus"; // methodName
        sendUnityMessage(gameObjectName, methodName, String.valueOf(statusCode));
    }

    @Override
    public void onStartManualRecordingStatus(int result) {
        // Unlike the moment and judgement handlers, the manual start status never changes the
        // recorder mode here.
        int status = toStatusCode(result);
        Logger.info(tag, "onStartManualRecordingStatus:" + result + "," + status);
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "onStartManualRecordingStatus"; // methodName
        sendUnityMessage(gameObjectName, methodName, String.valueOf(status));
    }

    @Override
    public void onStopManualRecording(long durationInMs) {
        Logger.info(tag, "onStopManualRecording:" + durationInMs);
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "onStopManualRecordingDuration"; // methodName
        sendUnityMessage(gameObjectName, methodName, String.valueOf(durationInMs));
    }
    
    @Override
    public void onPrepareManualRecording(int statusCode) {
        Logger.info(tag, "onPrepareManualRecording:" + statusCode);
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "onStartManualRecordingStatus"; // methodName
        // The game receives the fixed value "1" on the same Unity method that carries manual start
        // status.
        sendUnityMessage(gameObjectName, methodName, String.valueOf(1));
    }

    @Override
    public void onStartJudgementRecordingStatus(int result) {
        int status = toStatusCode(result);
        if (status == 0) {
            // Same rule as the moment case: only a mapped status of 0 sets RecordMode.Judgement.
            RecorderManager.getInstance().onModeChanged(RecordMode.Judgement);
        }
        Logger.info(tag, "onStartJudgementRecordingStatus:" + result + "," + status);
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "onStartJudgementRecordingStatus"; // methodName
        sendUnityMessage(gameObjectName, methodName, String.valueOf(status));
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        // The game receives "1" when the player should be shown and "0" when it should be hidden.
        int code = show ? 1 : 0;
        Logger.info(tag, "onShowVideoPlayer:" + code);
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "OnShowVideoPlayer"; // methodName
        sendUnityMessage(gameObjectName, methodName, String.valueOf(code));
    }
    
    @Override
    public void shareVideoUrl(String videoUrl) {
        Logger.info(tag, "shareVideoUrl:" + videoUrl);
        String gameObjectName = "GameJoyUnityNotify"; // gameObjectName
        String methodName = "OnVideoShare"; // methodName
        // The URL is passed to the game unchanged, for example whatever GmUrlHelper.buildFileUrl
        // produced in the manager.
        sendUnityMessage(gameObjectName, methodName, videoUrl);
    }

	@Override
	public void shareVideoNotify(String videoId) {
		Logger.info(tag, "shareVideoNotify:" + videoId);
		String gameObjectName = "GameJoyUnityNotify";// gameObjectName
		String methodName = "OnVideoShareNotify";// methodName
		sendUnityMessage(gameObjectName, methodName, videoId);
	}
    
    // Maps an engine result code to the status value passed on to the game.
    private static int toStatusCode(int resultCode) {
        // Any result code not listed below keeps this default of 0.
        int status = 0;

        // Three result codes have their own value: -10018 gives 2, -10011 gives 1, and 0 gives 3.
        // For example, a start result of 0 reaches the game as "3".
        switch (resultCode) {
        case -10018:
            status = 2;
            break;
        case -10011:
            status = 1;
            break;
        case 0:
            status = 3;
            break;
        default:
            break;
        }

        return status;
    }
}

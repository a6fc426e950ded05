/*
 * Routes recording commands and status callbacks from the plugin to whichever game engine the
 * running game uses, through a lazily created process-wide instance. The constructor picks one
 * GameEngine implementation via EngineFactory and keeps it for the life of the instance. Each call
 * logs and then forwards to that engine. startRecord and onRecordingProgress are optional: they
 * reach the engine only if it also implements the matching listener interface. shareVideoData
 * turns video info into a file URL and hands it to shareVideoUrl.
 */
package com.tencent.qqgamemi.srp.error;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.init.PluginInitializer;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

public class GameEngineMessageManager implements GameEngine, GameEngine.RecordStartListener, GameEngine.RecordProgressListener {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    private static volatile GameEngineMessageManager instance;
    
    /**
     * Chosen once in the constructor and never reassigned here, so a later change in engine info
     * does not switch engines.
     */
    private GameEngine engine;
    
    private GameEngineMessageManager() {
        // The plugin context and engine info must be available by the first getInstance call,
        // because the engine is chosen at that moment.
        engine = EngineFactory.createEngine();
    }
    
    /**
     * The unlocked null check skips locking once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each creating a manager.
     */
    public static GameEngineMessageManager getInstance() {
        if (instance == null) {
            synchronized (GameEngineMessageManager.class) {
                if (instance == null) {
                    instance = new GameEngineMessageManager();
                }
            }
        }
        return instance;
    }
    
    @Override
    public void startRecord() {
        Logger.info("GameEngineMessageEventManager", "startRecord called.");
        // Only engines that also implement RecordStartListener get this call; for any other engine
        // it is logged and dropped. UnityMessageSender implements it, so Unity games receive
        // StartRecord.
        if (engine instanceof RecordStartListener) {
            ((RecordStartListener)engine).startRecord();
        }
    }
    
    @Override
    public void onRecordingProgress(int duration, int size, float progress) {
        Logger.info("GameEngineMessageEventManager", "startRecord called." + duration + ", " + size + ", " + progress);
        // UnityMessageSender does not implement RecordProgressListener, so for Unity games
        // progress updates stop at this log line.
        if (engine instanceof RecordProgressListener) {
            ((RecordProgressListener)engine).onRecordingProgress(duration, size, progress);
        }
    }

    @Override
    public void stopRecord() {
        Logger.info("GameEngineMessageEventManager", "stopRecord called.");
        // Part of GameEngine itself, so it is forwarded with no type check.
        engine.stopRecord();        
    }

    @Override
    public void getGameEngineType() {
        Logger.info("GameEngineMessageEventManager", "getGameEngineType called.");
        engine.getGameEngineType();
    }

    @Override
    public void onStartMomentRecordingStatus(int resultCode) {
        Logger.info("GameEngineMessageEventManager", "onStartMomentRecordingStatus called." + resultCode);
        engine.onStartMomentRecordingStatus(resultCode);
    }

    @Override
    public void onStartManualRecordingStatus(int resultCode) {
        Logger.info("GameEngineMessageEventManager", "onStartManualRecordingStatus called." + resultCode);
        engine.onStartManualRecordingStatus(resultCode);
    }

    @Override
    public void onStartJudgementRecordingStatus(int resultCode) {
        Logger.info("GameEngineMessageEventManager", "onStartJudgementRecordingStatus called." + resultCode);
        engine.onStartJudgementRecordingStatus(resultCode);
    }

    @Override
    public void stopMomentRecording(long durationInMs) {
        Logger.info("GameEngineMessageEventManager", "stopMomentRecording called." + durationInMs);
        engine.stopMomentRecording(durationInMs);
    }

    @Override
    public void onStopManualRecording(long durationInMs) {
        Logger.info("GameEngineMessageEventManager", "onStopManualRecording called." + durationInMs);
        engine.onStopManualRecording(durationInMs);
    }

    @Override
    public void onPrepareManualRecording(int statusCode) {
        Logger.info("GameEngineMessageEventManager", "onPrepareManualRecording called." + statusCode);
        engine.onPrepareManualRecording(statusCode);
    }

    @Override
    public void onShowVideoPlayer(boolean visible) {
        Logger.info("GameEngineMessageEventManager", "onShowVideoPlayer called.");
        engine.onShowVideoPlayer(visible);
    }

    @Override
	public void shareVideoNotify(String videoId) {
		Logger.info("GameEngineMessageEventManager", "shareVideoNotify:" + videoId);
		engine.shareVideoNotify(videoId);
	}
    
    // Shares the file URL built from the given video info.
    public void shareVideoData(String videoJsonInfo) {
        // Going through shareVideoUrl keeps the logging and forwarding for shared URLs in one
        // place.
        shareVideoUrl(RecordPathUtil.GmUrlHelper.buildFileUrl(videoJsonInfo));
    }

    @Override
    public void shareVideoUrl(String videoUrl) {
        Logger.info("GameEngineMessageEventManager", "shareVideoUrl:" + videoUrl);
        engine.shareVideoUrl(videoUrl);
    }

    /**
     * Checks run in a fixed order: Unity first, then native, else the default engine. A game whose
     * info reports both Unity and native gets the Unity sender.
     */
    private static class EngineFactory {
        public static GameEngine createEngine() {
            if (PluginInitializer.getEngineInfo(PluginConfig.getPluginContext()).isUnityGame()) {
                return new UnityMessageSender();
            } else if (PluginInitializer.getEngineInfo(PluginConfig.getPluginContext()).isNativeEngine()) {
                return new NativeGameEngine();
            } else {
                return new DefaultGameEngine();
            }
        }
    }
}

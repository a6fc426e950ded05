/*
 * Routes recording commands and status callbacks to the one engine-specific MessageListener that
 * matches the running game engine. The process-wide instance picks its delegate once, in the
 * constructor, by asking QMiApi whether the engine is Unity, then Unreal, and otherwise uses the
 * Cocos2dx plugin. The choice is never revisited, so the engine check must already answer
 * correctly when getInstance is first called. Every MessageListener method logs and forwards its
 * arguments unchanged, while the two start methods forward only when the delegate implements the
 * matching optional interface. The static report builders pass straight through to MessageHelper.
 */
package com.tencent.qqgamemi.srp.messaging;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.engine.QMiApi;

/**
 * 根据当前游戏引擎（Unity3D、Unreal、Cocos2dx）选择对应的消息插件，并将调用转发给它
 */
public class GameEngineMessageManager implements MessageListener, MessageListener.StartRecordListener, MessageListener.StartRecordParamsListener {
    /**
     * Set once in the constructor and never reassigned; all forwarding goes through it.
     */
    private MessageListener delegate;

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile GameEngineMessageManager instance;

    private GameEngineMessageManager() {
        delegate = EngineSelector.create();
    }

    /**
     * Checks once without the lock for the fast path, then again inside it, so that two threads
     * racing on first use create only one manager.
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
        Logger.i("GameEngineMessageEventManager", "startRecord called.");
        // Only the Unity and Unreal plugins implement StartRecordListener, so with the Cocos2dx
        // delegate this call is logged and dropped.
        if (delegate instanceof MessageListener.StartRecordListener) {
            ((StartRecordListener) delegate).startRecord();
        }
    }

    @Override
    public void startRecordWithParams(int videoWidth, int videoHeight, float videoRadio) {
        Logger.i("GameEngineMessageEventManager", "startRecord called." + videoWidth + ", " + videoHeight + ", " + videoRadio);
        // Only the Cocos2dx plugin implements StartRecordParamsListener, so under Unity or Unreal
        // this call does nothing beyond the log.
        if (delegate instanceof MessageListener.StartRecordParamsListener) {
            ((MessageListener.StartRecordParamsListener) delegate).startRecordWithParams(videoWidth, videoHeight, videoRadio);
        }
    }

    @Override
    public void stopRecord() {
        Logger.i("GameEngineMessageEventManager", "stopRecord called.");
        delegate.stopRecord();
    }

    @Override
    public void getGameEngineType() {
        Logger.i("GameEngineMessageEventManager", "getGameEngineType called.");
        delegate.getGameEngineType();
    }

    @Override
    public void stopMomentRecording(long duration) {
        Logger.i("GameEngineMessageEventManager", "stopMomentRecording called." + duration);
        delegate.stopMomentRecording(duration);
    }

    @Override
    public void onStartMomentRecordingStatus(int recordingStatus) {
        Logger.i("GameEngineMessageEventManager", "onStartMomentRecordingStatus called." + recordingStatus);
        delegate.onStartMomentRecordingStatus(recordingStatus);
    }

    @Override
    public void onStartManualRecordingStatus(int recordingStatus) {
        Logger.i("GameEngineMessageEventManager", "onStartManualRecordingStatus called." + recordingStatus);
        delegate.onStartManualRecordingStatus(recordingStatus);
    }

    @Override
    public void onPrepareManualRecording(int status) {
        Logger.i("GameEngineMessageEventManager", "onPrepareManualRecording called." + status);
        delegate.onPrepareManualRecording(status);
    }

    @Override
    public void onStartJudgementRecordingStatus(int recordingStatus) {
        Logger.i("GameEngineMessageEventManager", "onStartJudgementRecordingStatus called." + recordingStatus);
        delegate.onStartJudgementRecordingStatus(recordingStatus);
    }

    @Override
    public void onClosedJudgementRecording(String judgementUIConfig) {
        Logger.i("GameEngineMessageEventManager", "closedJudgementRecording called." + judgementUIConfig);
        delegate.onClosedJudgementRecording(judgementUIConfig);
    }

    @Override
    public void forceStopJudgementRecording() {
        Logger.i("GameEngineMessageEventManager", "forceStopJudgementRecording called.");
        delegate.forceStopJudgementRecording();
    }

    @Override
    public void onShowVideoPlayer(boolean show) {
        Logger.i("GameEngineMessageEventManager", "onShowVideoPlayer called.");
        delegate.onShowVideoPlayer(show);
    }

    @Override
    public void onVideoShareNotify(int shareType) {
        Logger.i("GameEngineMessageEventManager", "onVideoShareNotify called.");
        delegate.onVideoShareNotify(shareType);
    }

    public static String buildReport(boolean report, String reportType, String reportExtra, String videoID) {
        return MessageHelper.buildReport(report, reportType, reportExtra, videoID);
    }

    public static String buildDefaultReport() {
        return MessageHelper.buildDefaultReport();
    }

    private static class EngineSelector {
        public static MessageListener create() {
            // The order matters: an engine reported as both Unity and Unreal gets the Unity
            // plugin, and anything matching neither falls back to Cocos2dx.
            if (QMiApi.getInstance(PluginCommon.getPluginContext()).isUnityEngine()) {
                return new UnityMessagePlugin();
            } else if (QMiApi.getInstance(PluginCommon.getPluginContext()).isUnrealEngine()) {
                return new UnrealEngineMessagePlugin();
            } else {
                return new Cocos2dxMessagePlugin();
            }
        }
    }
}

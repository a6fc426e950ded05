/*
 * Process-wide singleton that selects one game-engine backend when first created and relays every
 * recording, judgement and video-player event to it, logging each call beforehand. The nested
 * factory makes the backend choice once, by querying QMiApi with the plugin context from
 * QMiCommon, and the instance keeps that result for its whole life, so an engine detected later is
 * never picked up. Only the two startRecord overloads are conditional: they forward only when the
 * backend implements the matching sub-interface. The static JSON helpers simply delegate to
 * GameEngineMessageEventHelper.
 */
package com.tencent.qqgamemi;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;

public class GameEngineMessageEventManager implements GameEngineMessageEvent, GameEngineMessageEvent.StartRecordEventWithNoParam, GameEngineMessageEvent.StartRecordEventWithWidthHeight {
    /**
     * Never null after construction, since each factory branch creates an object; the forwarding
     * methods therefore skip null checks.
     */
    private GameEngineMessageEvent mGameEngine = null;
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a reference to a
     * partially constructed instance.
     */
    private static volatile GameEngineMessageEventManager sInstance = null;

    private static final String TAG = "GameEngineMessageEventManager";

    private GameEngineMessageEventManager() {
        super();

        mGameEngine = GameEngineMessageEventFactory.createGameEngineMessageEvent();
    }

    public static GameEngineMessageEventManager getInstance(){
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two racing first callers from each building one and running engine
        // detection twice.
        if (sInstance == null) {
            synchronized (GameEngineMessageEventManager.class) {
                if (sInstance == null) {
                    sInstance = new GameEngineMessageEventManager();
                }
            }
        }

        return sInstance;
    }

    @Override
    public void startRecord() {
        LogUtil.i(TAG, "startRecord called.");
        // Backends lacking this sub-interface, such as NopGameEngineMessageEvent, turn the call
        // into a silent no-op after logging.
        if (mGameEngine instanceof StartRecordEventWithNoParam) {
            ((StartRecordEventWithNoParam)mGameEngine).startRecord();
        }
    }

    @Override
    public void startRecord(int width, int height, float interval) {
        LogUtil.i(TAG, "startRecord called." + width + ", " + height + ", " + interval);
        if (mGameEngine instanceof StartRecordEventWithWidthHeight) {
            ((StartRecordEventWithWidthHeight)mGameEngine).startRecord(width, height, interval);
        }
    }

    @Override
    public void stopRecord() {
        LogUtil.i(TAG, "stopRecord called.");
        // Unlike startRecord, this is forwarded unconditionally because the field's type
        // guarantees the base interface.
        mGameEngine.stopRecord();
    }

    @Override
    public void getGameEngineType() {
        LogUtil.i(TAG, "getGameEngineType called.");
        mGameEngine.getGameEngineType();
    }

    @Override
    public void stopMomentRecording(long duration) {
        LogUtil.i(TAG, "stopMomentRecording called." + duration);
        mGameEngine.stopMomentRecording(duration);
    }

    @Override
    public void onStartMomentRecordingStatus(int errorCode) {
        LogUtil.i(TAG, "onStartMomentRecordingStatus called." + errorCode);
        mGameEngine.onStartMomentRecordingStatus(errorCode);
    }

    @Override
    public void onStartManualRecordingStatus(int errorCode) {
        LogUtil.i(TAG, "onStartManualRecordingStatus called." + errorCode);
        mGameEngine.onStartManualRecordingStatus(errorCode);
    }

    @Override
    public void onPrepareManualRecording(int status) {
        LogUtil.i(TAG, "onPrepareManualRecording called." + status);
        mGameEngine.onPrepareManualRecording(status);
    }

    @Override
    public void onStartJudgementRecordingStatus(int errorCode) {
        LogUtil.i(TAG, "onStartJudgementRecordingStatus called." + errorCode);
        mGameEngine.onStartJudgementRecordingStatus(errorCode);
    }

    @Override
    public void closedJudgementRecording(String jsonStr) {
        LogUtil.i(TAG, "closedJudgementRecording called." + jsonStr);
        mGameEngine.closedJudgementRecording(jsonStr);
    }

    @Override
    public void forceStopJudgementRecording() {
        LogUtil.i(TAG, "forceStopJudgementRecording called.");
        mGameEngine.forceStopJudgementRecording();
    }

    @Override
    public void onShowVideoPlayer(boolean isShow) {
        LogUtil.i(TAG, "onShowVideoPlayer called.");
        mGameEngine.onShowVideoPlayer(isShow);
    }

    @Override
    public void onVideoShareNotify(int channel) {
        LogUtil.i(TAG, "onVideoShareNotify called.");
        mGameEngine.onVideoShareNotify(channel);
    }

    public static String getJudgementJsonInfo(boolean isReport, String reportType, String reportExtra, String videoID) {
        return GameEngineMessageEventHelper.getJudgementJsonInfo(isReport, reportType, reportExtra, videoID);
    }

    public static String getDefaultJudgementJsonInfo() {
        return GameEngineMessageEventHelper.getDefaultJudgementJsonInfo();
    }

    private static class GameEngineMessageEventFactory {
        public static GameEngineMessageEvent createGameEngineMessageEvent() {
            GameEngineMessageEvent event = null;

            // Unity takes precedence: Cocos2dx is queried only when the Unity check is false, and
            // if both are false the no-op backend is used.
            boolean isUnity3d = QMiApi.getInstance(QMiCommon.getPluginContext()).isUnity3d();
            if (isUnity3d) {
                event = new UnityMessageEvent();
            } else {
                boolean isCocos2dx = QMiApi.getInstance(QMiCommon.getPluginContext()).isCocos2dx();
                if (isCocos2dx) {
                    event = new Cocos2dxMessageEvent();
                } else {
                    event = new NopGameEngineMessageEvent();
                }
            }

            return event;
        }
    }
}

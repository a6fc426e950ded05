/*
 * Lazily creates one process-wide forwarder that picks a single engine bridge at construction and
 * relays every recording command and callback to it, logging each call. The bridge is chosen once
 * from QMiApi's engine checks and is never replaced afterwards. The two startRecord overloads
 * reach the bridge only when it implements the matching nested interface. The static JSON helpers
 * delegate to GameEngineMessageEventHelper without creating the instance.
 */
package com.tencent.qqgamemi.srp.broadcast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.util.PathUtil;

public class GameEngineMessageEventManager implements GameEngineMessageEvent, GameEngineMessageEvent.StartRecordEventWithNoParam, GameEngineMessageEvent.StartRecordEventWithWidthHeight {
    private static final String TAG = "GameEngineMessageEventManager";
    /**
     * volatile is needed so the double-checked locking in getInstance cannot hand another thread a
     * partly built instance.
     */
    private static volatile GameEngineMessageEventManager sInstance = null;
    private GameEngineMessageEvent mGameEngine = null;

    /**
     * Runs the engine checks once, so QMiCommon.getPluginContext must already be usable the first
     * time getInstance is called.
     */
    private GameEngineMessageEventManager() {
        mGameEngine = GameEngineMessageEventFactory.createGameEngineMessageEvent();
    }

    public static GameEngineMessageEventManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from both constructing one.
        if (sInstance == null) {
            synchronized (GameEngineMessageEventManager.class) {
                if (sInstance == null) {
                    sInstance = new GameEngineMessageEventManager();
                }
            }
        }
        return sInstance;
    }

    private static class GameEngineMessageEventFactory{
        public static GameEngineMessageEvent createGameEngineMessageEvent(){
            GameEngineMessageEvent gameEngine;
            // Unity is checked first, then Unreal, and every other case falls back to Cocos2d-x.
            // If both flags were true, Unity would win.
            if(QMiApi.getInstance(QMiCommon.getPluginContext()).isUnity3d()) {
                gameEngine = new UnityMessageEvent();
            } else if (QMiApi.getInstance(QMiCommon.getPluginContext()).isUnrealEngine()) {
                gameEngine =  new UnrealEngineMessageEvent();
            } else {
                gameEngine = new Cocos2dxMessageEvent();
            }
            return gameEngine;
        }
    }


    public void startRecord()
    {
        LogUtil.i(TAG, "startRecord called.");
        // If the bridge lacks the no-argument variant, as Cocos2dxMessageEvent does, the call only
        // logs and nothing starts.
        if (mGameEngine instanceof StartRecordEventWithNoParam) {
            ((StartRecordEventWithNoParam)mGameEngine).startRecord();
        }
    }

    public void startRecord(int frameRate, int birate, float quality)
    {
        LogUtil.i(TAG, "startRecord called." + frameRate + ", " + birate + ", " + quality);
        // The same silent skip applies here when the bridge does not implement the frame-rate
        // variant.
        if (mGameEngine instanceof StartRecordEventWithWidthHeight) {
            ((StartRecordEventWithWidthHeight)mGameEngine).startRecord(frameRate, birate, quality);
        }
    }

    public void stopRecord()
    {
        LogUtil.i(TAG, "stopRecord called.");
        // The remaining methods forward straight to the bridge with no checks.
        mGameEngine.stopRecord();
    }

    public void getGameEngineType()
    {
        LogUtil.i(TAG, "getGameEngineType called.");
        mGameEngine.getGameEngineType();
    }


    public void stopMomentRecording(long sum) {
        LogUtil.i(TAG, "stopMomentRecording called." + sum);
        mGameEngine.stopMomentRecording(sum);
    }

    public void onStartMomentRecordingStatus(int status) {
        LogUtil.i(TAG, "onStartMomentRecordingStatus called." + status);
        mGameEngine.onStartMomentRecordingStatus(status);
    }

    public void onStartManualRecordingStatus(int status) {
        LogUtil.i(TAG, "onStartManualRecordingStatus called." + status);
        mGameEngine.onStartManualRecordingStatus(status);
    }

    public void onStopManualRecording(long time) {
        LogUtil.i(TAG, "onStopManualRecording called." + time);
        mGameEngine.onStopManualRecording(time);
    }

    public void onPrepareManualRecording(int status) {
        LogUtil.i(TAG, "onPrepareManualRecording called." + status);
        mGameEngine.onPrepareManualRecording(status);
    }

    public void onStartJudgementRecordingStatus(int status){
        LogUtil.i(TAG, "onStartJudgementRecordingStatus called." + status);
        mGameEngine.onStartJudgementRecordingStatus(status);
    }

    public void closedJudgementRecording(String result) {
        LogUtil.i(TAG, "closedJudgementRecording called." + result);
        mGameEngine.closedJudgementRecording(result);
    }

    public void forceStopJudgementRecording() {
        LogUtil.i(TAG, "forceStopJudgementRecording called.");
        mGameEngine.forceStopJudgementRecording();
    }

    public void onShowVideoPlayer(boolean show) {
        LogUtil.i(TAG, "onShowVideoPlayer called.");
        mGameEngine.onShowVideoPlayer(show);
    }

    public void onVideoShareNotify(int showResult) {
        LogUtil.i(TAG, "onVideoShareNotify called.");
        mGameEngine.onVideoShareNotify(showResult);
    }

    public void shareVideoUrlByVideoId(String videoId){
        // Builds the share URL from the video id and sends it through shareVideoUrl, so it gets
        // the same logging and forwarding.
        String videoShareUrl = PathUtil.CommonUrl.createShareUrl(videoId);
        shareVideoUrl(videoShareUrl);
    }

    public void shareVideoUrl(String videoShareUrl) {
        LogUtil.i(TAG, "shareVideoUrl:" + videoShareUrl);
        mGameEngine.shareVideoUrl(videoShareUrl);
    }

    public void shareVideoNotify(String videoId) {
        LogUtil.i(TAG, "shareVideoNotify:" + videoId);
        mGameEngine.shareVideoNotify(videoId);
    }

    /**
     * Static so callers can build the JSON without triggering engine selection in the constructor.
     */
    public static String getJudgementJsonInfo(boolean isReport, String reportType, String reportExtra, String videoID)
    {
        return GameEngineMessageEventHelper.getJudgementJsonInfo(isReport, reportType, reportExtra, videoID);
    }

    public static String getDefaultJudgementJsonInfo()
    {
        return GameEngineMessageEventHelper.getDefaultJudgementJsonInfo();
    }
}

/*
 * Declares the callbacks a game engine binding implements to report recording results and
 * notifications. Two nested interfaces cover starting a recording with or without explicit width,
 * height and frame rate, and an implementation picks the start variant it supports.
 */
package com.tencent.qqgamemi;

/*
 * 引擎消息事件，和游戏引擎类型相关联
 */

public interface GameEngineMessageEvent {
	
    void getGameEngineType();
	
    void onStartMomentRecordingStatus(int error);
    void onStartManualRecordingStatus(int error);
    void onPrepareManualRecording(int LiveOptions);
    void onStartJudgementRecordingStatus(int error);

    void stopMomentRecording(long recordDurationMS);
    void stopRecord();
    void onShowVideoPlayer(boolean isPgc);

    //关闭模拟判定回调
    void closedJudgementRecording(String json);
    //模拟判定-异常停止
    void forceStopJudgementRecording();

    void onVideoShareNotify(int index);

    /**
     * 开启录像，需要指定录像的视频宽度、高度、间隔
     */
    interface StartRecordEventWithWidthHeight {
        void startRecord(int videoWidth,int videoHeight,float videoFPS);
    }
    /**
     * 开启录像
     */
    interface StartRecordEventWithNoParam {
        void startRecord();
    }
    
}

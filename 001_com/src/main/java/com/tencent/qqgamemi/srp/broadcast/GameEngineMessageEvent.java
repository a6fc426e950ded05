/*
 * Defines the engine bridge that GameEngineMessageEventManager forwards to. Starting a recording
 * is split into two optional nested interfaces, one per call signature. Each engine implements
 * whichever variant fits, and the manager selects it with instanceof checks.
 */
package com.tencent.qqgamemi.srp.broadcast;

public interface GameEngineMessageEvent {

    void stopRecord();

    void getGameEngineType();

    void stopMomentRecording(long sum);

    void onStartMomentRecordingStatus(int status);

    void onStartManualRecordingStatus(int status);

    void onStopManualRecording(long time);

    void onPrepareManualRecording(int status);

    void onStartJudgementRecordingStatus(int status);

    void closedJudgementRecording(String result);

    void forceStopJudgementRecording();

    void onShowVideoPlayer(boolean show);

    void onVideoShareNotify(int showResult);

    void shareVideoUrl(String videoShareUrl);

    void shareVideoNotify(String videoId);

    /**
     * The width and height in the name do not appear in the parameters; the call carries frame
     * rate, bit rate and quality.
     */
    interface StartRecordEventWithWidthHeight{
        void startRecord(int frameRate, int birate, float quality);
    }

    interface StartRecordEventWithNoParam{
        void startRecord();
    }

}

/*
 * Defines the calls the manager forwards to each engine plugin. The two start-record variants are
 * split into optional nested interfaces, so a plugin implements only the one its engine supports.
 */
package com.tencent.qqgamemi.srp.messaging;

public interface MessageListener {
    interface StartRecordListener {
        void startRecord();
    }

    /**
     * Implemented by the Cocos2dx plugin and by the manager; the manager checks for it with
     * instanceof before forwarding.
     */
    interface StartRecordParamsListener {
        void startRecordWithParams(int videoWidth, int videoHeight, float videoRadio);
    }

    void stopRecord();

    void onStartMomentRecordingStatus(int recordingStatus);

    void stopMomentRecording(long duration);

    void onClosedJudgementRecording(String judgementUIConfig);

    void onShowVideoPlayer(boolean show);

    void getGameEngineType();

    void onStartManualRecordingStatus(int recordingStatus);

    void forceStopJudgementRecording();

    void onPrepareManualRecording(int status);

    void onStartJudgementRecordingStatus(int recordingStatus);

    void onVideoShareNotify(int shareType);
}

/*
 * Callbacks that a game-engine bridge receives for recording: commands to stop recording and to
 * report the engine type, plus status codes, durations and video-player visibility; the nested
 * interface adds starting a recording.
 */
package com.tencent.qqgamemi;

public interface GameEngineListener {
    interface RecordStartListener {
        void startRecord();
    }

    void stopRecord();

    void getGameEngineType();

    void stopMomentRecording(long duration);

    void onStartMomentRecordingStatus(final int status);

    void onStartManualRecordingStatus(final int status);

    void onStopManualRecording(long duration);

    void onPrepareManualRecording(int retCode);

    void onStartJudgementRecordingStatus(final int status);

    void onShowVideoPlayer(boolean show);

}

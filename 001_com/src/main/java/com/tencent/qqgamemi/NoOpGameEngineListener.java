/*
 * Empty implementation of the recording callbacks, where every method does nothing. It implements
 * only the outer interface, so it cannot be passed where the nested start-record listener is
 * required.
 */
package com.tencent.qqgamemi;

public class NoOpGameEngineListener implements GameEngineListener {

    @Override
    public void stopRecord() {

    }

    @Override
    public void getGameEngineType() {

    }

    @Override
    public void stopMomentRecording(long duration) {

    }

    @Override
    public void onStartMomentRecordingStatus(int status) {

    }

    @Override
    public void onStartManualRecordingStatus(int status) {

    }

    @Override
    public void onStopManualRecording(long duration) {

    }

    @Override
    public void onPrepareManualRecording(int retCode) {

    }

    @Override
    public void onStartJudgementRecordingStatus(int status) {

    }

    @Override
    public void onShowVideoPlayer(boolean show) {

    }
}

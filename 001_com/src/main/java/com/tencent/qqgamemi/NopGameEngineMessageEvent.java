/*
 * A do-nothing GameEngineMessageEvent that the manager falls back to when the game is neither
 * Unity nor Cocos2dx, letting callers forward events without null checks.
 */
package com.tencent.qqgamemi;

/**
 * It implements neither start-record sub-interface, so the manager drops both startRecord
 * overloads entirely for this backend.
 */
public class NopGameEngineMessageEvent implements GameEngineMessageEvent {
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
    public void onStartMomentRecordingStatus(int errorCode) {

    }

    @Override
    public void onStartManualRecordingStatus(int errorCode) {

    }

    @Override
    public void onPrepareManualRecording(int status) {

    }

    @Override
    public void onStartJudgementRecordingStatus(int errorCode) {

    }

    @Override
    public void closedJudgementRecording(String jsonStr) {

    }

    @Override
    public void forceStopJudgementRecording() {

    }

    @Override
    public void onShowVideoPlayer(boolean isShow) {

    }

    @Override
    public void onVideoShareNotify(int channel) {

    }
}

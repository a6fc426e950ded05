/*
 * Adapts game engine events to a GameEngineLogic: each method forwards to one matching
 * GameEngineLogic call with the same arguments, and the draw and callMethod hooks hand its int
 * result straight back to the caller. The object holds no state other than that reference, so it
 * adds no call ordering of its own.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import com.tencent.qqgamemi.plugin.engine.GameEngineListener;

public class SdkRecordAgent$RecordGameEngineCallback implements GameEngineListener {
	private GameEngineLogic gameEngineLogic;

	/**
	 * The logic object is not null-checked here; every forwarding method dereferences it directly.
	 */
	public SdkRecordAgent$RecordGameEngineCallback(GameEngineLogic gameEngineLogic) {
		this.gameEngineLogic = gameEngineLogic;
	}

	@Override
	public void onStartRecordVideo() {
		this.gameEngineLogic.onStartRecord();
	}

	@Override
	public void onStartRecordVideo(long frameRate) {
		this.gameEngineLogic.onStartRecord(frameRate);
	}

	@Override
	public void onStopRecordVideo() {
		this.gameEngineLogic.onStopRecord();
	}

	public void onGameEnterForeground() {
		this.gameEngineLogic.onEnterForeground();
	}

	public void onGameEnterBackground() {
		this.gameEngineLogic.onEnterBackground();
	}

	@Override
	public void onUpdateVideoFrame() {
		this.gameEngineLogic.onUpdateFrame();
	}

	@Override
	public int onBeginDraw() {
		return this.gameEngineLogic.beginDraw();
	}

	@Override
	public int onEndDraw() {
		return this.gameEngineLogic.endDraw();
	}

	@Override
	public int onCallMethod(int methodType, int intValue1, int intValue2, int intValue3, int intValue4, int intValue5) {
		return this.gameEngineLogic.callMethod(methodType, intValue1, intValue2, intValue3, intValue4, intValue5);
	}
}

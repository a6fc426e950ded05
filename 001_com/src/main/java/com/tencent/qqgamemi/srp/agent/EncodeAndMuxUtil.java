/*
 * Process-wide singleton that ties a GameRecorder to a native per-frame render call. init stores
 * the quality, listener and callback and initialises the recorder. start begins recording and
 * reports a bitrate for the quality type. Each frame call wraps the native drawing call between
 * beginFrame and endFrame. stop stops and releases the recorder and then reports status to the
 * callback. init must come before start, stop and beginDraw, because those methods read fields
 * that init sets.
 */
package com.tencent.qqgamemi.srp.agent;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.av.AVPolicy;
import com.tencent.qqgamemi.srp.agent.av.GameRecorder;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;
import com.tencent.qqgamemi.srp.model.VideoQuality;

@SuppressLint("NewApi")
public class EncodeAndMuxUtil {
	private static final String TAG = "EncodeAndMuxUtil";
	private static final  int  CALL_METHOD_ID_COCOS2DX_ON_RECORDER_FRAME = 0x1001;
	private long 			mCocos2dxFuncPtr;
	private VideoQuality 	mVideoQuality;
	private RecordCallback 	mRecordCallback = null;
	private static EncodeAndMuxUtil instance = null;
	private GameRecorder	mGameRecoder = new GameRecorder();
	private RecordAgent.StartRecordListener mStartRecordListener = null;
	
	/**
	 * Lazily creates the shared instance on the first call; every later call returns that same
	 * object, which carries recorder state from start to stop.
	 */
	public static EncodeAndMuxUtil getInstance() {
		if (instance == null) {
			instance = new EncodeAndMuxUtil ();
		}
		return instance;
	}
	
	public void init(Context context,  long funcPtr, VideoQuality videoQuality, String outPath, RecordAgent.StartRecordListener listener, RecordCallback callback)
	{
		mCocos2dxFuncPtr 		= funcPtr;
		mVideoQuality    		= videoQuality;
		LogUtil.i(TAG, "mVideoQualityt:" + mVideoQuality.toString());
		mStartRecordListener    = listener;
		mRecordCallback  		= callback;
		// Only the quality type reaches the recorder here; width and height are supplied on each
		// frame through beginFrame instead.
		mGameRecoder.init(context, outPath, "", mVideoQuality.type, 0, 0);
	}
	
	public void onRecorderFrame () {	
		if (mVideoQuality == null)
			return;
		//开始录制回调cocos2dx层获取渲染OpenGL数据
		boolean isRecording = mGameRecoder.beginFrame(mVideoQuality.videoWidth, mVideoQuality.videoHeight);
		// The native call and endFrame run only when beginFrame reports an active recording, so
		// frames outside start/stop do no encoder work.
		if (isRecording)
		{
			MMCodecSdk.getInstance().CallMethod(CALL_METHOD_ID_COCOS2DX_ON_RECORDER_FRAME, (int)mCocos2dxFuncPtr, 0, 0, 0, 0);
			mGameRecoder.endFrame();
		}
	}
	
	public int beginDraw () {
		if (mGameRecoder != null) {
			boolean isBeginFrame = mGameRecoder.beginFrame(mVideoQuality.videoWidth, mVideoQuality.videoHeight);
			// Returns 1 when beginFrame accepted the frame and 0 otherwise, including when no
			// recorder exists.
			return isBeginFrame ? 1 : 0;
		}
	
		return 0;
	}
	
	public int endDraw () {
		if (mGameRecoder != null) {
			boolean isOverFrame = mGameRecoder.endFrame();
			return isOverFrame ? 1 : 0;
		}
		return 0;
	}
	
	public void start () {
		//Start Recoder
		mGameRecoder.startRecording();
		// Reports success with the literal true, together with the quality type and its bitrate;
		// for example STANDARD_DEFINITION yields 1200000.
		mStartRecordListener.onStartFinish(mVideoQuality.type, AVPolicy.getBitRate(mVideoQuality.type), true);
	}
	
	public void stop() {
		mGameRecoder.stopRecording();
		mGameRecoder.release();
		// Status 1 and -1 are sent only after the recorder has been released.
		mRecordCallback.onStatus(1, -1);
	}
	
}

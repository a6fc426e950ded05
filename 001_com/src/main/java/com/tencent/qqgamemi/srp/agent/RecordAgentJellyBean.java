/*
 * Static entry points that forward recording start, stop and per-frame draw calls to the shared
 * EncodeAndMuxUtil instance, logging each beginDraw and endDraw.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.model.VideoQuality;

public class RecordAgentJellyBean {
	
	private static String TAG = "RecordAgentJellyBean";

	public static void start(Context context, long funcPtr, VideoQuality videoQuality, String outPath, 
			RecordAgent.StartRecordListener listener, RecordCallback callback)
	{
		// init must run before start, because start reads the listener and quality that init
		// stores.
		EncodeAndMuxUtil.getInstance().init(context, funcPtr, videoQuality, outPath, listener, callback);
		EncodeAndMuxUtil.getInstance().start();
	}
	
	public static void stop()
	{
		EncodeAndMuxUtil.getInstance().stop();
	}
	
	public static void onRecorderFrame () {	
		
		EncodeAndMuxUtil.getInstance().onRecorderFrame();
	}
	
	public static int beginDraw () {

		LogUtil.i(TAG, "start beginDraw ");
		return EncodeAndMuxUtil.getInstance().beginDraw();
	}
	
	public static int endDraw () {

		LogUtil.i(TAG, "start endDraw ");
		return EncodeAndMuxUtil.getInstance().endDraw();
	}

}

/*
 * Abstract base for recorder backends. init checks free storage and the native codec library,
 * throwing on either failure. It creates the video directories on the first successful call, then
 * calls the subclass's initRecordAgent every time. The four-argument startRecord reads quality and
 * orientation from the settings and forwards to the abstract overload that subclasses implement
 * along with stopping and time-stamp cutting.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.content.Context;

import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.media.info.VideoQuality;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;

/**********************************************
 * 		RecordAgent，提供通用录像接口
 **********************************************/
public abstract class RecordAgent {
	
	/**
	 * Reports the outcome of a start as three integer states: overall, codec and window.
	 */
	public interface StartRecordListener {
		
		void onStartFinish(int state, int codecState, int windowState);
		
	}
	
	public static final String RECORD_CONFIG_NAME = "srp_rcord_config.json";
	
	public static final int ORIENTATION_PORTRAIT = 0;//竖屏录制
	public static final int ORIENTATION_LANDSCAPE = 1;//横屏录制
	
	public static final int AVAILABLE_SPACE_NOTIFY_NOT_ENOUGH = 100;
	public static final int AVAILABLE_SPACE_NOTIFY_NOT_ENOUGH_HIGH = 50 * 4;
	public static final int AVAILABLE_SPACE_NOTIFY_NOT_ENOUGH_HIGHEST = 10 * 50;
	/**
	 * Compared against free space in MB in init, so under 50 MB init throws
	 * StorageSpaceNotEnoughException.
	 */
	public static final int AVAILABLE_SPACE_REFUSE_RECORD = 50;
	public static final int AVAILABLE_SPACE_AUTO_STOP_RECORD = 50;

	private static final String TAG = "RecordAgent";

	/**
	 * Ensures the directory setup in init runs only once, and only after both checks pass.
	 */
	private volatile boolean mInit = false;

	/**
	 * Both checks run on every call, before the one-time path setup, so a failing call never sets
	 * mInit.
	 */
	public void init(Context context) {
		
		if (!Utility.Space.isExternalAvailable()
				|| Utility.Space.getExternalAvailableSpaceInMB() < AVAILABLE_SPACE_REFUSE_RECORD) {
			throw new StorageSpaceNotEnoughException("external storage not available or space not enough!");
		}

		if (!MMCodecSdk.getInstance().isSystemLoadSuccess()) {
			throw new UnsatisfiedLinkException("system load mmcodecsdk.so fail!");
		}
		
		if (!mInit) {
			// 初始化视频路径
			PathUtil.getVideoPath();
			PathUtil.getManualVideoPath();

			mInit = true;
		}
		
		initRecordAgent(context);
	}

	/**
	 * Width, height and the quality type come from the stored VideoQuality. The bitrate is passed
	 * as 0.
	 */
	public void startRecord(String outputFile,
			RecordAgent.StartRecordListener listener,
			RecordCallback callback) {
		VideoQuality quality = RecordSettings.getInstance().getVideoQuality();
		int orientation = QMiConfig.getInstance().getSupportedOrientation();
		int width = quality.videoWidth;
		int height = quality.videoHeight;
		int bitrate = 0;
		int which = quality.type;

		startRecord(width, height, which, bitrate, orientation, outputFile,
				listener, callback);
	}

	protected abstract boolean readGamejoyLogo(Context context);

	protected abstract void initRecordAgent(Context context);

	public abstract void startRecord(int videoWidth, int videoHeight,
			int which, long bps, int orientation, String outputFile,
			RecordAgent.StartRecordListener listener, RecordCallback callback);


	public abstract boolean stopRecrod();
	
	public abstract void releaseRecordCallback();

	/**
	 * Cut-only overload writing a single output file for the given start and end ranges.
	 */
	public abstract int setTimeStamp(String baseFileName,
									 String videoFileName, long[] startStamp, long[] endStamp);

	/***************************************
	 * set video cut & compound info
	 **************************************/
	public abstract int setTimeStamp(String baseFileName,
			String[] videoFileName, long[] startStamp, long[] endStamp,
			int[] videoPriority, long[] compoundStartTimeStamp,
			long[] compoundEndTimeStamp);

}

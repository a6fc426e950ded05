/*
 * Base class for a recording back end. init checks storage and creates the video directories once
 * before calling initRecordAgent, and the three-argument startRecord fills in quality and
 * orientation from the settings before calling the abstract full startRecord. Subclasses supply
 * starting, stopping, cut timestamps and callback release.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;

import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;

public abstract class RecordAgent {
	
    private static final String TAG = "RecordAgent";

	//模拟横屏横录制 横屏
	public static final int ORIENTATION_LANDSCAPE = 1;
	//模拟竖屏横录制 竖屏
	public static final int ORIENTATION_PORTRAIT = 0;

	public static final String RECORD_CONFIG_NAME = "srp_rcord_config.json";
	
	/**
	 * init compares AVAILABLE_SPACE_AUTO_STOP_RECORD against free external space in MB.
	 */
	public static final int AVAILABLE_SPACE_NOTIFY_NOT_ENOUGH = 100;
	public static final int AVAILABLE_SPACE_NOTIFY_NOT_ENOUGH_HIGH = 200;
	public static final int AVAILABLE_SPACE_NOTIFY_NOT_ENOUGH_HIGHEST = 500;
	public static final int AVAILABLE_SPACE_AUTO_STOP_RECORD = 50;
	public static final int AVAILABLE_SPACE_REFUSE_RECORD = 50;

	/**
	 * Makes init's directory setup happen only once; volatile so a later call on another thread
	 * sees the updated value.
	 */
	private volatile boolean mInit = false;

	/**
	 * init record
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Throws StorageSpaceNotEnoughException instead of returning when storage is unavailable
		// or has under 50 MB free, say 40 MB; this check runs on every call, not just the first.
		if (!Utility.Space.isExternalAvailable()
				|| Utility.Space.getExternalAvailableSpaceInMB() < AVAILABLE_SPACE_AUTO_STOP_RECORD) {
			throw new StorageSpaceNotEnoughException(
					"external storage not available or space not enough!");
		}

		if (!mInit) {
			PathUtil.getVideoPath();
			PathUtil.getManualVideoPath();
			PathUtil.getJudgementVideoPath();

			mInit = true;
		}
		initRecordAgent(context);
	}

	protected abstract void initRecordAgent(Context context) ;
	
	/**
	 * 读取ICON
	 * @param context
	 * @return
	 */
	protected abstract boolean readGamejoyLogo(Context context);

	/**
	 * stop record
	 */
	public abstract boolean stopRecrod() ;

	/**
	 * set time stamp for clip
	 */
	public abstract int setTimeStamp(String fliePath, String cutFileName,
			long[] startTimeStamps, long[] stopTimeStamps) ;

	public abstract int setTimeStamp(String fliePath, String[] cutFileName,
			long[] startTimeStamps, long[] stopTimeStamps, int[] priority) ;

	/**
	 * start record with the configured video quality and orientation
	 * 
	 * @param filePath
	 *            the path of output file
	 */
	public void startRecord(String filePath,
			StartRecordListener startRecordListener,
			RecordCallback recordCallback) {
		// The quality's type is passed as the desBitrate argument and 0L as the duration.
		VideoQuality vQuaity = RecordSettings.getInstance().getVideoQuality();
		int supportOrientation = QMiConfig.getInstance().getSupportedOrientation();
		startRecord(vQuaity.videoWidth,
				vQuaity.videoHeight, vQuaity.type, 0L, 
				supportOrientation, filePath, startRecordListener,
				recordCallback);
	}

	/** Start recording **/
	public abstract void startRecord(int videoWidth, int videoHeight,
			int desBitrate, long duration, int supportOrientation, String filePath,
			StartRecordListener startRecordListener,
			RecordCallback recordCallback);
	
	/**
	 * release record callback
	 */
	public abstract void releaseRecordCallback();

	/**
	 * Receives the outcome of a start with its result code and the recording width and height.
	 */
	public interface StartRecordListener {
		/**
		 * call when start record
		 */
		void onStartFinish(int result, int width, int height);
	}
	
	
}

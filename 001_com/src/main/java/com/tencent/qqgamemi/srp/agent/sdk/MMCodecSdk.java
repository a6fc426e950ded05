/*
 * Loads a native media codec library and exposes it to Java through one shared instance. The
 * library is loaded in the static initializer when the class is first used. A load failure is
 * logged and does not stop the class from initializing. The native methods set up, drive and stop
 * screen recording, read a logo from assets, and cut MP4 files by time ranges. SdkRecordAgent
 * reaches them through getInstance() and passes libNameRoot on to StartRecord.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import android.content.res.AssetManager;

import com.tencent.component.utils.ProcessUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordCallback;

public class MMCodecSdk {

	private static final String TAG = "MMCodecSdk";
	/**
	 * Assigned once in the static block as the parent of the app's files directory plus "/lib/".
	 * For example, /data/data/pkg/files gives /data/data/pkg/lib/.
	 */
	public static final String libNameRoot;
	private static final String LIB_NAME = "MMCodecSdk";
	private static final String LIB_COPY_NAME = "libMMCodecSdkCopy.so";

	//录屏类型
	public static final int TYPE_RECORDE = 0;

	//是否加载成功
	private static boolean isLoadSuccess = false;
	static {
		String lastError = null;
		// The plugin context is dereferenced during class initialization, so it must already be
		// available the first time any member of this class is touched.
		libNameRoot = QMiCommon.getPluginContext().getApplicationContext().getFilesDir().getParentFile().getPath() + "/lib/";
		LogUtil.i(TAG,"start to load lib " + LIB_NAME + " in "+ ProcessUtils.myProcessName(SCRPlugin.getInstance().getContext())+"("+android.os.Process.myPid()+")");
		String fileName = libNameRoot + "lib" + LIB_NAME + ".so";
		try {
			// System.load needs an absolute path, here for example
			// /data/data/pkg/lib/libMMCodecSdk.so. If it fails, the error is caught, so the class
			// still loads, but each native method then throws UnsatisfiedLinkError when called.
			System.load(fileName);
			isLoadSuccess = true;
			LogUtil.i(TAG,"isloadSuccess "+ isLoadSuccess+ ": ");
		} catch (UnsatisfiedLinkError e) {
			isLoadSuccess = false;
			lastError = e.getMessage();
			LogUtil.e(TAG, lastError, e);
		}
	}

	/**
	 * Static initializers run in textual order, so sInstance is assigned after the load attempt
	 * above. Any caller of this method therefore sees an instance whose library load has already
	 * been tried.
	 */
	public static MMCodecSdk getInstance() {
		return sInstance;
	}

	/**
	 * 设置QMi版本
	 */
	public native void SetQmiVersion(int qmiVersion);

	/**
	 * 从assets读取logo
	 */
	public native boolean ReadLogoFromAssets(AssetManager assetManager, String logoName);

	/**
	 * 设置录制的横竖屏方式
	 */
	public native void SetOrientMode(int nOritentMode);

	/**
	 * 设置manufacturer和model
	 */
	public native void setManufacAndModel(String manufacturer, String model);

	public native void getCameraInfo(byte[] data, int outr, int outc, int num, int type, int angle);

	public native void getLiveInfo(String filePath, int logoName, int num, byte[] langle, long nCurlangle);

	/**
	 * 获得mp4文件的信息
	 */
	public native float[] GetMediaInfo(String filePath);

	/**
	 * 开始录制
	 */
	public native boolean StartRecord(int nSource, int nFpsViewport,
			int ngbitrate, int nwidth, int nheight, int nsvrwidth, int nsvrheight,
			int nOritentMode, String pOutPutPathAnsi, String ffmpegnative_StartPath,
			String recordSrvWhiteList,Class callclass, RecordCallback callback,
			long funcPtr, int gameEngineType, String waterConfig, int modeType, boolean bRecordSystemAudio);

	/**
	 * 停止录制
	 */
	public native void StopRecord();

	/**
	 * 通知录制一帧
	 */
	public native void OnRecordeFrame();

	/**
	 * Called from the game engine's draw callbacks; the int results go back to the engine
	 * unchanged.
	 */
	public native int BeginDraw();
	public native int EndDraw();

	/**
	 * 按时间轴截取mp4文件，输出到多个文件
	 */
	public native int setTimeStamp(String inputPath,  String[] outputPath , long beginTime[], long[] endTime, int[] map);

	/**
	 * 按时间轴截取mp4文件，输出到一个文件
	 */
	public native int setTimeStampAll(String inputPath, String outputPath, long startTime[], long endTime[]);
	public native boolean AudioDecode(AssetManager assetManager, String str);

	/**
	 * 释放
	 */
	public native void ReleaseCallback();

	/**
	 * 设置Callback
	 */
	public native boolean SetCallback(Class cls, RecordCallback callback);

	/**
	 * Receives the method id and five ints exactly as the game engine passed them to its callback.
	 */
	public native int CallMethod(int methodID, int param1, int param2, int param3, int param4, int param5);

	/**
	 * Created eagerly during class initialization; the private constructor keeps this the only
	 * instance.
	 */
	private static volatile MMCodecSdk sInstance = new MMCodecSdk();

	private MMCodecSdk() {
	}

}

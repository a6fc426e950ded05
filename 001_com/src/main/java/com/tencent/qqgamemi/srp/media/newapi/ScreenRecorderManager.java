/*
 * Drives system screen recording from a floating panel: the first startRecord asks the system for
 * a screen-capture grant, and onActivityResult checks that grant and hands it, with the path, size
 * and bit rate, to ScreenRecorderService through the plugin helper. stopRecord, pauseRecord and
 * resumeRecord then send the matching action. A single shared instance holds curRecordAction, and
 * each call does nothing when the state already equals the action it would set, so repeated taps
 * send one request. The second startRecord records again with the last kept grant.
 * registerRecordCallback turns the service's event-center notices into start and stop callbacks,
 * the stop one carrying elapsed seconds.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordUtil;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.ui.SystemRecordDialog;

@TargetApi(21)
public class ScreenRecorderManager {
	private static ScreenRecorderManager mScreenRecorderMgr;
	private static String TAG = ScreenRecorderManager.class.getSimpleName();
	/**
	 * Holds only ScreenRecorderService action constants, so the != checks below compare these
	 * shared constant references; it begins at ACTION_PREPARE.
	 */
	private String curRecordAction = ScreenRecorderService.ACTION_PREPARE;
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 1; //捕获屏幕(录屏)请求码
	public static final String SCREEN_RECORDER_SERVICE = "com.tencent.qqgamemi.srp.media.newapi.ScreenRecorderService"; //录屏服务名
	
	private ScreenRecorderManager(){}
	
	/**
	 * Builds the one instance on first call; the state, the kept grant and the callback live on it
	 * across calls.
	 */
	public static ScreenRecorderManager getInstance(){
		if(null == mScreenRecorderMgr){
			mScreenRecorderMgr = new ScreenRecorderManager();
		}
		
		return mScreenRecorderMgr;
	}

    /**
     * 开始录屏
     * @param panel
     * @param context 
     * @param onSystemRecorderPermissionListener
     */
	@SuppressLint("NewApi")
	public void startRecord(FloatPanel panel, Context context, SystemRecordDialog.OnSystemRecorderPermissionListener onSystemRecorderPermissionListener){

		LogUtil.i(TAG, "ScreenRecorderManager  startRecord before  ---");
		// Skips while a capture grant is pending (ACTION_START_BEFORE); any other state, including
		// a running ACTION_START, is reset to ACTION_PREPARE so onActivityResult will accept the
		// next grant.
		if(curRecordAction != ScreenRecorderService.ACTION_START_BEFORE){
			curRecordAction = ScreenRecorderService.ACTION_PREPARE;
			LogUtil.i(TAG, "ScreenRecorderManager  startRecord  ---");
			
			// get MediaProjectionManager
	        final MediaProjectionManager manager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	        final Intent permissionIntent = manager.createScreenCaptureIntent();
	        final PackageManager pm = context.getPackageManager();
	        // A null ActivityInfo means no activity on the device answers the capture intent.
	        final ActivityInfo info = permissionIntent.resolveActivityInfo(pm, 0);
	        
	        final boolean intentAvailable = info != null;

	        if (intentAvailable) {
	        	// The answer comes back through onActivityResult with request code 1.
	        	panel.startActivityForResult(false, permissionIntent, REQUEST_CODE_SCREEN_CAPTURE);
	        } else {
				//手机不支持系统层录屏功能
	        	if(onSystemRecorderPermissionListener != null){
	        		// -10020 tells the listener that system-level recording is unsupported; no
	        		// request is made and the state stays ACTION_PREPARE.
	        		onSystemRecorderPermissionListener.onResult(-10020);
	        	}
			}
	        LogUtil.i(TAG, "ScreenRecorderManager  startRecord --end");
        }
	}
	
	/**
	 * Returns true when the start was handed to the service or when the request code is not 1;
	 * returns false when the grant is refused, the state isn't ACTION_PREPARE, or the path or
	 * current game package is empty, and refusal or empty input resets the state to
	 * ACTION_PREPARE.
	 */
	public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data, String videoFilePath, int width, int height, int bitRate){
		LogUtil.v(TAG, "onActivityResult:" + "resultCode=" + resultCode + ",data=" + data + ",videoFilePath=" + videoFilePath);
        if (REQUEST_CODE_SCREEN_CAPTURE == requestCode) {
	        if (Activity.RESULT_OK == resultCode ) {
	        	// Kept for startRecord(Context, int, Intent), which records again with this grant.
	        	mPermissionData = new Object[] { resultCode, data };
	        	// One grant is used per prepare: once startScreenRecorder has set ACTION_START, a
	        	// second result is logged and rejected.
	        	if(curRecordAction == ScreenRecorderService.ACTION_PREPARE){
		        	// Set before the path check; an empty path or package name puts the state back
		        	// to ACTION_PREPARE.
		        	curRecordAction = ScreenRecorderService.ACTION_START_BEFORE;
	        		String pkgName = QMiCommon.Application.getCurGamePkgName();
		        	if(!TextUtils.isEmpty(videoFilePath) && !TextUtils.isEmpty(pkgName)){
		        		//启动录屏服务
						startScreenRecorder(context, resultCode, data, videoFilePath, width, height, bitRate);
		        	}else{
		        		curRecordAction = ScreenRecorderService.ACTION_PREPARE;
		        		return false;
		        	}
	        	}else{
	        		LogUtil.e(TAG, "onActivityResult curRecordAction aren't prepare!");
	        		return false;
	        	}
				
			} else {
				curRecordAction = ScreenRecorderService.ACTION_PREPARE;
				return false;
			}
		}
       return true;
	}
	
	/**
	 * Start and stop of a recording begun with startRecord(Context, int, Intent).
	 */
	public interface IRecordCallback {
		void onStart();

		/** recordTime: seconds from start to stop. */
		void onStop(long recordTime);
	}

	/**
	 * Replaced by a new array on each successful grant, never filled in place.
	 */
	private Object[] mPermissionData = new Object[2];
	private IRecordCallback mRecordCallback;
	private String mRecordPath;
	/**
	 * Wall-clock milliseconds of the last start-success event; it stays 0 until such an event
	 * arrives.
	 */
	private long mRecordStartTime;
	/**
	 * Created once; later registerRecordCallback calls only swap mRecordCallback, which the
	 * observer reads on each event.
	 */
	private Observer mRecordObserver;

	/**
	 * {Integer result code, Intent grant} of the last granted capture request; [1] is null until
	 * one is granted.
	 */
	public Object[] getScreenCapturePermissionData() {
		return mPermissionData;
	}

	/** The file of the last recording begun with startRecord(Context, int, Intent). */
	public String getRecordPath() {
		return mRecordPath;
	}

	/**
	 * Records a new manual video with a grant kept from an earlier request, at the configured
	 * quality.
	 */
	public void startRecord(Context context, int resultCode, Intent data) {
		VideoQuality quality = RecordSettings.getInstance().getVideoQuality();
		// Each call names a new manual-video file, so getRecordPath moves to it even if the start
		// is later refused.
		mRecordPath = PathUtil.createVideoManualVideoFilePath();
		// Forcing ACTION_PREPARE lets onActivityResult pass its state check even during a
		// recording; the service itself ignores a start while it already has a muxer.
		curRecordAction = ScreenRecorderService.ACTION_PREPARE;
		// Request code 1 makes onActivityResult treat this like a fresh grant from the dialog.
		onActivityResult(context, REQUEST_CODE_SCREEN_CAPTURE, resultCode, data, mRecordPath,
				quality.videoWidth, quality.videoHeight, RecordUtil.getBitRate(quality.type));
	}

	/**
	 * The callback hears the service's start (status 16) and finish events.
	 */
	public void registerRecordCallback(IRecordCallback callback) {
		mRecordCallback = callback;
		if (mRecordObserver != null) {
			return;
		}
		mRecordObserver = new Observer() {
			@Override
			public void onNotify(Event event) {
				// Read once per event so the null check and the call use the same callback.
				IRecordCallback cb = mRecordCallback;
				if (cb == null || event == null) {
					return;
				}
				// A start counts only when the value parsed from params at index 0, with -1001 as
				// the fallback, equals the start-success status; the service's muxer-fail status
				// on the same event gives no onStart.
				if (event.what == EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_START && PluginCMDParser.parser(event.params, 0, -1001) == EventConst.StatusCode.STATUS_VALUE_START_SUCCESS) {
					mRecordStartTime = System.currentTimeMillis();
					cb.onStart();
				} else if (event.what == EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_COMPLETE) {
					// Elapsed seconds round down: a complete event 65,400 ms after the start gives
					// 65.
					cb.onStop((System.currentTimeMillis() - mRecordStartTime) / 1000);
				}
			}
		};
		// Registers for every SystemRecorderStatuNotify code and filters by what inside onNotify.
		EventCenter.getInstance().addUIObserver(mRecordObserver, "SystemRecorderStatuNotify", EventConst.SystemRecorderStatuNotify.WHAT_ALL);
	}

	/**
	 * 停止录屏
	 * @param context
	 */
	public void stopRecord(Context context){
		// Sends stop once for each stop state; calling again before another action does nothing.
		if(curRecordAction != ScreenRecorderService.ACTION_STOP){
			curRecordAction = ScreenRecorderService.ACTION_STOP;
			LogUtil.i(TAG, "stopRecord======");
			
			//直接调用停止录屏服务的方法
			Intent intent = new Intent(context, ScreenRecorderService.class);
			intent.setAction(ScreenRecorderService.ACTION_STOP);
			context.startService(intent);
			
			//插件调用停止录屏服务的方法
			Bundle bundle = new Bundle();
			bundle.putString("action", ScreenRecorderService.ACTION_STOP);
	        SCRPlugin.getInstance().getPluginHelper().startLeafService(context, 
					SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, bundle);
		}
		
	}
	
	/**
	 * 恢复录屏
	 * @param context
	 */
	public void resumeRecord(Context context) {
		LogUtil.i(TAG, "resumeRecord======");
		// Same guard and two-way dispatch as stopRecord, keyed on ACTION_RESUME.
		if(curRecordAction != ScreenRecorderService.ACTION_RESUME){
			curRecordAction = ScreenRecorderService.ACTION_RESUME;
			//直接调用恢复录屏服务的方法
			Intent intent = new Intent(context, ScreenRecorderService.class);
			intent.setAction(ScreenRecorderService.ACTION_RESUME);
			context.startService(intent);
			
			//插件调用恢复录屏服务的方法
			Bundle bundle = new Bundle();
			bundle.putString("action", ScreenRecorderService.ACTION_RESUME);
	        SCRPlugin.getInstance().getPluginHelper().startLeafService(context, 
					SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, bundle);
		}
	}
	
	/**
	 * 暂停录屏
	 * @param context
	 */
	public void pauseRecord(Context context) {
		LogUtil.i(TAG, "pauserRecord======");
		// Same guard and two-way dispatch as stopRecord, keyed on ACTION_PAUSE.
		if(curRecordAction != ScreenRecorderService.ACTION_PAUSE){
			curRecordAction = ScreenRecorderService.ACTION_PAUSE;
			//直接调用暂停录屏服务的方法
			Intent intent = new Intent(context, ScreenRecorderService.class);
			intent.setAction(ScreenRecorderService.ACTION_PAUSE);
			context.startService(intent);
			
			//插件调用暂停录屏服务的方法
			Bundle bundle = new Bundle();
			bundle.putString("action", ScreenRecorderService.ACTION_PAUSE);
	        SCRPlugin.getInstance().getPluginHelper().startLeafService(context, 
					SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, bundle);
		}
		
	}
	
	
	 /**
     * 启动录屏服务
     * @param context
     * @param resultCode
     * @param data
     * @param videoPath
     * @param width
     * @param height
     * @param bitRate
     */
	private void startScreenRecorder(Context context, int resultCode, Intent data, String videoPath, int width, int height, int bitRate){
		LogUtil.d(TAG, "startScreenRecorder------------");
		
		// Only the plugin route is used here, because the grant Intent has to travel in the bundle
		// as the "intent" parcelable that the service copies from.
		if(curRecordAction != ScreenRecorderService.ACTION_START){
			curRecordAction = ScreenRecorderService.ACTION_START;
			
			//插件调用启动录屏服务方法
			Bundle extOmData = new Bundle();
			// These keys must match what ScreenRecorderService.startScreenRecord reads; there,
			// missing ints default to 0.
			extOmData.putInt(ScreenRecorderService.EXTRA_RESULT_CODE, resultCode);
			extOmData.putParcelable("intent", data);
			extOmData.putString("action", ScreenRecorderService.ACTION_START);
			extOmData.putString(ScreenRecorderService.EXTRA_VIDEO_FILE_PATH, videoPath);
			extOmData.putInt(ScreenRecorderService.EXTRA_VIDEO_BIT_RATE, bitRate);
			extOmData.putInt(ScreenRecorderService.EXTRA_VIDEO_FORMAT_WIDTH, width);
			extOmData.putInt(ScreenRecorderService.EXTRA_VIDEO_FORMAT_HEIGHT, height);
			SCRPlugin.getInstance().getPluginHelper().startLeafService(context, 
					SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, extOmData);
			
			LogUtil.i(TAG, "startScreenRecorder end------------");
		}
	}

}

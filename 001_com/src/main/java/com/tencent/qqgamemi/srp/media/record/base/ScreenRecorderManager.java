/*
 * Drives screen recording through one shared instance whose string field curRecordAction records
 * the last requested action. startRecord asks the system for screen-capture permission through the
 * float panel. The answer arrives in onActivityResult, which checks the request code, the result,
 * the state, the video path and the current game package. It then calls startScreenRecorder to
 * hand the capture grant and video settings to the recorder service through the plugin helper.
 * stopRecord, pauseRecord and resumeRecord each set the state and send their action twice, once as
 * a plain service intent and once as a leaf-service bundle. Each method returns early when the
 * state already holds its own action.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatViewManager;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.config.SDKFeature;
import com.tencent.qqgamemi.srp.media.info.AudioSource;
import com.tencent.qqgamemi.srp.ui.dialog.SystemRecordDialog;

public class ScreenRecorderManager {
	private static String TAG = ScreenRecorderManager.class.getSimpleName();
	private static ScreenRecorderManager mScreenRecorderMgr;
	public final static String SCREEN_RECORDER_SERVICE = "com.tencent.qqgamemi.srp.media.record.base.ScreenRecorderService";
	/**
	 * Starts at ACTION_PREPARE, the only state in which onActivityResult will go on to start
	 * recording.
	 */
	private String curRecordAction = ScreenRecorderService.ACTION_PREPARE;
	/**
	 * Passed to startActivityForResult; onActivityResult skips all checks for any other code and
	 * returns true.
	 */
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;

	private ScreenRecorderManager() {

	}

	/**
	 * Creates the instance on first call, so every caller shares one curRecordAction.
	 */
	public static ScreenRecorderManager getInstance() {
		if (mScreenRecorderMgr == null)
			mScreenRecorderMgr = new ScreenRecorderManager();
		return mScreenRecorderMgr;
	}

	public void startRecord(FloatPanel fPanel, Context ctx,final SystemRecordDialog.OnSystemRecorderPermissionListener	listener) {
		LogUtil.i(TAG,"ScreenRecorderManager  startRecord before  ---");
		// Blocks only while the state is ACTION_START_BEFORE; any other state, including
		// ACTION_START, is reset to ACTION_PREPARE so the coming permission result is accepted.
		if(curRecordAction == ScreenRecorderService.ACTION_START_BEFORE){
			return;
		}
		curRecordAction = ScreenRecorderService.ACTION_PREPARE;
		LogUtil.i(TAG,"ScreenRecorderManager  startRecord  ---");
		boolean isAble;
		MediaProjectionManager projectionManager = (MediaProjectionManager)ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		Intent captureIntent = projectionManager.createScreenCaptureIntent();
		// resolveActivityInfo gives null when no activity on the device handles the capture
		// intent; the permission screen is then never shown and the listener, if given, receives
		// -10020.
		ActivityInfo info = captureIntent.resolveActivityInfo(ctx.getPackageManager(),0);
		isAble = info != null ;
		if(isAble){
			fPanel.startActivityForResult(false, captureIntent, REQUEST_CODE_SCREEN_CAPTURE);
			// The screen is kept on only after the permission request has been launched.
			keepScreenOn(ctx);
		}else{
			if(listener!=null)
				listener.onResult(-10020);
		}
		LogUtil.i(TAG,"ScreenRecorderManager  startRecord --end");
	}

	/**
	 * Returns false when capture is refused, the state is not ACTION_PREPARE, or the path or game
	 * package is empty, and true otherwise; width, height and bitRate are passed on unchanged.
	 */
	public boolean onActivityResult(Context ctx, int requestCode, int resultCode, Intent data, String videoFilePath, int width, int height, int bitRate) {
		LogUtil.v(TAG, "onActivityResult:resultCode=" + resultCode + ",data=" + data + ",videoFilePath=" + videoFilePath);
		
		if (REQUEST_CODE_SCREEN_CAPTURE == requestCode) {
			// A refused or cancelled grant puts the state back to ACTION_PREPARE, so a later
			// permission result can still be accepted.
			if(resultCode != Activity.RESULT_OK) {
				curRecordAction = ScreenRecorderService.ACTION_PREPARE;
				return false;
			}
			// Rejects the grant when a stop, pause or resume call moved the state away from
			// ACTION_PREPARE after startRecord.
			if (curRecordAction != ScreenRecorderService.ACTION_PREPARE) {
				LogUtil.e(TAG, "onActivityResult curRecordAction aren't prepare!");
				return false;
			}
			// The state moves to ACTION_START_BEFORE before the path and package checks. If either
			// is empty, it goes back to ACTION_PREPARE.
			curRecordAction = ScreenRecorderService.ACTION_START_BEFORE;
			
			String gamePkgName = Application.getCurGamePkgName();
			if (TextUtils.isEmpty(videoFilePath) || TextUtils.isEmpty(gamePkgName)) {
				curRecordAction = ScreenRecorderService.ACTION_PREPARE;
				return false;
			}

			startScreenRecorder(ctx,resultCode, data, videoFilePath,width, height, bitRate);
		}
		return true;
	}

	
	
	/**
	 * Two stops in a row send only one; a pause or resume after a stop is not blocked here and is
	 * still sent.
	 */
	public void stopRecord(Context ctx) {
		if(curRecordAction == ScreenRecorderService.ACTION_STOP){
			return;
		}
		curRecordAction = ScreenRecorderService.ACTION_STOP;
		LogUtil.i(TAG, "stopRecord======");

		Intent stopService = new Intent(ctx, ScreenRecorderService.class);
		stopService.setAction(ScreenRecorderService.ACTION_STOP);
		// The same action also goes out as a bundle under the "action" key to the leaf service
		// named by SCREEN_RECORDER_SERVICE.
		ctx.startService(stopService);

		Bundle data = new Bundle();
		data.putString("action", ScreenRecorderService.ACTION_STOP);
		SCRPlugin.getInstance().getPluginHelper().startLeafService(ctx,SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, data);
	}

	/**
	 * Only a repeated resume is skipped, so pause and resume may alternate freely.
	 */
	public void resumeRecord(Context ctx) {
		LogUtil.i(TAG, "resumeRecord======");
		
		if(curRecordAction == ScreenRecorderService.ACTION_RESUME){
			return;
		}
		curRecordAction = ScreenRecorderService.ACTION_RESUME;
		
		Intent resumeService = new Intent(ctx, ScreenRecorderService.class);
		resumeService.setAction(ScreenRecorderService.ACTION_RESUME);
		ctx.startService(resumeService);

		Bundle data = new Bundle();
		data.putString("action", ScreenRecorderService.ACTION_RESUME);
		SCRPlugin.getInstance().getPluginHelper().startLeafService(ctx, SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, data);
	}

	/**
	 * Mirrors resumeRecord with ACTION_PAUSE: a second pause in a row sends nothing.
	 */
	public void pauseRecord(Context ctx) {
		LogUtil.i(TAG, "pauserRecord======");
		if(curRecordAction == ScreenRecorderService.ACTION_PAUSE){
			return;
		}
		curRecordAction = ScreenRecorderService.ACTION_PAUSE;
		
		Intent pauseService = new Intent(ctx, ScreenRecorderService.class);
		pauseService.setAction(ScreenRecorderService.ACTION_PAUSE);
		ctx.startService(pauseService);

		Bundle data = new Bundle();
		data.putString("action", ScreenRecorderService.ACTION_PAUSE);
		SCRPlugin.getInstance().getPluginHelper().startLeafService(ctx, SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, data);
	}

	/**
	 * Sets ACTION_START and returns early if it was already set. Unlike stop, pause and resume, it
	 * reaches the service only through startLeafService, with the capture Intent stored under
	 * "intent".
	 */
	private void startScreenRecorder(Context ctx, int resultCode, Intent data, String videoFilePath,int width, int height, int bitRate) {
		LogUtil.d(TAG, "startScreenRecorder------------");
		
		if(curRecordAction == ScreenRecorderService.ACTION_START){
			return;
		}
		curRecordAction = ScreenRecorderService.ACTION_START;
		
		Bundle extras = new Bundle();
		extras.putInt(ScreenRecorderService.EXTRA_RESULT_CODE, resultCode);
		extras.putParcelable("intent", data);
		extras.putString("action", ScreenRecorderService.ACTION_START);
		extras.putString(ScreenRecorderService.EXTRA_VIDEO_FILE_PATH, videoFilePath);
		extras.putInt(ScreenRecorderService.EXTRA_VIDEO_BIT_RATE, bitRate);
		extras.putInt(ScreenRecorderService.EXTRA_VIDEO_FORMAT_WIDTH, width);
		extras.putInt(ScreenRecorderService.EXTRA_VIDEO_FORMAT_HEIGHT, height);

		// The audio-source extra is added only when the InGameAudio feature is enabled and
		// settings return a source; a source of type 1 also sets the game music engine type to 1.
		if(SDKFeature.InGameAudio.isEnable()){
			AudioSource audioSource = RecordSettings.getInstance().getAudioSource();
			if(audioSource != null){
				extras.putInt(ScreenRecorderService.EXTRA_AUDIO_SOURCE, audioSource.type);
				if((audioSource.type == 1) 
						&& (TextUtils.equals("Wwise".toLowerCase(), "Wwise".toLowerCase()))){
					extras.putInt(ScreenRecorderService.EXTRA_GAME_MUSIC_ENGINE_TYPE, 1);
				}
			}
		}

		SCRPlugin.getInstance().getPluginHelper().startLeafService(ctx, SCRPlugin.getInstance().getScrPluginInfo(), SCREEN_RECORDER_SERVICE, extras);
		LogUtil.i(TAG, "startScreenRecorder end------------");
	}


	private void keepScreenOn(Context context) {
		// getGameActivity can return null, and then no window flag is set.
		Activity act = getGameActivity(context);
		if (act != null) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			LogUtil.i(TAG, "keepScreenOn====" + act.getComponentName());
		}
	}

	/**
	 * Uses the given context when it is an Activity, otherwise the game activity held by the
	 * default float view manager.
	 */
	private Activity getGameActivity(Context context) {
		Activity act = null;
		if (context != null && context instanceof Activity) {
			act = (Activity) context;
		} else
			act = FloatViewManager.getDefaultViewManager().getGameActivity();
		return act;
	}

	/**
	 * Unpacks a StartRecorderParam into the long overload; a null param is logged and ignored.
	 */
	private void startScreenRecorder(Context ctx, StartRecorderParam param) {
		if (param == null) {
			LogUtil.e(TAG, "startScreenRecorder - fail, param is null.");
			return;
		}
		startScreenRecorder(ctx, param.resultCode, param.intent, param.videoFilePath, param.width, param.height, param.bitRate);
	}

	/**
	 * Holds the same six values as the long startScreenRecorder overload, in the same order.
	 */
	public static class StartRecorderParam {
		public int resultCode;
		public Intent intent;
		public String videoFilePath;
		public int width;
		public int height;
		public int bitRate;

		public StartRecorderParam(int resultCode, Intent intent, String videoFilePath, int width, int height, int bitRate) {
			super();
			this.resultCode = resultCode;
			this.intent = intent;
			this.videoFilePath = videoFilePath;
			this.width = width;
			this.height = height;
			this.bitRate = bitRate;
		}
	}
}

/*
 * Runs one screen recording at a time, dispatching each intent in onHandleIntent on its "action"
 * string extra to start, stop, pause, resume or query. The recording lives in the static sMuxer
 * under the sSync lock, so at most one exists across instances, and a start while one is live does
 * nothing. A start builds a MediaProjection from the passed grant and a screen encoder, plus an
 * audio encoder when the microphone initialises, all feeding the muxer. Outcomes go out as
 * event-center broadcasts through SystemRecordCallbackProxy from two static listeners. The
 * recording and pausing flags go out as an ACTION_QUERY_STATUS_RESULT broadcast.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.system.SystemRecordCallbackProxy;
import com.tencent.qqgamemi.srp.model.EventConst;

import java.io.IOException;

/**
 * 录屏服务封装类
 */
@SuppressLint("NewApi")
public class ScreenRecorderService extends MyIntentService {
	/**
	 * Prefix for every action and extra key; the manager's state field reuses these action
	 * strings.
	 */
	private static final String BASE = "com.serenegiant.service.ScreenRecorderService.";
	private static final String TAG = "ScreenRecorderService";

	public static final String ACTION_STOP = BASE + "ACTION_STOP";
	public static final String ACTION_PAUSE = BASE + "ACTION_PAUSE";
	public static final String ACTION_RESUME = BASE + "ACTION_RESUME";
	public static final String ACTION_START_BEFORE = BASE + "ACTION_START_BEFORE";
	public static final String ACTION_PREPARE = BASE + "ACTION_PREPARE";
	public static final String ACTION_START = BASE + "ACTION_START";
	public static final String ACTION_QUERY_STATUS = BASE + "ACTION_QUERY_STATUS";
	public static final String ACTION_QUERY_STATUS_RESULT = BASE + "ACTION_QUERY_STATUS_RESULT";
	public static final String EXTRA_RESULT_CODE = BASE + "EXTRA_RESULT_CODE";
	public static final String EXTRA_VIDEO_FILE_PATH = BASE + "EXTRA_VIDEO_FILE_PATH";
	public static final String EXTRA_VIDEO_BIT_RATE = BASE + "EXTRA_VIDEO_BIT_RATE";
	public static final String EXTRA_VIDEO_FORMAT_WIDTH = BASE + "EXTRA_VIDEO_FORMAT_WIDTH";
	public static final String EXTRA_VIDEO_FORMAT_HEIGHT = BASE + "EXTRA_VIDEO_FORMAT_HEIGHT";
	public static final String EXTRA_QUERY_RESULT_RECORDING = BASE + "EXTRA_QUERY_RESULT_RECORDING";
	public static final String EXTRA_QUERY_RESULT_PAUSING = BASE + "EXTRA_QUERY_RESULT_PAUSING";

	/**
	 * Non-null from a successful build until stop or a start failure; static so it outlives any
	 * one service instance.
	 */
	private static MediaMuxerWrapper sMuxer;
	private static Object sSync = new Object();
	private MediaProjectionManager mMediaProjectionManager;
	
	public ScreenRecorderService(){
		super("ScreenRecorderService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.v(TAG, "onCreate:");
		// startScreenRecord needs this to turn the grant back into a MediaProjection.
		mMediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			// Dispatch reads the "action" string extra, not Intent.getAction; an unknown or
			// missing value does nothing.
			String action = intent.getStringExtra("action");
			LogUtil.i(TAG, "onStartCommand ====" + "action" + action);
			if (ACTION_START.equals(action)) {
				Intent data = intent.getParcelableExtra("intent");
				if(null != data){
					// Copies the grant's extras into this intent, which is then passed to
					// getMediaProjection as the grant data; a start without the "intent"
					// parcelable is dropped with no broadcast.
					intent.putExtras(data);
					startScreenRecord(intent);
					// Status is broadcast after start, stop and query, but not after pause or
					// resume.
					updateStatus();
				}
			} else if (ACTION_STOP.equals(action)) {
				stopScreenRecord();
				updateStatus();
				
			}else if(ACTION_QUERY_STATUS.equals(action)){
				updateStatus();
			
			}else if(ACTION_PAUSE.equals(action)){
				pauseScreenRecord();
				
			}else if(ACTION_RESUME.equals(action)){
				resumeScreenRecord();
			}
		}
		
	}
	
	private void updateStatus(){
		final boolean isRecording;
		final boolean isPausing;
		// Both flags are read under the lock so the pausing flag comes from the same muxer the
		// recording flag saw.
		synchronized(sSync) {
			isRecording = (sMuxer != null);
			if (isRecording) {
				isPausing = sMuxer.isPaused();
			} else {
				isPausing = false;
			}
		}
		Intent result = new Intent();
		result.setAction(ACTION_QUERY_STATUS_RESULT);
		result.putExtra(EXTRA_QUERY_RESULT_RECORDING, isRecording);
		result.putExtra(EXTRA_QUERY_RESULT_PAUSING, isPausing);
		LogUtil.v(TAG, "sendBroadcast:isRecording=" + isRecording + ",isPausing=" + isPausing);
		sendBroadcast(result);
	}
	
	/**
	 * Callback for record
	 */
	private static final MediaEncoder.MediaEncoderListener mMediaEncoderListener
		= new MediaEncoder.MediaEncoderListener() {
		// Start success is the only status that the manager's observer turns into onStart.
		@Override
		public void onStartSuccess() {
			LogUtil.i(TAG, "StartSuccess");
			SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_START, EventConst.StatusCode.STATUS_VALUE_START_SUCCESS);
		}

		@Override
		public void onAudioRecordFail() {
			LogUtil.i(TAG, "onAudioRecordFail");
			SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_AUDIO_RECORD_FAIL, "");
		}

		@Override
		public void onStopFail(MediaEncoder encoder) {
			// Only a failing screen encoder is broadcast as a video failure; a failing audio
			// encoder is just logged.
			if (encoder instanceof MediaScreenEncoder) {
				SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_FAIL, "");
			}
			LogUtil.i(TAG, "onStopFail:encoder=" + encoder);
		}

		@Override
		public void onCreateVirtualDisplayFail() {
			LogUtil.i(TAG, "onCreateVirtualDisplayFail");
			SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_CREATE_VIRTUAL_DISPLAY_FAIL, "");
		}

		@Override
		public void onCreateWindowSurfaceFail() {
			LogUtil.i(TAG, "onCreateWindowSurfaceFail");
			SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_CREATE_WINDOW_SURFACE_FAIL, "");
		}
	};
	
	private static final MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener= new MediaMuxerWrapper.MediaMuxerListener() {
		// The completion event carries the output path, and the manager's observer turns it into
		// onStop.
		@Override
		public void OnMuxFinished(MediaMuxerWrapper muxer) {
			// when the recording of the specific muxer finished
			SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_COMPLETE, muxer.getOutputPath());
			LogUtil.i(TAG, "OnMuxFinished:muxer=" + muxer);
		}
	};
	
	private void startScreenRecord(Intent intent){
		synchronized(sSync) {
			// A start while a muxer exists is ignored, so a repeated start never replaces a live
			// recording.
			if (sMuxer == null) {
				// Missing extras default to 0, including width, height and bit rate.
				int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
				String videoPath = intent.getStringExtra(EXTRA_VIDEO_FILE_PATH);
				
				int recordBitRate = intent.getIntExtra(EXTRA_VIDEO_BIT_RATE, 0);
				int videoWidth = intent.getIntExtra(EXTRA_VIDEO_FORMAT_WIDTH, 0);
				int videoHeight = intent.getIntExtra(EXTRA_VIDEO_FORMAT_HEIGHT, 0);
				
				LogUtil.i(TAG, "recordBitRate:" + recordBitRate + ",videoWidth:" + videoWidth + ",videoHeight:" + videoHeight);
				final MediaProjection projection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
				// If getMediaProjection returns null the start ends silently, with no muxer and no
				// broadcast.
				if (projection != null) {
					final DisplayMetrics metrics = getResources().getDisplayMetrics();
					final int density = metrics.densityDpi;
					LogUtil.v(TAG, "startRecording:");
					try {
						sMuxer = new MediaMuxerWrapper(videoPath, mMediaMuxerListener);
						// Built with sMuxer; the encoder reference isn't stored here.
						new MediaScreenEncoder(sMuxer, mMediaEncoderListener, projection, videoWidth, videoHeight, density, recordBitRate);
						final MyAudioRecord audioRecord = new MyAudioRecord();
						// If the audio recorder fails to initialise, it is stopped and released,
						// the failure is broadcast, and recording goes on with only the screen
						// encoder.
						if(audioRecord.Init()){
							new MediaAudioEncoder(sMuxer, mMediaEncoderListener, audioRecord);
						}else{	
							audioRecord.stop();
							audioRecord.release();
							if (mMediaEncoderListener != null) {
							    mMediaEncoderListener.onAudioRecordFail();
						    }
						}
						sMuxer.prepare();
						sMuxer.startRecording();
					} catch (IOException e) {
						// A start failure reports a start event with the muxer-fail status, clears
						// sMuxer so a later start can try again, and stops the projection.
						SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_START, EventConst.StatusCode.STATUS_VALUE_MEDIAMUXER_FAIL);
						LogUtil.e(TAG, "startScreenRecord:", e);
						sMuxer = null;
						projection.stop();
					}catch (Throwable e) {
						// Same reporting as the IOException case, for any other throwable, without
						// the log line.
						SystemRecordCallbackProxy.broadcastEvent(EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_START, EventConst.StatusCode.STATUS_VALUE_MEDIAMUXER_FAIL);
						sMuxer = null;
						projection.stop();
					}
				}
			}
		}
	}
	
	private void stopScreenRecord() {
		synchronized(sSync) {
			if (sMuxer != null) {
				// sMuxer is cleared right after stopRecording; completion reaches listeners
				// through OnMuxFinished, not here.
				sMuxer.stopRecording();
				sMuxer = null;
			}

		}
	}
	
	private void pauseScreenRecord(){
		synchronized(sSync) {
			if (sMuxer != null) {
				// Pause and resume act only on a live muxer; with none they do nothing.
				sMuxer.pauseRecording();
			}
		}
	}
	
	private void resumeScreenRecord(){
		synchronized(sSync) {
			if (sMuxer != null) {
				sMuxer.resumeRecording();
			}
		}
	}
}

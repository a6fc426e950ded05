/*
 * Runs one screen recording at a time, controlled by an "action" string extra on each intent.
 * Start builds a Muxer for the requested file path, adds a VideoEncoder driven by a
 * MediaProjection, adds an AudioEncoder when the audio source is enabled, and then prepares and
 * starts the muxer. Stop, pause and resume act on that muxer. The muxer lives in a static field
 * guarded by a static lock, so every intent sees the same recorder. Status queries broadcast
 * whether recording is active and paused, and encoder and muxer outcomes are posted as numbered
 * events through SystemRecordCallbackProxy.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.srp.agent.system.SystemRecordCallbackProxy;

import java.io.IOException;

@SuppressLint("NewApi")
public class ScreenRecorderService extends RecordIntentService {
	private static final String TAG = "ScreenRecorderService";

	/**
	 * Guards every read and write of recorder.
	 */
	private static Object lock = new Object();
	/**
	 * Non-null exactly while a recording is active; set back to null on stop or on a failed start.
	 */
	private static Muxer recorder;
	/**
	 * Shared by every encoder; each callback only logs and posts an event, keeping no state.
	 */
	private static final MediaEncoder.EncoderListener recorderListener = new MediaEncoder.EncoderListener() {


		@Override
		public void onStartSuccess() {
			Logger.i(TAG, "StartSuccess");
			SystemRecordCallbackProxy.postEvent(
					1,
					Integer.valueOf(16));
		}

		@Override
		public void onAudioRecordFail() {
			Logger.i(TAG, "onAudioRecordFail");
			SystemRecordCallbackProxy.postEvent(
					4,
					"");
		}

		@Override
		public void onStopFail(MediaEncoder encoder) {
			// Only VideoEncoder stop failures post an event; other encoders' failures are just
			// logged.
			if (encoder instanceof VideoEncoder) {
				SystemRecordCallbackProxy.postEvent(
						3, "");
			}
			Logger.i(TAG, "onStopFail:encoder=" + encoder);
		}

		@Override
		public void onCreateVirtualDisplayFail() {
			Logger.i(TAG, "onCreateVirtualDisplayFail");
			SystemRecordCallbackProxy.postEvent(
					5,
					"");
		}

		@Override
		public void onCreateWindowSurfaceFail() {
			Logger.i(TAG, "onCreateWindowSurfaceFail");
			SystemRecordCallbackProxy.postEvent(
					6,
					"");
		}

		@Override
		public void onCreateOffscreenSurfaceFail() {
			Logger.i(TAG, "onCreateWindowSurfaceFail");
			SystemRecordCallbackProxy.postEvent(
					7,
					"");
		}

	};

	private static final Muxer.MuxerListener muxerListener = new Muxer.MuxerListener() {
		@Override
		public void onMuxFinished(Muxer muxer) {
			// Reports the finished file path once muxing completes.
			SystemRecordCallbackProxy.postEvent(
					2,
					muxer.getOutputPath());
			Logger.i(TAG, "OnMuxFinished:muxer=" + muxer);
		}

	};

	private MediaProjectionManager projectionManager;

	public ScreenRecorderService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.v(TAG, "onCreate:");
		// startRecording relies on this manager to turn the permission result into a
		// MediaProjection.
		projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getStringExtra("action");
			Logger.i(TAG , "onStartCommand ====action" + action);
			// Comparing on the constant means a null action matches nothing, and unknown actions
			// are ignored.
			if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {
				Intent paramIntent = intent
						.getParcelableExtra("intent");
				if (paramIntent != null) {
					intent.putExtras(paramIntent);
					startRecording(intent);
					// Status is broadcast after start and stop even when nothing changed, for
					// example a start while already recording.
					sendQueryStatus();
				}
			} else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action)) {
				stopRecording();
				sendQueryStatus();
			} else if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
				sendQueryStatus();
			} else if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {
				pauseRecording();
			} else if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {
				resumeRecording();
			}
		}
	}

	private void sendQueryStatus() {
		boolean isRecording;
		boolean isPausing = false;
		synchronized (lock) {
			// Both flags are read under the lock so they describe the same recorder; isPausing
			// stays false when not recording.
			isRecording = recorder != null;
			if(isRecording) {
				isPausing = recorder.isPaused();
			}
		}
		Intent intent = new Intent();
		intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT");
		intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING",
				isRecording);
		intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING", isPausing);
		Logger.v(TAG, "sendBroadcast:isRecording=" + isRecording + ",isPausing=" + isPausing);
		sendBroadcast(intent);
	}

	private void startRecording(Intent intent) {
		synchronized (lock) {
			// A start while a recording exists is ignored; missing numeric extras default to 0.
			if (recorder == null) {
				int resultCode = intent.getIntExtra(
						"com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0);
				String videoFilePath = intent.getStringExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_VIDEO_FILE_PATH");
				int recordBitRate = intent.getIntExtra(
						"com.serenegiant.service.ScreenRecorderService.EXTRA_VIDEO_BIT_RATE", 0);
				int videoWidth = intent.getIntExtra(
						"com.serenegiant.service.ScreenRecorderService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
				int videoHeight = intent.getIntExtra(
						"com.serenegiant.service.ScreenRecorderService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
				intent.getIntExtra(
						"com.serenegiant.service.ScreenRecorderService.EXTRA_AUDIO_SOURCE", 0);
				intent.getIntExtra(
						"com.serenegiant.service.ScreenRecorderService.EXTRA_GAME_MUSIC_ENGINE_TYPE", 0);
				Logger.i(TAG, "recordBitRate:" + recordBitRate
						+ ",videoWidth:" + videoWidth + ",videoHeight:"
						+ videoHeight);
				MediaProjection projection = projectionManager
						.getMediaProjection(resultCode, intent);
				// A null projection leaves recorder null and posts no event.
				if (projection != null) {
					DisplayMetrics metrics = getResources()
							.getDisplayMetrics();
					int density = metrics.densityDpi;

					Logger.v(TAG, "startRecording:");


					try {
						// The encoders receive the muxer in their constructors and are initialized
						// before the muxer is prepared and started.
						recorder = new Muxer(videoFilePath, muxerListener);
						new VideoEncoder(recorder, recorderListener,
								projection, videoWidth,
								videoHeight, density, recordBitRate).initialize();

						{
							AudioSource source = null;
							if (source == null) {
								source = new DefaultAudioSource();
							}
							// With audio unavailable, recording continues with video only, and the
							// failure is reported through onAudioRecordFail.
							if(source.isEnabled()) {
								new AudioEncoder(recorder, recorderListener, source).initialize();
							} else {
								//录音失败直接通知上层调用接口失败
								source.release();
								source.stop();
								if (recorderListener != null) {
									recorderListener.onAudioRecordFail();
								}
							}
						}

						recorder.prepare();
						recorder.start();
					} catch (final IOException ioe) {
						recorder = null;
						projection.stop();
						SystemRecordCallbackProxy
								.postEvent(
										1,
										Integer.valueOf(-10021));
						Logger.e(TAG, "startScreenRecord:", ioe);
					} catch (Throwable e) {
						recorder = null;
						projection.stop();
						SystemRecordCallbackProxy
								.postEvent(
										1,
										Integer.valueOf(-10021));
					}

				}
			}
		}
	}

	private void stopRecording() {
		synchronized (lock) {
			if (recorder != null) {
				// Stop is issued under the lock before the field is cleared, so a concurrent
				// status query never sees a stopping recorder as absent early.
				recorder.stop();
				recorder = null;
			}
		}
	}
	
	private void pauseRecording() {
		synchronized (lock) {
			// Pause and resume do nothing when no recording is active.
			if (recorder != null) {
				recorder.pause();
			}
		}
	}
	
	private void resumeRecording() {
		synchronized (lock) {
			if (recorder != null) {
				recorder.resume();
			}
		}
	}

}

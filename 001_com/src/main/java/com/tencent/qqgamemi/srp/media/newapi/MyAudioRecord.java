/*
 * Captures 44.1 kHz mono 16-bit PCM audio through an Android AudioRecord. Init sizes the buffer,
 * tries each audio source in order until one initializes, and starts recording. The read methods
 * forward to that recorder, and stop and release end it. Both reads return 0 while no recorder
 * exists.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.component.utils.log.LogUtil;

import java.nio.ByteBuffer;

public class MyAudioRecord {
	private static final boolean DEBUG = true;
	private static final String TAG = "MyAudioRecord";

	// 每帧采样数与缓冲帧数，共同决定录音缓存区大小
	public static final int SAMPLES_PER_FRAME = 1024;
	public static final int FRAMES_PER_BUFFER = 25;
	
	private static final int SAMPLE_RATE = 44100;
	// 按顺序尝试的音频源，取第一个能初始化成功的
	private static final int[] AUDIO_SOURCES = new int[] { 
		MediaRecorder.AudioSource.MIC, //话筒 
		MediaRecorder.AudioSource.DEFAULT, //默认 
	    MediaRecorder.AudioSource.CAMCORDER, //如果录制视频使用相同方向的麦克风相机 
	    MediaRecorder.AudioSource.VOICE_COMMUNICATION, //声音通信 
	    MediaRecorder.AudioSource.VOICE_RECOGNITION, //用于语音识别 
	};
	private AudioRecord mAudioRecord;

	public boolean Init() {
		try {
			// 设备的最小音频缓存区
			int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// 设定缓存区大小
			int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER ;
			// The default is 1024 × 25 = 25600 bytes. With a device minimum of 30000, it becomes
			// (30000 / 1024 + 1) × 1024 × 2 = 30 × 1024 × 2 = 61440.
			if (buffer_size < min_buffer_size) {
				// 调整缓存区大小至samples的整数倍
				buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
			}

			for (final int source : AUDIO_SOURCES) {
				try {
					mAudioRecord = new AudioRecord(source, SAMPLE_RATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, buffer_size);

					// A source that builds without reaching STATE_INITIALIZED is released before
					// the next source is tried, so each failed attempt frees its recorder.
					if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
						mAudioRecord.release();
						mAudioRecord = null;
					}
				} catch (final Exception e) {
					mAudioRecord = null;
				}
				
				if (mAudioRecord != null) { 
					break;
				}
			}

			if (mAudioRecord != null) {
				// 捕获开始，开始录音
				mAudioRecord.startRecording();

				// After startRecording, a state other than RECORDSTATE_RECORDING is logged as a
				// permission denial and Init returns false.
				if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					if(DEBUG) LogUtil.e(TAG, "audioRecord permission denied");
					return false;
				}
				
				return true;
			}

		} catch (Exception e) {
			if(DEBUG) LogUtil.e(TAG, "Init AudioCapture", e);
		}
		
		return false;
	}

	public void stop()  {
		if (mAudioRecord != null) {
			try {
				mAudioRecord.stop();
			} catch (Exception e) {
				LogUtil.e(TAG, "Stop exception", e);
			}
		}
	}

	public void release() {
		if (mAudioRecord != null) {
			mAudioRecord.release();
		}
	}

	/**
	 * Returns the AudioRecord result, which is the bytes read or a negative error code. For
	 * ByteBuffer reads, AudioRecord expects a direct buffer.
	 */
	public int read(ByteBuffer buf, int nSize) {
		if (mAudioRecord != null) {
			return mAudioRecord.read(buf, nSize);
		} else {
			return 0;
		}
	}
	
	public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		if (mAudioRecord != null) {
			return mAudioRecord.read(audioData, offsetInBytes, sizeInBytes);
		} else {
			return 0;
		}
	}
	

}

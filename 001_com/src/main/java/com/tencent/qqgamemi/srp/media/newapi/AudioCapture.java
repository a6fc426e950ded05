/*
 * Captures mono 16-bit PCM audio at 44.1 kHz through a single AudioRecord. start() tries each
 * input source in the audioSources order, keeps the first recorder that initializes, and begins
 * recording. read() then copies samples into the caller's buffer. stop() halts capture and
 * release() frees the recorder, so the expected order is start, read, stop, release.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.component.utils.log.LogUtil;

public class AudioCapture {
	private static final	int[] audioSources = new int[] {
			MediaRecorder.AudioSource.MIC,
			MediaRecorder.AudioSource.DEFAULT,
			MediaRecorder.AudioSource.CAMCORDER,
			MediaRecorder.AudioSource.VOICE_COMMUNICATION,
			MediaRecorder.AudioSource.VOICE_RECOGNITION,
	};
	private AudioRecord audioRecord = null;

	public boolean start() {
		boolean result = false;
		try {
			final int SAMPLES_PER_FRAME = 1024; // AAC
			final int SAMPLE_RATE = 44100;	// 44.1[KHz] is only setting guaranteed to be available on all devices.
			final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
			final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
			final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					CHANNEL_CONFIG, AUDIO_FORMAT);
			int bufferSize = 25600;
			// round the minimum size up to whole frames and double it
			if (bufferSize < minBufferSize) {
				// Rounds the minimum up to whole 1024-sample frames and doubles it: a minimum of
				// 30000 gives (29 + 1) * 1024 * 2 = 61440 bytes.
				bufferSize = (minBufferSize / SAMPLES_PER_FRAME + 1) * SAMPLES_PER_FRAME * 2;
			}
			// Any source that throws or does not reach STATE_INITIALIZED leaves audioRecord null,
			// so the loop moves on to the next source.
			for (final int source : audioSources) {
				try {
					audioRecord = new AudioRecord(source, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
					if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (final Exception e) {
					audioRecord = null;
				}
				if (audioRecord != null)
					break;
			}

			if (audioRecord != null) {
				audioRecord.startRecording();
				// startRecording can return without recording having begun, so the state is
				// checked here; the log treats that case as refused permission.
				if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					LogUtil.e("MyAudioRecord", "audioRecord permission denied");
				} else {
					result = true;
				}
			}
		} catch (final Exception e) {
			LogUtil.e("MyAudioRecord", "Init AudioCapture", e);
		}
		return result;
	}

	public void stop() {
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (final Exception e) {
				LogUtil.e("MyAudioRecord", "Stop exception", e);
			}
		}
	}

	public void release() {
		if (audioRecord != null) {
			audioRecord.release();
		}
	}

	public int read(final byte[] buffer, final int offset, final int length) {
		int result = 0;
		// Returns 0 when start never created a recorder; otherwise it returns the count from
		// AudioRecord.read.
		if (audioRecord != null) {
			result = audioRecord.read(buffer, offset, length);
		}
		return result;
	}
}

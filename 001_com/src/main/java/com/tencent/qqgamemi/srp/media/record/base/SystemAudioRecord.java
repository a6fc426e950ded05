/*
 * Captures mono 16-bit PCM at 44100 Hz from the device through Android's AudioRecord, behind the
 * AudioRecorder interface. init() must run first: it builds a recorder from the first audio source
 * that initializes and starts recording. The read methods then pull PCM from that recorder, and
 * stop() and release() end it. The format getters return fixed constants rather than values
 * queried from the recorder.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.component.utils.log.LogUtil;

import java.nio.ByteBuffer;

public class SystemAudioRecord implements AudioRecorder {
    private static final String TAG = "SystemAudioRecord";
    private static final boolean DEBUG = true;
    // vars for AudioRecord
    private static final int[] AUDIO_SOURCES = new int[] { MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION, };

    private static final int CHANNEL_COUNT = 1;
    private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int SAMPLE_RATE = 44100;
    public static final int FRAMES_PER_BUFFER = 25;
    public static final int SAMPLES_PER_FRAME = 1024;
    private static final int BIT_RATE = 64000;

    private AudioRecord mAudioRecord;

    @Override
    public boolean init() {
        try {
            final int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT);
            // Default request is 1024 * 25 = 25600 bytes.
            int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            // If the device minimum is larger, round it up to whole frames and double it: a
            // minimum of 30000 gives (29 + 1) * 1024 * 2 = 61440 bytes.
            if (buffer_size < min_buffer_size)
                buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
            for (final int source : AUDIO_SOURCES) {
                try {
                    mAudioRecord = new AudioRecord(source, SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                    // A recorder that constructs but is not initialized is released at once, so it
                    // does not hold native resources while the next source is tried.
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (Exception e) {
                    mAudioRecord = null;
                }
                if (mAudioRecord != null)
                    break;
            }
            if (mAudioRecord != null) {
                mAudioRecord.startRecording();
                // startRecording can return without throwing and still leave the recorder stopped,
                // so the state is checked and treated as denied access.
                int recordingState = mAudioRecord.getRecordingState();
                if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    LogUtil.e(TAG, "audioRecord permission denied");
                    return false;
                }
            } else {
                // No source produced a usable recorder.
                return false;
            }
        } catch (final Exception e) {
            LogUtil.e(TAG, "Init AudioCapture", e);
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        if (mAudioRecord != null)
            try {
                mAudioRecord.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "Stop exception", e);
            }
    }

    @Override
    public void release() {
        if (mAudioRecord != null)
            mAudioRecord.release();
    }

    @Override
    public int read(ByteBuffer audioBuffer, int length) {
        int read = 0;
        if (mAudioRecord != null) {
            read = mAudioRecord.read(audioBuffer, length);
        }
        return read;
    }

    @Override
    public int read(byte[] audioDatas, int offsetInBytes, int length) {
        int read = 0;
        if (mAudioRecord != null) {
            read = mAudioRecord.read(audioDatas, offsetInBytes, length);
        }
        return read;
    }

    @Override
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    @Override
    public int getChannelMask() {
        return CHANNEL_MASK;
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Override
    public int getBitRate() {
        return BIT_RATE;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    @Override
    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }
}

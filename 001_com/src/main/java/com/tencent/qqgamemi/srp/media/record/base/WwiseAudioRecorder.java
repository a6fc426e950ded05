/*
 * Supplies audio taken from MMCodecSdk, rather than from a device input, through the AudioRecorder
 * interface. init() asks the SDK for a three-value format of channel count, sample rate and bits
 * per sample, and falls back to stereo 16-bit at 48000 Hz when that format is absent or holds a
 * zero. read(ByteBuffer) pulls PCM from the SDK. The byte-array read, stop() and release() do
 * nothing, and the bit rate is always 128000.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.media.AudioFormat;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;

import java.nio.ByteBuffer;

public class WwiseAudioRecorder implements AudioRecorder {
    private static final String TAG = "WwiseAudioRecorder";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_CHANNEL_COUNT = 2;
    private static final int DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO;
    private static final int DEFAULT_SAMPLE_RATE = 48000;
    private static final int DEFAULT_BIT_RATE = 128000;
    public static final int DEFAULT_SAMPLES_PER_FRAME = 4096;
    public static final int DEFAULT_BITS_PER_SAMPLE = 16;

    private int mChannelCount = DEFAULT_CHANNEL_COUNT;
    private int mChannelMask = DEFAULT_CHANNEL_MASK;
    private int mSampleRate = DEFAULT_SAMPLE_RATE;
    private int mBitRate = DEFAULT_BIT_RATE;
    private int mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;

    @Override
    public boolean init() {
        int[] configArry = MMCodecSdk.getInstance().GetAudioConfig();
        // A missing or wrongly sized config keeps the current values, and init still reports
        // success.
        if (configArry == null || configArry.length != 3) {
            return true;
        }

        // Any zero entry resets every format value to the defaults, not only the zero one.
        if (hasZeroValue(configArry)) {
            mChannelCount = DEFAULT_CHANNEL_COUNT;
            mChannelMask = DEFAULT_CHANNEL_MASK;
            mSampleRate = DEFAULT_SAMPLE_RATE;
            mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;
        } else {
            mChannelCount = configArry[0];
            // A channel count other than 1 or 2 is kept as given, but the mask keeps its previous
            // value, which starts as stereo.
            if (mChannelCount == 2) {
                mChannelMask = AudioFormat.CHANNEL_IN_STEREO;
            } else if (mChannelCount == 1) {
                mChannelMask = AudioFormat.CHANNEL_IN_MONO;
            }
            mSampleRate = configArry[1];
            mBitsPerSample = configArry[2];
        }

        LogUtil.i(TAG, "init channel_count:" + mChannelCount + ", mask:" + mChannelMask + ",rate:" + mSampleRate + ",bits:" + mBitsPerSample);
        return true;
    }

    /**
     * A null array counts as having no zero.
     */
    private boolean hasZeroValue(int[] array) {
        if (array == null) {
            return false;
        }

        for (int i = 0; i < array.length; i++) {
            if (array[i] == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void stop() {

    }

    @Override
    public int read(ByteBuffer audioBuffer, int length) {
        int len = MMCodecSdk.getInstance().ReadAudioData(audioBuffer, length);
        // Zero or negative SDK results are all reported as 0 bytes read.
        if (len > 0) {
            return len;
        } else {
            return 0;
        }
    }

    @Override
    public int read(byte[] audioDatas, int offsetInBytes, int length) {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public int getChannelCount() {

        return mChannelCount;
    }

    @Override
    public int getChannelMask() {

        return mChannelMask;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

    @Override
    public int getSamplesPerFrame() {
        int sampleInWwise = MMCodecSdk.getInstance().GetAudioSamplesPerFrame();
        // A zero from the SDK falls back to 4096.
        if (sampleInWwise == 0) {
            return DEFAULT_SAMPLES_PER_FRAME;
        }

        // Converts samples to bytes: 1024 samples * 16 bits / 8 * 2 channels = 4096. The
        // multiplication is done before the division in integer arithmetic.
        int sampleSize = sampleInWwise * mBitsPerSample / 8 * mChannelCount;
        return sampleSize;
    }

    @Override
    public int getBitsPerSample() {
        return mBitsPerSample;
    }
}

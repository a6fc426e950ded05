/*
 * Configures and starts an AAC-LC encoder for raw audio input with the given channel count, sample
 * rate and bitrate, bound to a shared Muxer. The AndroidEncoder base drains its output. Because
 * the codec starts in the constructor, callers can queue input right away through getMediaCodec.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

public class AudioEncoderCore extends AndroidEncoder 
{
	protected static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
	protected int mSampleRate;
	protected int mChannelConfig;

	@TargetApi(16)
	public AudioEncoderCore(int numChannels, int bitRate, int sampleRate, Muxer muxer)
	{		
		// Only 1 or 2 channels pass; any other count throws before a codec is created.
		switch (numChannels) {
			case 1:
				mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
				break;
			case 2:
				mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
				break;
			default:
				throw new java.lang.IllegalArgumentException("Invalid channel count. Must be 1 or 2");
		}

		mSampleRate = sampleRate;

		mMuxer = muxer;
	
		mBufferInfo = new MediaCodec.BufferInfo();
	
		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, mChannelConfig);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, numChannels);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		// Declares 4096 bytes as the largest input chunk the codec should expect.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
		
		// Create a MediaCodec encoder, and configure it with our format.
		try {
			mEncoder	= MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mEncoder.start();
	
		// Stays -1 until drainEncoder registers the track on the output format change.
		mTrackIndex	= -1;
	}

	protected boolean isSurfaceInputEncoder() {
		return false;
	}

	public MediaCodec getMediaCodec() {
		return this.mEncoder;
	}
}

/*
 * Turns a definition level and an audio source into fixed recording parameters, built once in the
 * constructor into a VideoConfig and an AudioConfig. Every instance getter reads back from those
 * two objects, while the static getBitRate gives the same video bitrate lookup without building a
 * policy. The bitrate and frame-rate statics are not final, so their values are read at
 * construction time.
 */
package com.tencent.qqgamemi.srp.agent.config;

public class AVPolicy {

	public static final int STANDARD_DEFINITION = 1;
	/**
	 * The definition values do not rise with quality: high is 0, standard 1, low 2.
	 */
	public static final int HIGH_DEFINITION = 0;
	public static final int LOW_DEFINITION = 2;
	
	public static int DEFAULT_FRAMERATE = 15;
	public static int HIGH_BITRATE = 1200000;
	public static int MID_BITRATE = 800000;
	public static int LOW_BITRATE = 350000;
	
	public static final int REC_TO_FILE = 0;
	public static final int REC_TO_LIVE = 1;
	
	public static final int AUDIO_FROM_MIC = 0;
	public static final int AUDIO_FROM_HOOK = 1;

	private final VideoConfig mVideoConfig;
	private final AudioConfig mAudioConfig;
	private String mUserId;
	private int mAudioSamplerate;
	private int mAudioBitrate;
	private int mNumAudioChannels;
	private int mWidth;
	private int mHeight;
	private int mVideoBitrate;
	private int mFrameRate;

	public AVPolicy(String outPath, String userId, int definition, int audioSource, int recType) {
		// Any source other than AUDIO_FROM_MIC, not just AUDIO_FROM_HOOK, takes the stereo 32 kbps
		// branch; the mic gets mono at 64 kbps, both at 44100 Hz.
		if (audioSource == AUDIO_FROM_MIC) {
			mAudioSamplerate = 44100;
			mAudioBitrate = 64000;
			mNumAudioChannels = 1;
		} else {
			mAudioSamplerate = 44100;
			mAudioBitrate = 32000;
			mNumAudioChannels = 2;
		}

		// An unknown definition throws here. For example, definition 1 gives 640x360 at 800000
		// bps, and each of the three sizes is 16:9.
		switch (definition) {
		case HIGH_DEFINITION:
			mWidth = 960;
			mHeight = 540;
			mVideoBitrate = HIGH_BITRATE;
			break;
		case STANDARD_DEFINITION:
			mWidth = 640;
			mHeight = 360;
			mVideoBitrate = MID_BITRATE;
			break;
		case LOW_DEFINITION:
			mWidth = 480;
			mHeight = 270;
			mVideoBitrate = LOW_BITRATE;
			break;
		default:
			throw new RuntimeException("Unexpected definition type!");
		}
		mFrameRate = DEFAULT_FRAMERATE;
		this.mUserId = userId;

		// The per-instance size, rate and channel fields only feed these two objects.
		mVideoConfig = new VideoConfig(mWidth, mHeight, mVideoBitrate,
				mFrameRate);
		mAudioConfig = new AudioConfig(mNumAudioChannels, mAudioSamplerate,
				mAudioBitrate);
	}

	/**
	 * Unlike the constructor, an unknown definition does not throw but falls back to HIGH_BITRATE.
	 */
	public static int getBitRate(int definition) {
		int bitRate = HIGH_BITRATE;
		switch (definition) {
			case HIGH_DEFINITION:
				bitRate = HIGH_BITRATE;
				break;
			case STANDARD_DEFINITION:
				bitRate = MID_BITRATE;
				break;
			case LOW_DEFINITION:
				bitRate = LOW_BITRATE;
				break;
			default:
				break;
		}
		return bitRate;
	}

	public String getUserId() {
		return mUserId;
	}

	public VideoConfig getVideoConfig() {
		return mVideoConfig;
	}

	public AudioConfig getAudioConfig() {
		return mAudioConfig;
	}

	/**
	 * Sums whatever bitrates the video and audio configs report.
	 */
	public int getTotalBitrate() {
		return mVideoConfig.getBitRate() + mAudioConfig.getBitrate();
	}

	public int getVideoWidth() {
		return mVideoConfig.getWidth();
	}

	public int getVideoHeight() {
		return mVideoConfig.getHeight();
	}

	public int getVideoBitrate() {
		return mVideoConfig.getBitRate();
	}

	public int getVideoFPS() {
		return mVideoConfig.getFrameRate();
	}	
	
	public int getNumAudioChannels() {
		return mAudioConfig.getNumChannels();
	}
		
	public int getAudioBitrate() {
		return mAudioConfig.getBitrate();
	}
	
	public int getAudioSamplerate() {
		return mAudioConfig.getSampleRate();
	}	
}

/*
 * Turns a definition level, an audio source and an output kind into fixed encoding parameters. The
 * constructor picks the audio sample rate, bitrate and channel count from the source, and the
 * video size and bitrate from the definition. It wraps these in VideoConfig and AudioConfig and
 * creates either a file muxer or a remote muxer. The getters read back from those config objects
 * and from the muxer, so the separate int fields serve only as working values inside the
 * constructor. The static getBitRate gives the same video bitrate mapping without building an
 * instance.
 */
package com.tencent.qqgamemi.srp.agent.av;

public class AVPolicy {
	// recording definition type
	public static final int HIGH_DEFINITION 	= 0;
	public static final int STANDARD_DEFINITION = 1;
	public static final int LOW_DEFINITION		= 2;

	// audio source
	public static final int AUDIO_FROM_MIC 		= 0;
	public static final int AUDIO_FROM_HOOK 	= 1;

	// recording to
	public static final int REC_TO_FILE		= 0;
	public static final int REC_TO_LIVE		= 1;

	/**
	 * These are public and not final, so changing them at run time affects every later getBitRate
	 * call and constructor.
	 */
	public static int DEFAULT_FRAMERATE = 15;
	public static int HIGH_BITRATE 		= 2 * 1000000;
	public static int MID_BITRATE		= 1200 * 1000;
	public static int LOW_BITRATE 		= 800 * 1000;
    
    public static int getBitRate(int definition) {
    	// An unknown definition falls through the switch and keeps this high bitrate, so
    	// getBitRate(7) returns 2000000; the constructor throws for the same input.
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
        }
        
        return bitRate;
    }

	// video parameters
	private final VideoConfig 	mVideoConfig;
	private int mWidth;
	private int mHeight;
	private int mVideoBitrate;
	private int mFrameRate;

	// audio parameters
	private final AudioConfig mAudioConfig;
	private int mNumAudioChannels;
	private int mAudioSamplerate;
	private int mAudioBitrate;

	// field shared between video and audio
	private String mUserId;
	private Muxer mMuxer;

	public AVPolicy(String fileName, String userId, int definition, int audioSource, int recType) {
		// Set audio parameters according to the audio source
		if (audioSource == AUDIO_FROM_MIC) {
			mAudioSamplerate = 44100;
			mAudioBitrate = 64000;
			mNumAudioChannels = 1;
		}
		else {
			mAudioSamplerate = 44100;
			mAudioBitrate = 32000;
			mNumAudioChannels = 2;
		}

    	switch (definition) {
            case HIGH_DEFINITION:
                mWidth  = 1280;
                mHeight = 720;
                mVideoBitrate = HIGH_BITRATE;
                break;
            case STANDARD_DEFINITION:
            	mWidth  = 960;
                mHeight = 540;
                mVideoBitrate = MID_BITRATE;
                break;
            case LOW_DEFINITION:
            	mWidth  = 640;
                mHeight = 360;
                mVideoBitrate = LOW_BITRATE;
            	break;
            default:
            	throw new RuntimeException("Unexpected definition type!");
        }

		mFrameRate = DEFAULT_FRAMERATE;
		mUserId = userId;
		// Both configs are built from the values picked above, so STANDARD_DEFINITION gives
		// 960x540 at 1200000 bps and 15 fps.
		mVideoConfig = new VideoConfig(mWidth, mHeight, mVideoBitrate, mFrameRate);
		mAudioConfig = new AudioConfig(mNumAudioChannels, mAudioSamplerate, mAudioBitrate);

		// Any recType other than REC_TO_FILE selects the remote muxer, which receives this policy.
		if (recType == REC_TO_FILE)
			mMuxer = AndroidMuxer.create(fileName, Muxer.FORMAT.MPEG4);
		else
			mMuxer = RemoteMuxer.create(this);
	}

	public String getUserId() {
		return mUserId;
	}

	public Muxer getMuxer() {
		return mMuxer;
	}

	public String getOutputPath() {
		return mMuxer.getOutputPath();
	}

	public VideoConfig getVideoConfig() {
		return mVideoConfig;
	}

	public AudioConfig getAudioConfig() {
		return mAudioConfig;
	}

	public int getTotalBitrate() {
		// Sum of the video and audio bitrates; HIGH_DEFINITION with microphone audio gives 2000000
		// + 64000 = 2064000.
		return mVideoConfig.getBitRate() +
				mAudioConfig.getBitrate();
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

	public int getNumAudioChannels () {
		return mAudioConfig.getNumChannels();
	}

	public int getAudioBitrate() {
		return mAudioConfig.getBitrate();
	}

	public int getAudioSamplerate() {
		return mAudioConfig.getSampleRate();
	}
}

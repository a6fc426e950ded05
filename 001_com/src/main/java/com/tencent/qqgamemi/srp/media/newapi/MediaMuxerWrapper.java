/*
 * Owns one MediaMuxer writing an MPEG-4 file. Each encoder registers itself through addEncoder in
 * its own constructor, which fixes how many tracks the file expects. The encoders' drain threads
 * call start, stop, addTrack and writeSampleData under this object's lock, and start and stop are
 * counted per track. When the stop count reaches the track count, the muxer is stopped and
 * released. Then either OnMuxFinished or the screen encoder's onStopFail is called. The recorder's
 * prepare, startRecording, pauseRecording, resumeRecording and stopRecording calls fan out to both
 * encoders.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the video track and, when there is one, the audio track of a recording into one mp4.
 * The muxer starts once every encoder has added its track and stops when the last one has ended.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    public interface MediaMuxerListener {
        /** The file is complete at getOutputPath(). */
        void OnMuxFinished(MediaMuxerWrapper muxer);
    }

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private final MediaMuxerListener mListener;
    /**
     * mEncoderCount is the number of registered tracks (0 to 2). The other two count start and
     * stop calls from the encoders.
     */
    private int mEncoderCount, mStartedCount, mStoppedCount;
    private boolean mIsStarted;
    /**
     * True once any sample has been written. A file counts as finished only when it is true.
     */
    private boolean mWritten;
    private volatile boolean mIsPaused;
    private MediaEncoder mVideoEncoder, mAudioEncoder;
    /** Kept after stopRecording, to report a file that could not be finished. */
    private MediaEncoder mScreenEncoder;

    public MediaMuxerWrapper(String outputPath, MediaMuxerListener listener) throws IOException {
        if (outputPath == null) throw new IOException("no output path");
        mOutputPath = outputPath;
        mListener = listener;
        // The MediaMuxer constructor opens the output file for writing and throws IOException if
        // it cannot.
        mMediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    /**
     * The encoders must already be registered, and video is prepared before audio.
     */
    public void prepare() throws IOException {
        if (mVideoEncoder != null) mVideoEncoder.prepare();
        if (mAudioEncoder != null) mAudioEncoder.prepare();
    }

    public void startRecording() {
        if (mVideoEncoder != null) mVideoEncoder.startRecording();
        if (mAudioEncoder != null) mAudioEncoder.startRecording();
    }

    public void stopRecording() {
        if (mVideoEncoder != null) mVideoEncoder.stopRecording();
        // Clearing the references turns later pause, resume and stop calls into no-ops.
        // mScreenEncoder stays set for failure reports.
        mVideoEncoder = null;
        if (mAudioEncoder != null) mAudioEncoder.stopRecording();
        mAudioEncoder = null;
    }

    public synchronized void pauseRecording() {
        mIsPaused = true;
        if (mVideoEncoder != null) mVideoEncoder.pauseRecording();
        if (mAudioEncoder != null) mAudioEncoder.pauseRecording();
    }

    public synchronized void resumeRecording() {
        if (mVideoEncoder != null) mVideoEncoder.resumeRecording();
        if (mAudioEncoder != null) mAudioEncoder.resumeRecording();
        mIsPaused = false;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(final MediaEncoder encoder) {
        if (encoder instanceof MediaScreenEncoder) {
            if (mVideoEncoder != null) throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
            mScreenEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder != null) throw new IllegalArgumentException("Audio encoder already added.");
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        // The count is recomputed from the two slots, so it is 1 or 2 after any successful add.
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /** @return whether the muxer runs now (all tracks added) */
    synchronized boolean start() {
        mStartedCount++;
        // Example with two tracks: the first encoder's start call leaves the muxer idle and
        // returns false, and the second starts it.
        if (mEncoderCount > 0 && mStartedCount == mEncoderCount) {
            mMediaMuxer.start();
            mIsStarted = true;
        }
        return mIsStarted;
    }

    /**
     * Called by each encoder when its track ends; the last one finishes the file.
     */
    synchronized void stop() {
        mStoppedCount++;
        // Each stop call before the last one only counts.
        if (mStoppedCount < mEncoderCount) {
            return;
        }
        boolean finished = false;
        try {
            // The file counts as finished only if the muxer ran, stop did not throw and at least
            // one sample was written.
            if (mIsStarted) {
                mMediaMuxer.stop();
                finished = mWritten;
            }
        } catch (final Exception e) {
            Log.e(TAG, "muxer stop failed", e);
        }
        try {
            // The muxer is released even when stop failed or never ran.
            mMediaMuxer.release();
        } catch (final Exception e) {
            Log.e(TAG, "muxer release failed", e);
        }
        mIsStarted = false;
        // Success goes to the muxer listener. Any other outcome is reported as a stop failure of
        // the screen encoder, if it has a listener.
        if (finished) {
            if (mListener != null) mListener.OnMuxFinished(this);
        } else if (mScreenEncoder != null && mScreenEncoder.mListener != null) {
            mScreenEncoder.mListener.onStopFail(mScreenEncoder);
        }
    }

    synchronized int addTrack(final MediaFormat format) {
        // MediaMuxer accepts tracks only before it starts.
        if (mIsStarted) throw new IllegalStateException("muxer already started");
        return mMediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf,
                                      final MediaCodec.BufferInfo bufferInfo) {
        // Samples arriving before the muxer has started are dropped.
        if (mStartedCount > 0 && mIsStarted) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
            mWritten = true;
        }
    }
}

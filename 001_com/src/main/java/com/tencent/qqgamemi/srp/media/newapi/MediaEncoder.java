/*
 * Base of one recording track. The constructor registers the track with the muxer and starts a
 * drain thread, and it returns only once that thread has begun. Subclasses create the codec in
 * prepare, and startRecording sets capturing. The drain thread then waits on mSync and drains on
 * each request, or every 10 ms while capturing. stopRecording sets mRequestStop, and the thread
 * then drains, signals end of input, drains until the end-of-stream buffer arrives and releases
 * the codec, which reports the track's end to the muxer. Time spent paused is subtracted from the
 * output timestamps, and mLastPtsUs keeps them from going backwards.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of a recording. A thread of its own drains the codec's output into the
 * MediaMuxerWrapper until the end of stream, then releases the codec.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    /**
     * The timeout of 10,000 microseconds is 10 ms for each input or output dequeue.
     */
    protected static final int TIMEOUT_USEC = 10000;

    /**
     * What the encoders and the capture thread report to the recorder service.
     */
    public interface MediaEncoderListener {
        void onStartSuccess();

        void onAudioRecordFail();

        void onStopFail(MediaEncoder encoder);

        void onCreateVirtualDisplayFail();

        void onCreateWindowSurfaceFail();
    }

    protected final Object mSync = new Object();
    protected volatile boolean mIsCapturing;
    /**
     * The number of pending drain requests. The drain thread consumes one per loop pass.
     */
    private int mRequestDrain;
    protected volatile boolean mRequestStop;
    /**
     * Set once the end-of-stream input has been queued, or signalled by a subclass. drain then
     * keeps waiting for the final buffer.
     */
    protected boolean mIsEOS;
    private boolean mMuxerStarted;
    /**
     * The muxer's track index, which stays -1 until the codec reports its output format.
     */
    private int mTrackIndex = -1;
    protected MediaCodec mMediaCodec;
    protected final WeakReference<MediaMuxerWrapper> mWeakMuxer;
    protected final MediaEncoderListener mListener;
    private MediaCodec.BufferInfo mBufferInfo;
    /** Time spent paused, taken off the timestamps written after a resume (microseconds). */
    private long mPausedUs;
    /**
     * Zero means not paused. Otherwise it holds the pause start in microseconds.
     */
    private long mPauseStartUs;
    /**
     * The last timestamp written to the muxer. It is used to keep timestamps non-decreasing.
     */
    private long mLastPtsUs;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        mWeakMuxer = new WeakReference<MediaMuxerWrapper>(muxer);
        mListener = listener;
        // Registration happens before the thread starts. addEncoder throws on a second track of
        // the same kind or an unsupported subclass.
        muxer.addEncoder(this);
        synchronized (mSync) {
            mBufferInfo = new MediaCodec.BufferInfo();
            // The thread cannot enter run's synchronized block until wait below releases mSync, so
            // its notify cannot be missed.
            new Thread(this, getClass().getSimpleName()).start();
            try {
                mSync.wait();
            } catch (final InterruptedException e) {
                // continue
            }
        }
    }

    /** Asks the drain thread for one more pass over the codec output. */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            // Requests are refused once capture has ended or a stop is pending.
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            synchronized (mSync) {
                // The flags are read under the lock, and one pending drain request is consumed per
                // pass.
                localRequestStop = mRequestStop;
                localRequestDrain = (mRequestDrain > 0);
                if (localRequestDrain) mRequestDrain--;
            }
            // Stop sequence: drain what is pending, queue end of stream, drain until the
            // end-of-stream buffer or until the retries run out, then release the codec and notify
            // the muxer.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            // While capturing, the codec is drained every pass even without a request, which is
            // how surface-fed video output is collected.
            if (localRequestDrain || (mIsCapturing && mMediaCodec != null)) {
                drain();
            }
            // The thread waits only when no request was consumed, so several pending requests are
            // served back to back. A wait of 0 blocks until notified once capture has ended.
            if (!localRequestDrain) {
                synchronized (mSync) {
                    try {
                        // Surface input gives no drain requests, so a capturing encoder drains
                        // at least every 10 ms.
                        mSync.wait(mIsCapturing ? 10 : 0);
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // Marking the encoder stopped makes later frameAvailableSoon and stopRecording calls
        // return at once.
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (mSync) {
            // Repeated or early stop calls are ignored.
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    void pauseRecording() {
        synchronized (mSync) {
            // Only the first pause records its start time, and later pause calls are ignored until
            // resume.
            if (mPauseStartUs == 0) mPauseStartUs = System.nanoTime() / 1000;
        }
    }

    void resumeRecording() {
        synchronized (mSync) {
            if (mPauseStartUs != 0) {
                // Example: paused at 5,000,000 µs and resumed at 7,000,000 µs adds 2,000,000 to
                // mPausedUs, so later samples are written 2 s earlier.
                mPausedUs += System.nanoTime() / 1000 - mPauseStartUs;
                mPauseStartUs = 0;
            }
        }
    }

    /** Releases the codec and tells the muxer this track has ended. */
    protected void release() {
        // Clearing capturing first makes the encode and drain loops stop.
        mIsCapturing = false;
        boolean failed = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (final Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
                failed = true;
            }
            mMediaCodec = null;
        }
        // The listener hears of a failure only when the codec's stop or release threw.
        if (failed && mListener != null) {
            mListener.onStopFail(this);
        }
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer != null) {
            // The muxer counts this call as one ended track, and the last track to end finishes
            // the file.
            muxer.stop();
        }
        mMuxerStarted = false;
        mBufferInfo = null;
    }

    protected void signalEndOfInputStream() {
        // The base version queues an empty buffer flagged end of stream through encode. The
        // surface encoder overrides this.
        encode(null, 0, getPTSUs());
    }

    /** Queues raw input (audio); a null buffer marks the end of the stream. */
    protected void encode(final ByteBuffer buffer, final int length, final long presentationTimeUs) {
        // Input is ignored before startRecording, after release and once capture has ended.
        if (!mIsCapturing || mMediaCodec == null) return;
        // The method retries in 10 ms dequeue steps until an input buffer is free or capture ends.
        while (mIsCapturing) {
            final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                inputBuffer.clear();
                // The copy is capped to the input buffer's room. For example, 4096 bytes offered
                // to a 2048-byte buffer queues 2048, and the rest is not queued.
                final int size = Math.min(length, inputBuffer.remaining());
                if (buffer != null && size > 0) {
                    // A duplicate is used so the caller's buffer position is not moved. Its limit
                    // is set to copy exactly size bytes.
                    final ByteBuffer src = buffer.duplicate();
                    src.limit(src.position() + size);
                    inputBuffer.put(src);
                }
                // A length of zero or less marks end of stream, whether or not a buffer was given.
                if (length <= 0) {
                    mIsEOS = true;
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                } else {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    /** Moves every encoded buffer that is ready into the muxer. */
    protected void drain() {
        if (mMediaCodec == null) return;
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer == null) {
            Log.w(TAG, "muxer is unexpectedly null");
            return;
        }
        int count = 0;
        // The loop runs until no output is ready, the end-of-stream buffer arrives or capture
        // ends.
        while (mIsCapturing) {
            final int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // Before end of stream, the first empty dequeue ends the pass. After it, up to five
            // empty 10 ms tries are allowed, and the counter resets on each written sample.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // wait up to 5 tries (50 ms) for the end of stream
                if (!mIsEOS || ++count > 5) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A codec reports its output format once, and a second report would need a second
                // track.
                if (mMuxerStarted) throw new RuntimeException("format changed twice");
                final MediaFormat format = mMediaCodec.getOutputFormat();
                // Adding the track and calling start registers this track with the muxer.
                mTrackIndex = muxer.addTrack(format);
                mMuxerStarted = true;
                // the muxer runs once every track is added; samples before that are dropped
                muxer.start();
            } else if (index >= 0) {
                final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the muxer gets the codec config through the format
                    mBufferInfo.size = 0;
                }
                // A sample is written only if it is not empty, the muxer is running and recording
                // is not paused. Output produced while paused is dropped.
                if (mBufferInfo.size != 0 && encodedData != null && muxer.isStarted() && mPauseStartUs == 0) {
                    count = 0;
                    // Example: a codec time of 9,000,000 µs with 2,000,000 µs paused gives
                    // 7,000,000 µs. If 7,100,000 µs was written last, the sample is set to
                    // 7,100,000 µs.
                    long pts = mBufferInfo.presentationTimeUs - mPausedUs;
                    if (pts < mLastPtsUs) pts = mLastPtsUs;
                    mBufferInfo.presentationTimeUs = pts;
                    mLastPtsUs = pts;
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
                // The output buffer is returned to the codec whether or not it was written.
                mMediaCodec.releaseOutputBuffer(index, false);
                // At end of stream, clearing capturing ends this and every later drain loop.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * The current time in microseconds, raised to the last written timestamp if it is below it.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        return result < mLastPtsUs ? mLastPtsUs : result;
    }
}

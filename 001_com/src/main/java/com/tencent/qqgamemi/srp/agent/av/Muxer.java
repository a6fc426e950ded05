/*
 * Base for sinks fed by MediaCodec encoders. It counts added and finished tracks and turns raw
 * presentation times into strictly increasing per-track offsets from the first sample. Subclasses
 * call addTrack and writeSampleData through super first, so the counters are current before they
 * decide what to do with a buffer.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public abstract class Muxer {
    protected int addedTracks;
    protected int finishedTracks;
    protected long baseTimestamp;

    private final int trackLimit = 2;
    /**
     * Holds one entry per track, so track indexes passed in must be 0 or 1.
     */
    protected long[] lastTimestamps;
    protected String outputPath;
    protected FORMAT format;

    protected Muxer(String path, FORMAT form) {
        Log.i("Muxer", "Created muxer for output: " + path);

        this.outputPath = path;
        this.format = form;

        this.addedTracks = 0;
        this.finishedTracks = 0;
        this.baseTimestamp = 0L;
        this.lastTimestamps = new long[2];

        for (int i = 0; i < this.lastTimestamps.length; ++i) {
            this.lastTimestamps[i] = 0L;
        }

    }

    public abstract void release();

    public int addTrack(MediaFormat format) {
        ++this.addedTracks;
        return this.addedTracks - 1;
    }

    public void onBufferReleased(int trackIndex) {

    }

    public void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Flag 4 is MediaCodec's end-of-stream flag, and each buffer carrying it counts one track
        // as finished.
        if ((bufferInfo.flags & 4) != 0) {
            this.markTrackFinished();
        }

    }

    protected boolean allTracksFinished() {
        return this.addedTracks == this.finishedTracks;
    }

    protected boolean hasBothTracks() {
        return this.addedTracks == 2;
    }

    protected void markTrackFinished() {
        ++this.finishedTracks;
    }

    /**
     * The first call stores timeUs as the base shared by both tracks and returns 0. Later calls
     * subtract it: base 1,000,000 and timeUs 1,033,000 give 33,000. A first timeUs of 0 leaves the
     * base unset, so the next value becomes the base.
     */
    protected long computeTimestamp(long timeUs, int trackIndex) {
        long presentationTimeMs = 0L;
        if (this.baseTimestamp == 0L) {
            this.baseTimestamp = timeUs;
        } else {
            presentationTimeMs = timeUs - this.baseTimestamp;
            presentationTimeMs = this.ensureMonotonic(presentationTimeMs, trackIndex);
            return presentationTimeMs;
        }

        return presentationTimeMs;
    }

    // Keeps the timestamps of a track strictly increasing.
    private long ensureMonotonic(long presentationTimeMs, int trackIndex) {
        // A value not above the track's last one is replaced by the last one plus a fixed step:
        // last 40,000 and new 33,000 yield 49,643, which also becomes the new last.
        if (this.lastTimestamps[trackIndex] >= presentationTimeMs) {
            this.lastTimestamps[trackIndex] += 9643L;
            presentationTimeMs = this.lastTimestamps[trackIndex];
        } else {
            this.lastTimestamps[trackIndex] = presentationTimeMs;
        }

        return presentationTimeMs;
    }

    public enum FORMAT {
        MPEG4,
        HLS,
        RTMP
    }
}

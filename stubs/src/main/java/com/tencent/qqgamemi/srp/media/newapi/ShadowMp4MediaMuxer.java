/*
 * Stand-in for the device's mp4 writer (android.media.MediaMuxer, native on a device): a
 * Robolectric shadow, named in src/test/resources/robolectric.properties. It keeps the rules the
 * callers meet (tracks before start, samples only while started, stop fails with no sample) and
 * on stop writes a real mp4 box tree (see MiniMp4) with the recorded duration, by the clock, and
 * the video track's size; the samples themselves are not kept.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(MediaMuxer.class)
public class ShadowMp4MediaMuxer {
    private String mPath;
    private int mTracks;
    private int mWidth;
    private int mHeight;
    private boolean mStarted;
    private boolean mWritten;
    private long mStartMs;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        new FileOutputStream(path).close();
        mPath = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        if (mStarted) {
            throw new IllegalStateException("Muxer is not initialized.");
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_WIDTH)) {
            mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        return mTracks++;
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
    }

    @Implementation
    protected void start() {
        if (mTracks == 0 || mStarted) {
            throw new IllegalStateException("Can't start due to wrong state.");
        }
        mStarted = true;
        mStartMs = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (!mStarted || trackIndex < 0 || trackIndex >= mTracks) {
            throw new IllegalStateException("writeSampleData: wrong state or track");
        }
        mWritten = true;
    }

    @Implementation
    protected void stop() {
        if (!mStarted || !mWritten) {
            throw new IllegalStateException("Failed to stop the muxer");
        }
        mStarted = false;
        try {
            FileOutputStream out = new FileOutputStream(mPath);
            try {
                out.write(MiniMp4.build(SystemClock.uptimeMillis() - mStartMs, mWidth, mHeight));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        }
    }

    @Implementation
    protected void release() {
        mStarted = false;
    }
}

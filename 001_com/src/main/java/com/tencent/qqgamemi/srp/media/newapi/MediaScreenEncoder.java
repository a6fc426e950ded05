/*
 * Records the screen as H.264 at the given size and bit rate, at 25 fps with a key frame every
 * second. prepare configures the codec with surface input and hands that input surface to
 * GetScreenData, and startRecording starts capture with createVirtualDisplay. Frames reach the
 * codec through the surface, not through encode, so the base drain thread's 10 ms timed pass
 * collects the output. End of stream is signalled on the codec itself. release tears down capture,
 * then the surface, then the codec and muxer notice, and finally the media projection.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import com.tencent.qqgamemi.srp.media.GetScreenData;

import java.io.IOException;

/**
 * The video track: an AVC encoder whose input surface GetScreenData draws the captured screen on.
 */
public class MediaScreenEncoder extends MediaEncoder {
    private static final String TAG = "MediaScreenEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final int IFRAME_INTERVAL = 1;

    private final MediaProjection mMediaProjection;
    private final int mWidth;
    private final int mHeight;
    private final int mDensity;
    private final int mBitRate;
    private Surface mSurface;
    private GetScreenData mGetScreenData;

    public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MediaProjection projection,
                              int width, int height, int density, int bitRate) {
        super(muxer, listener);
        mMediaProjection = projection;
        mWidth = width;
        mHeight = height;
        mDensity = density;
        mBitRate = bitRate;
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // With the surface color format, the codec takes its frames from an input surface instead
        // of byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before start.
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        mGetScreenData = new GetScreenData(mMediaProjection, mWidth, mHeight, mDensity, mSurface, mListener);
    }

    @Override
    void startRecording() {
        super.startRecording();
        // The virtual display is created after capturing is set, so the first frames find the
        // drain thread already draining.
        mGetScreenData.createVirtualDisplay();
    }

    @Override
    protected void signalEndOfInputStream() {
        try {
            // A failure to signal is only logged. mIsEOS is still set so that drain waits its
            // retries for the last buffer.
            mMediaCodec.signalEndOfInputStream();
        } catch (final Exception e) {
            Log.e(TAG, "signalEndOfInputStream", e);
        }
        mIsEOS = true;
    }

    @Override
    protected void release() {
        // Capture is stopped before its target surface is released.
        if (mGetScreenData != null) {
            mGetScreenData.release();
            mGetScreenData.shutdown();
            mGetScreenData = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // The base release stops the codec and tells the muxer the video track has ended.
        super.release();
        if (mMediaProjection != null) {
            // The projection is stopped last, after the codec has been released.
            mMediaProjection.stop();
        }
    }
}

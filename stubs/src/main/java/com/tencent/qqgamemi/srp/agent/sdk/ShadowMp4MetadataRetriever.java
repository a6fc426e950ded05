/*
 * Stand-in for the platform's media metadata reader (android.media.MediaMetadataRetriever, native
 * on a device, empty under Robolectric): a Robolectric shadow, named in
 * src/test/resources/robolectric.properties. It reads duration and size from the mp4 box tree
 * (see MiniMp4) and gives a frame as a plain grey bitmap of the video's size.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * setDataSource parses the file once into mInfo (duration in ms, width, height); every getter
 * reads it, and after release each gives null.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever {
    private long[] mInfo;

    @Implementation
    protected void setDataSource(String path) {
        mInfo = MiniMp4.read(path);
        if (mInfo == null) {
            throw new IllegalArgumentException("not an mp4: " + path);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (mInfo == null) {
            return null;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(mInfo[0]);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(mInfo[1]);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(mInfo[2]);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return "yes";
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return frame();
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return frame();
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap frame = frame();
        return frame == null ? null : Bitmap.createScaledBitmap(frame, dstWidth, dstHeight, false);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                          MediaMetadataRetriever.BitmapParams params) {
        return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return frame();
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return frame();
    }

    @Implementation
    protected void release() {
        mInfo = null;
    }

    /**
     * Time, option and BitmapParams are ignored: each call gives a new grey bitmap, unlike the
     * platform, which decodes the frame near timeUs.
     */
    private Bitmap frame() {
        if (mInfo == null || mInfo[1] <= 0 || mInfo[2] <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) mInfo[1], (int) mInfo[2], Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }
}

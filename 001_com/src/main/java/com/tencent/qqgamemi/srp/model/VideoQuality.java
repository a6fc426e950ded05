/*
 * Picks a video capture size from three fixed 16:9 presets (1280x720, 960x540, 640x360). The
 * one-argument constructor reads the screen size from the plugin context. compareQuality then
 * tries the requested preset and steps to smaller ones until both sides fit the screen. The
 * three-argument constructor stores the given size with no screen check. getQualityByType wraps
 * the screen-checked path and formats the chosen size as text.
 */
package com.tencent.qqgamemi.srp.model;

import android.graphics.Point;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

public class VideoQuality {
    private String TAG = "VideoQuality";

    public int videoWidth;
    public int videoHeight;
    /**
     * Set only by the one-argument constructor; they stay 0 when the size is given directly.
     */
    private int screenWidth;
    private int screenHeight;

    public int type;

    public static final int QUALITY_HIGH_VALUE = 0;
    public static final int QUALITY_MID_VALUE = 1;
    public static final int QUALITY_LOW_VALUE = 2;

    public VideoQuality(int videoWidth, int videoHeight, int type) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.type = type;
    }

    public VideoQuality(int type) {
        Point screenP = DisplayUtil.getScreenMetrics(QMiCommon.getPluginContext());

        screenWidth = screenP.x;
        screenHeight = screenP.y;

        this.type = type;
        LogUtil.i(TAG, "type:" + type);
        Point p = compareQuality(type);
        videoWidth = p.x;
        videoHeight = p.y;
    }

    // Steps down to the next lower quality until the size fits the screen
    private Point compareQuality(int type) {
        Point p = createQuality(type);
        // Both sides are checked against the screen as reported. On a 1080x1920 portrait screen,
        // 1280 exceeds 1080, so type 0 falls through to type 1, which gives 960x540. Past type 2,
        // createQuality returns 0x0, which passes for any non-negative screen size and ends the
        // recursion.
        if (p.x > screenWidth || p.y > screenHeight) {
            p = compareQuality(type + 1);
        }
        return p;
    }

    private Point createQuality(int type) {
        int videoWidth = 0;
        int videoHeight = 0;
        switch (type) {
            case QUALITY_HIGH_VALUE :
                videoWidth = 1280;
                videoHeight = 720;
                break;
            case QUALITY_MID_VALUE :
                videoWidth = 960;
                videoHeight = 540;
                break;
            case QUALITY_LOW_VALUE :
                videoWidth = 640;
                videoHeight = 360;
                break;
            default :
                LogUtil.e(TAG, "Unexpected VideoQuality type!");
                break;
        }
        return new Point(videoWidth, videoHeight);
    }

    /**
     * For example, type 1 on a screen that fits it gives "960*540".
     */
    public static String getQualityByType(int type) {
        VideoQuality videoQuality = new VideoQuality(type);
        return videoQuality.videoWidth + "*" + videoQuality.videoHeight;
    }

    @Override
    public String toString() {
        return "VideoQuality{" +
                "videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", type=" + type +
                '}';
    }
}

/*
 * Chooses a recording resolution for a quality level. The height is fixed per level at 720, 540 or
 * 360, the width follows the screen's aspect ratio, and the two are swapped unless orientation is
 * 0. When the size exceeds the real screen size, compareQuality steps down to the next level. Both
 * sides of the final size are then rounded down to even numbers.
 */
package com.tencent.qqgamemi.srp.media.info;

import android.graphics.Point;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

public class VideoQuality {

    private String TAG = "VideoQuality";

    public int videoWidth, videoHeight;
    private int screenWidth, screenHeight;

    public static final int QUALITY_HIGH_VALUE = 0;
    public static final int QUALITY_MID_VALUE = 1;
    public static final int QUALITY_LOW_VALUE = 2;

    public int type;

    public VideoQuality(int type) {
        // Screen size is read from the real display metrics and must be set before compareQuality
        // runs, because both the fit test and the width use it.
        Point screenSize = DisplayUtil.getScreenRealMetrics(QMiCommon.getPluginContext());
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        this.type = type;
        LogUtil.i(TAG, "type:" + type);
        Point videoQuality = compareQuality(type);

        // Odd sizes lose one pixel; for example a width of 1279 becomes 1278.
        videoWidth = isOdd(videoQuality.x) ? videoQuality.x - 1 : videoQuality.x;
        videoHeight = isOdd(videoQuality.y) ? videoQuality.y - 1 : videoQuality.y;
    }

    /**
     * Keeps the given size as is, with no screen check and no rounding to even numbers.
     */
    public VideoQuality(int videoWidth, int videoHeight, int type) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.type = type;
    }

    private Point compareQuality(int type) {
        Point size = createQuality(type);
        // Recursion moves to type+1 until a size fits. Past the low level, createQuality yields a
        // width and height of 0, which fits any screen size.
        if ((size.x > screenWidth || size.y > screenHeight)) {
            size = compareQuality(type + 1);
        }
        return size;
    }

    private Point createQuality(int type) {
        Point result;
        int height, width;
        switch (type) {
            case QUALITY_HIGH_VALUE:
                height = 720;
                break;
            case QUALITY_MID_VALUE:
                height = 540;
                break;
            case QUALITY_LOW_VALUE:
                height = 360;
                break;
            default:
                height = 0;
                LogUtil.e(TAG, "Unexpected VideoQuality type!");
                break;
        }

        int screenShortSide = Math.min(screenWidth, screenHeight);
        int screenLongSide = Math.max(screenWidth, screenHeight);
        // Width keeps the screen's ratio; on a 1920x1080 screen the high level gives 1920*720/1080
        // = 1280.
        width = screenLongSide * height / screenShortSide;

        // 方向为0时宽取屏幕长边
        if (QMiConfig.getInstance().getSupportedOrientation() == 0) {
            result = new Point(width, height);
        } else {
            result = new Point(height, width);
        }

        LogUtil.e(TAG, "createQuality type:" + type + ",witdth:" + result.x + ",height:" + result.y);

        return result;
    }

    public static String getQualityByType(int type) {
        // Builds a full instance, so the string reflects the current screen; for example
        // "1280*720" for the high level on a 1920x1080 screen with orientation 0.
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

    private boolean isOdd(int width) {
        return (width & 1) != 0;
    }
}

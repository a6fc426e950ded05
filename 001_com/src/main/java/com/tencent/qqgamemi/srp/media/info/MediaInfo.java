/*
 * Static helpers for recording. They check whether the current game's engine is supported, build a
 * diagnostic summary of the game and device, and map a definition level to a video bit rate. The
 * Cocos2d-x check first asks QMiApi whether the game uses Cocos2d-x. It accepts any plugin version
 * above 150, and otherwise parses the engine string for a 2.x version.
 */
package com.tencent.qqgamemi.srp.media.info;

import android.content.Context;
import android.os.Build;

import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.cache.database.VersionCodeInfo;

public class MediaInfo {
    public static final String TAG = "MediaInfo";

    /**
     * 是否支持Cocos2dx
     *
     * @param version cocos2d版本
     * @return boolean
     */
    public static boolean isSupportCocos2dx(Context context, String version) {
        if (!QMiApi.getInstance(context).isCocos2dx()) {
            return false;
        }

        // 当版本高于150，说明已经支持cocos2d引擎
        if (VersionCodeInfo.currentVersion > 150) {
            return true;
        }

        // The do/while(false) runs once; a null version breaks out to the shared logging and the
        // false return below.
        do {
            if (version == null) {
                break;
            }

            // Engine-name prefixes are removed before the bare "cocos2d", so no stray "x" is left
            // behind. For example, "Cocos2d-x_2.2.3" becomes "cocos2d-x_2.2.3", then "_2.2.3",
            // then "2.2.3".
            String ver = version.toLowerCase()
                    .replace("cocos2dx", "")
                    .replace("cocos2d-x", "")
                    .replace("cocos2d", "")
                    .replace("_", "")
                    .replace("-", "")
                    .trim();

            // Only versions beginning with 2 pass; for example "3.10" is logged and rejected.
            if (!ver.startsWith("2")) {
                LogUtil.e(TAG, "not support cocos2dx version :" + ver + " | " + "gameEngineType:" + version);
            } else {
                return true;
            }
        } while (false);

        if (version == null) {
            LogUtil.e(TAG, "not support cocos2dx version [gameEngineType is empty]");
        }

        return false;
    }

    /**
     * 便利字符串是否含有"npengine"
     *
     * @param engine
     * @return
     */
    public static boolean isSupportNPEngine(String engine) {
        boolean isNPEngine = false;
        if (engine != null) {
            // Underscores and hyphens are dropped before searching, so "NP_Engine" and "np-engine"
            // both match.
            String ver = engine.toLowerCase().replace("_", "").replace("-", "");
            isNPEngine = ver.indexOf("npengine") >= 0;
        }

        return isNPEngine;
    }

    /**
     * 获得记录信息，统一发送
     *
     * @param pluginPlatformVersion 插件版本
     * @param isQMiSdkOnly          是否是qmisdk单独发布包体
     * @return
     */
    public static String getRecordInfo(QMiApi me, int pluginPlatformVersion, boolean isQMiSdkOnly) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("pluginPlatformVersion:").append(pluginPlatformVersion + "\r\n");
        sb.append("| currentGame:").append(me.getCurrentPackageName() + "\r\n");
        sb.append("| currentGameName:").append(me.getCurrentGameName() + "\r\n");
        sb.append("| isEmbedSdk:").append(isQMiSdkOnly + "\r\n");
        // The engine type is appended only from plugin platform version 9 upward.
        if (pluginPlatformVersion >= 9) {
            sb.append("| gameEnigneName:").append(QMiApi.getGameEngineType() + "\r\n");
        }
        sb.append("| androidVersion:").append(PlatformUtil.version() + "\r\n");
        sb.append("| mau:").append(Build.MANUFACTURER + "\r\n");
        sb.append("| phoneModel:").append(Build.MODEL + "\r\n");
        sb.append("]");
        return sb.toString();
    }

    /**
     * 高清、标清、低清对应的码率
     */
    public static int HIGH_BITRATE = 2000000;
    /**
     * These rates are public and not final, so assignments elsewhere change what getBitRate
     * returns.
     */
    public static int MID_BITRATE = 1200000;
    public static int LOW_BITRATE = 800000;

    public static int DEFAULT_FRAMERATE = 15;
    public static final int HIGH_DEFINITION = 0;
    public static final int STANDARD_DEFINITION = 1;
    public static final int LOW_DEFINITION = 2;

    /**
     * 获取比特率
     *
     * @param type
     * @return
     */
    public static int getBitRate(int type) {
        // Types other than the three definitions keep the high rate; for example getBitRate(5)
        // returns 2000000.
        int bitRate = HIGH_BITRATE;
        switch (type) {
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

}

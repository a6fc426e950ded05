/*
 * Static helpers for the recorder. From the game engine type string they decide whether a
 * Cocos2d-x or NP engine game can be recorded. They also find the first hardware encoder for a
 * MIME type, map a definition level to a bit rate, and format device, game and media details into
 * log strings. No method keeps state between calls. getBitRate reads the public static bit rate
 * fields at call time, so changing those fields changes its later results.
 */
package com.tencent.qqgamemi.srp.agent;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;
import com.tencent.qqgamemi.srp.model.PluginConstant;

public class RecordUtil {

    public static final String TAG = "RecordUtil";
    
    /**
     * Definition levels that getBitRate switches on; any other value falls back to the high bit
     * rate.
     */
    public static final int HIGH_DEFINITION = 0;
    public static final int STANDARD_DEFINITION = 1;
    public static final int LOW_DEFINITION = 2;

    /**
     * 默认帧率
     */
    public static int DEFAULT_FRAMERATE = 15;
    
    /**
     * 高清码率
     */
    public static int HIGH_BITRATE = 2000 * 1000;
    
    /**
     * 标清码率
     */
    public static int MID_BITRATE = 1200 * 1000;

    /**
     * 流畅码率
     */
    public static int LOW_BITRATE = 800 * 1000;
    
    /**
     * Returns false whenever QMiApi does not report a Cocos2d-x game. On platform versions above
     * 150, any Cocos2d-x game passes. Otherwise the version is read from the engine type:
     * "cocos2dx" and "cocos2d-x" are stripped before "cocos2d" so no stray "x" is left, then
     * underscores and dashes are removed. So "Cocos2d-x_2.2.3" becomes "2.2.3" and passes, while
     * "cocos2dx-3.x" becomes "3.x" and is rejected.
     */
    public static boolean isSupportCocos2dx(Context mContext, String gameEngineType) {
        boolean support = false;
        if (QMiApi.getInstance(mContext).isCocos2dx()) {
            if (PluginConstant.currentVersion > 150) {
                support = true;
            } else {
                if (gameEngineType != null) {
                    // Kept only so the log line can show the raw value beside the stripped one.
                    String oldGameEngieType = gameEngineType;
                    gameEngineType = gameEngineType.toLowerCase().replace("cocos2dx", "").replace("cocos2d-x", "").replace("cocos2d", "").replace("_", "").replace("-", "").trim();
                    if (gameEngineType.startsWith("2")) {
                        support = true;
                    } else {
                        support = false;
                        LogUtil.e(TAG, "not support cocos2dx version :" + gameEngineType + " | gameEngineType:" + oldGameEngieType);
                    }
                } else {
                    LogUtil.e(TAG, "not support cocos2dx version [gameEngineType is empty]");
                }
            }
        }
        return support;
    }
    
    /**
     * Lowercases the type and removes underscores and dashes, then passes any type containing
     * "npengine", so "NP_Engine" passes; null gives false.
     */
    public static boolean isSupportNPEngine(String gameEngineType) {
        boolean support = false;
        if (gameEngineType != null) {
            gameEngineType = gameEngineType.toLowerCase().replace("_", "").replace("-", "");
            if (gameEngineType.indexOf("npengine") >= 0) {
                support = true;
            }
        }
        return support;
    }
    
    /**
     * MediaCodecList needs API 16. Returns the first encoder in list order whose supported types
     * include the given MIME type, ignoring case, or null if there is none.
     */
    @TargetApi(16)
    public static String getHWEncoderName(String type) {
        String mVEncoderName = null;
        int nbCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < nbCodecs; i++) {
              MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
              if (!mci.isEncoder()) {
                  continue;
              }

              String[] types = mci.getSupportedTypes();
              for (int j = 0; j < types.length; j++) {
                  if (types[j].equalsIgnoreCase(type)) {
                      Log.i(TAG, String.format("mVencoder %s types: %s", mci.getName(), types[j]));
                      mVEncoderName = mci.getName();
                      return mVEncoderName;
                  }
              }
        }
        return mVEncoderName;
    }

    /**
     * The engine type line is added only from platform version 9 on; at 8 it is left out.
     */
    public static String getRecordInfo(QMiApi mApis, int pluginPlatformVersion, boolean embedSdk) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("pluginPlatformVersion:").append(pluginPlatformVersion + "\r\n");
        stringBuilder.append("| currentGame:").append(mApis.getCurrentPackageName() + "\r\n");
        stringBuilder.append("| currentGameName:").append(mApis.getCurrentGameName() + "\r\n");
        stringBuilder.append("| isEmbedSdk:").append(embedSdk + "\r\n");
        
        if (pluginPlatformVersion >= 9) {
            stringBuilder.append("| gameEnigneName:").append(QMiApi.getGameEngineType() + "\r\n");
        }
        stringBuilder.append("| androidVersion:").append(PlatformUtil.version() + "\r\n");
        stringBuilder.append("| mau:").append(Build.MANUFACTURER + "\r\n");
        stringBuilder.append("| phoneModel:").append(Build.MODEL + "\r\n");
        stringBuilder.append("]");
        
        return stringBuilder.toString();
    }

    /**
     * 根据清晰度获取录制码率
     * @param definition
     * @return
     */
    public static int getBitRate(int definition) {

        // Also the result for any value outside the three constants: getBitRate(7) gives
        // 2,000,000, while getBitRate(1) gives 1,200,000.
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
    
    /**
     * Joins the floats from MMCodecSdk with "|" and drops the trailing separator, so {1.0, 2.5}
     * gives "1.0|2.5"; an empty array gives an empty string.
     */
    public static String getMediaInfo(String filePath) {
        float[] mediaInfos = MMCodecSdk.getInstance().GetMediaInfo(filePath);
        StringBuffer sb = new StringBuffer();
        for (float info : mediaInfos) {
            sb.append(info).append("|");
        }
        String mediaInfoStr = null;
        int len = sb.length();
        if (len > 1) {
            mediaInfoStr = sb.substring(0, len - 1);
        }
        else {
            mediaInfoStr = sb.toString();
        }
        
        Log.i(TAG, "mediaInfoStr:" + mediaInfoStr);
        return mediaInfoStr;
    }
}

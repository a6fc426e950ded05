/*
 * Holds encoding defaults and small checks used when recording game video: a frame rate, three
 * bitrate tiers, a test of whether a Cocos2d-x game can be recorded, a test for engine names
 * containing "npengine", and a text summary of plugin and device state for logs. The fields are
 * public, static and mutable, so a change by any caller affects every later read.
 */
package com.tencent.qqgamemi.srp.media.generate;

import android.content.Context;
import android.os.Build;

import com.tencent.component.utils.PlatformUtil;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.core.PluginInitializer;
import com.tencent.qqgamemi.srp.cache.database.CacheDatabaseConfig;

public class MediaConfig
{
  public static int frameRate = 15;
  public static int bitrateHigh = 2000000;
  public static int bitrateMedium = 1200000;
  public static int bitrateLow = 800000;

  public static boolean isCocos2dxSupported(Context context, String gameEngineType)
  {
    boolean ret = false;

    // Returns false with no log when the plugin is not loaded; above 150 for the cache database's
    // maxSupportedVersion, any engine string passes.
    if (PluginInitializer.getInstance(context).isLoaded()) {
      if (CacheDatabaseConfig.maxSupportedVersion > 150) {
        ret = true;
      }
      else if (gameEngineType != null) {
        // strip the engine name so only the version number is left
        String version = gameEngineType.toLowerCase()
          .replace("cocos2dx", "")
          .replace("cocos2d-x", "")
          .replace("cocos2d", "")
          .replace("_", "")
          .replace("-", "")
          .trim();
        // The order of the replaces matters: "Cocos2d-x_2.2.3" lowercases, loses "cocos2d-x" and
        // then "_", and leaves "2.2.3", which starts with "2"; removing "cocos2d" first would
        // leave "-x_2.2.3" and then "x2.2.3".
        if (version.startsWith("2")) {
          ret = true;
        }
        else {
          Logger.error("MediaInfo", "not support cocos2dx version :" + version + " | gameEngineType:" + gameEngineType);
        }

      }
      else
      {
        Logger.error("MediaInfo", "not support cocos2dx version [gameEngineType is empty]");
      }
    }

    return ret;
  }

  public static boolean isNpEngine(String gameEngineType) {
    // Separators are removed before matching, so "NP_Engine" and "np-engine" both become
    // "npengine" and match.
    return (gameEngineType != null) && (gameEngineType.toLowerCase().replace("_", "").replace("-", "").indexOf("npengine") >= 0);
  }

  public static String buildDebugInfo(PluginInitializer pluginInstance, int minSupportPluginVersion, boolean isEmbedSdk)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("pluginPlatformVersion:").append(minSupportPluginVersion + "\r\n");
    sb.append("| currentGame:").append(pluginInstance.getCurrentGame() + "\r\n");
    sb.append("| currentGameName:").append(pluginInstance.getCurrentGameName() + "\r\n");
    sb.append("| isEmbedSdk:").append(isEmbedSdk + "\r\n");
    // The engine name is added only when the given version is 9 or more; every field ends in CRLF.
    if (minSupportPluginVersion >= 9) {
      sb.append("| gameEnigneName:").append(PluginInitializer.getEngineName() + "\r\n");
    }
    sb.append("| androidVersion:").append(PlatformUtil.getSdkVersion() + "\r\n");
    sb.append("| mau:").append(Build.MANUFACTURER + "\r\n");
    sb.append("| phoneModel:").append(Build.MODEL + "\r\n");
    sb.append("]");

    return sb.toString();
  }

  public static int getBitrate(int quality_type) {
    int quality = bitrateHigh;

    // Types 0, 1 and 2 map to high, medium and low; any other value keeps the high default.
    switch (quality_type) {
    case 0:
      quality = bitrateHigh;
      break;
    case 1:
      quality = bitrateMedium;
      break;
    case 2:
      quality = bitrateLow;
    }

    return quality;
  }
}

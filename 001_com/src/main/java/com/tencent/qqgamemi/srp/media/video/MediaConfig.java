/*
 * Picks encoder bitrates by quality type, letting nonzero PluginConfig values override the static
 * defaults, and turns the codec's float media info into a pipe-joined string.
 */
package com.tencent.qqgamemi.srp.media.video;

import android.util.Log;

import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;

public class MediaConfig
{
  public static int secondaryBitrate = 1200000;
  public static int lowBitrate = 800000;
  public static int maxBitrate = 2000000;
  public static int frameRate = 15;

  /**
   * Types 0 and 1 use the configured value unless it is 0, which falls back to the default; type 2
   * always uses lowBitrate; any other type keeps maxBitrate.
   */
  public static int getBitrate(int type)
  {
    int bitrate = maxBitrate;
    switch (type)
    {
    case 0:
      bitrate = PluginConfig.getInstance().getConfiguredMaxBitrate();
      if (bitrate == 0) 
    	  bitrate = maxBitrate;
      break;
    case 1:
      bitrate = PluginConfig.getInstance().getConfiguredSecondaryBitrate();
      if (bitrate == 0) 
    	  bitrate = secondaryBitrate;
      break;
    case 2:
      bitrate = lowBitrate;
    }
    return bitrate;
  }

  public static String getMediaInfo(String videoPath)
  {
    float[] mediaInfo = MMCodecSdk.getInstance()
      .GetMediaInfo(videoPath);
    StringBuffer buffer = new StringBuffer();
    for (float info : mediaInfo) {
      buffer.append(info).append("|");
    }
    // Each value is followed by a pipe, so the last pipe is cut: {1.0, 2.5} gives "1.0|2.5". An
    // empty array stays an empty string.
    String mediaInfoStr = buffer.toString();
    if (buffer.length() > 1) {
      mediaInfoStr = buffer.substring(0, buffer.length() - 1);
    }
    Log.i("MediaInfo", "mediaInfoStr:" + mediaInfoStr);
    return mediaInfoStr;
  }
}

/*
 * Works out an even-sided video resolution for a quality type from the screen size, keeping the
 * screen's aspect ratio and stepping down to smaller types until the frame fits the screen.
 */
package com.tencent.qqgamemi.srp.media.video;

import android.graphics.Point;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

public class VideoQuality
{
  private int screenWidth;
  private int screenHeight;
  public int videoWidth;
  public int videoHeight;
  public int type;
  private String tag = "VideoQuality";

  public VideoQuality(int type)
  {
    Point ScreenSize = DisplayUtil.getScreenSize(PluginCommon.getPluginContext());
    this.screenWidth = ScreenSize.x;
    this.screenHeight = ScreenSize.y;
    this.type = type;
    Logger.i(this.tag, "type:" + type + ",ScreenWidth:" + this.screenWidth + ",ScreenHeight:" + this.screenHeight);
    Point videoQuality = findQuality(type);
    // An odd side is cut by one, so 961 becomes 960 and both sides stay even.
    this.videoWidth = (isOdd(videoQuality.x) ? videoQuality.x - 1 : videoQuality.x);
    this.videoHeight = (isOdd(videoQuality.y) ? videoQuality.y - 1 : videoQuality.y);
  }

  private boolean isOdd(int value)
  {
    return (value & 0x1) != 0;
  }

  /**
   * Recurses to the next, smaller type. An unknown type gets short side 0, a 0 by 0 point that
   * fits any screen of non-negative size, so the chain ends there at the latest.
   */
  private Point findQuality(int type)
  {
    Point quality = createQuality(type);
    if ((quality.x <= this.screenWidth) && (quality.y <= this.screenHeight))
      return quality;
    return findQuality(type + 1);
  }

  private Point createQuality(int type){
    int shortSide  = 0;
    switch (type)
    {
    case 0:
      shortSide = 720;
      break;
    case 1:
      shortSide = 540;
      break;
    case 2:
      shortSide = 360;
      break;
    default:
      Logger.e(this.tag, "Unexpected VideoQuality type!");
    }
    int minScreenSide = Math.min(this.screenWidth, this.screenHeight);
    int maxScreenSide = Math.max(this.screenWidth, this.screenHeight);

    // The long side scales the short side by the screen ratio: on a 1920 by 1080 screen, type 0
    // gives 720 * 1920 / 1080 = 1280, and orientation 0 yields 1280 by 720.
    int longSide = shortSide * maxScreenSide / minScreenSide;
    int orientation = PluginConfig.getInstance().getScreenOrientation();
    Point result ;
    if (orientation == 0)
      result = new Point(longSide, shortSide);
    else
      result = new Point(shortSide, longSide);
    
    Logger.e(this.tag,"createQuality type:" + type + ",witdth:" + result.x + ",height:" + result.y );
    return result;
  }

  /**
   * Builds a full VideoQuality, reading the screen size and config on each call, and formats it as
   * width*height.
   */
  public static String getResolution(int type)
  {
    VideoQuality quality = new VideoQuality(type);
    return quality.videoWidth + "*" + quality.videoHeight;
  }

  @Override
  public String toString()
  {
    return "VideoQuality{videoWidth=" + this.videoWidth + ", videoHeight=" + this.videoHeight + ", type=" + this.type + '}';
  }
}

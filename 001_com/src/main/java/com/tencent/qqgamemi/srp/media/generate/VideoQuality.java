/*
 * Picks a recording resolution that keeps the screen's aspect ratio and fits within the screen.
 * The constructor reads the screen size. findFittingSize then asks createQuality for the requested
 * tier and steps down to lower tiers while the result is larger than the screen.
 * getResolutionString formats the result as "width*height".
 */
package com.tencent.qqgamemi.srp.media.generate;

import android.graphics.Point;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.DeviceInfoProvider;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

public class VideoQuality
{
  private String TAG = "VideoQuality";

  private int screenWidth;
  private int screenHeight;

  public int videoHeight;
  public int videoWidth;
  public int type = 0;

  public static String getResolutionString(int minQuality) {
    VideoQuality quality = new VideoQuality(minQuality);
    return quality.videoWidth + "*" + quality.videoHeight;
  }

  public VideoQuality(int type) {
    Point screenSize = DisplayUtil.getScreenSize(PluginConfig.getPluginContext());
    this.screenWidth = screenSize.x;
    this.screenHeight = screenSize.y;

    this.type = type;
    Logger.info(this.TAG, "type:" + type);
    Point videoSize = findFittingSize(type);
    this.videoWidth = videoSize.x;
    this.videoHeight = videoSize.y;
  }

  // steps down to lower qualities until the size fits on the screen
  private Point findFittingSize(int type) {
    // Example: a 960x540 landscape screen asking for type 0 gets 1280x720, which is wider than
    // 960, so type 1 yields 960x540, which fits. Types past 2 give height 0 and width 0, which
    // always fit, so the recursion stops there.
    Point result = createQuality(type);
    if ((result.x <= this.screenWidth) && (result.y <= this.screenHeight))
      return result;
    return findFittingSize(type + 1);
  }

  private Point createQuality(int type)
  {
    // Orientation 0 is treated as landscape; any other value swaps width and height.
    boolean bLandscape = DeviceInfoProvider.getInstance().getOrientation() == 0;
    int height;
    switch (type) {
    case 0:
      height = 720;
      break;
    case 1:
      height = 540;
      break;
    case 2:
      height = 360;
      break;
    default:
      height = 0;
      Logger.error(this.TAG, "Unexpected VideoQuality type!");
    }

    int screenMinSize = Math.min(this.screenWidth, this.screenHeight);
    int screenMaxSize = Math.max(this.screenWidth, this.screenHeight);
    // The long side is scaled by the requested height over the short side, in integer math: a
    // 1920x1080 screen at type 0 gives 1920*720/1080 = 1280, so 1280x720 landscape or 720x1280
    // portrait.
    int width = screenMaxSize * height / screenMinSize;

    Point quality = null;
    if (bLandscape) {
      quality = new Point(width, height);
    }
    else {
      quality = new Point(height, width);
    }
    Logger.error(this.TAG, "createQuality type:" + type + ",witdth:" + quality.x + ",height:" + quality.y);

    return quality;
  }

  public String toString() {
    return "VideoQuality{videoWidth=" + this.videoWidth + ", videoHeight=" + this.videoHeight + ", type=" + this.type + '}';
  }
}

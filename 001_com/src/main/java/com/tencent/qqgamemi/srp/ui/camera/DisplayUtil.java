/*
 * Static display helpers for the camera preview. dpToPx sizes the preview border, and
 * getAspectRatio and getOrientation feed CameraManager.startPreview.
 */
package com.tencent.qqgamemi.srp.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.util.ScreenUtil;

public class DisplayUtil {
    /**
     * Maps display rotation to a degree value: ROTATION_0 gives vertical (90), 90 gives horizontal
     * (0), 180 gives reversal_vertical (270), and 270 gives reversal_horizontal (180).
     */
    public enum Orientation {
    	reversal_vertical(270), reversal_horizontal(180), vertical(90), horizontal(0);
    	
    	private int degrees;
    	
    	Orientation(int degrees) {
    		this.degrees = degrees;
    	}
    	
    	public int getDegrees() {
    		return this.degrees;
    	}
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results half up; for example, 2 dp at
        // density 1.5 gives (int)(3.0 + 0.5) = 3 px.
        return (int) (dp * scale + 0.5f);
    }
    
    public static Point getScreenSize(Context context) {
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
    	LogUtil.log("DisplayUtil", "Screen---Width = " + width +" Height = " + height +" densityDpi = "+ dm.densityDpi);
    	return new Point(width, height);
    }
    
    public static Orientation getOrientation(Context context) {
    	int rotation = ScreenUtil.getRotation(context);
    	Orientation orientation;
		switch (rotation) {
		case Surface.ROTATION_0:
			orientation = Orientation.vertical; // portrait
			break;
		case Surface.ROTATION_90:
			orientation = Orientation.horizontal;
			break;
		case Surface.ROTATION_180:
			orientation = Orientation.reversal_vertical;
			break;
		case Surface.ROTATION_270:
			orientation = Orientation.reversal_horizontal;
			break;
		// Any rotation value outside the four constants falls back to horizontal (0 degrees).
		default:
			orientation = Orientation.horizontal;
			break;
		}
		return orientation;
    }
    
    /**
     * Returns 1 only for the two reversal orientations and 0 for horizontal and vertical, as an
     * int rather than a boolean.
     */
    public static int isReversedOrientation(Context context) {
    	Orientation orientation = getOrientation(context);
    	return (orientation == Orientation.horizontal || orientation == Orientation.vertical) ? 0 : 1;
    }
    
    public static float getAspectRatio(Context context) {
    	Point size = getScreenSize(context);
    	// Always divides the longer side by the shorter side, so the result does not depend on
    	// orientation; a 1080x1920 screen gives 1920/1080 ≈ 1.78 either way.
    	return (size.y > size.x) ? (float)size.y/size.x : (float)size.x/size.y;
    }
}

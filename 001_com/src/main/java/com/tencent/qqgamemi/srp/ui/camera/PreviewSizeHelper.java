package com.tencent.qqgamemi.srp.ui.camera;

import android.content.Context;
import android.graphics.Point;

/**
 * Size of the camera picture-in-picture: a quarter of the screen's short side wide, in the
 * camera's 4:3 shape, upright when the screen is in portrait.
 */
public class PreviewSizeHelper {

	private static PreviewSizeHelper instance;

	public static synchronized PreviewSizeHelper getInstance() {
		if (instance == null) {
			instance = new PreviewSizeHelper();
		}
		return instance;
	}

	public Point getPreviewSize(Context context) {
		Point screen = DisplayUtil.getScreenSize(context);
		int shortSide = Math.min(screen.x, screen.y) / 4;
		int longSide = shortSide * 4 / 3;
		if (screen.y > screen.x) {
			return new Point(shortSide, longSide);
		}
		return new Point(longSide, shortSide);
	}
}

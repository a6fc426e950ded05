package com.tencent.qqgamemi.srp.ui.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The border drawn behind the camera preview: a plain white frame.
 */
public class CameraFrameView extends View {

	public CameraFrameView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}
}

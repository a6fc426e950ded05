/*
 * Shows the live camera preview in a movable floating panel, framed by a thin border. onCreate
 * runs the base setup first and then setupPreview, which sizes everything from the preview size
 * given by PreviewSizeHelper. The camera itself is opened and closed by the CameraSurfaceView's
 * surface callbacks, not by this panel.
 */
package com.tencent.qqgamemi.srp.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.qqgamemi.plugin.support.v6.app.MovableFloatPanel;

public class CameraPreviewDialog extends MovableFloatPanel {

	CameraSurfaceView surfaceView = null;
	Context context = null;
	
	public CameraPreviewDialog(Context context) {
		super(context);
	    this.context = context;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setupPreview();
	}
 
	private void setupPreview() {
		Point previewSize  = PreviewSizeHelper.getInstance().getPreviewSize(context);
		// The border adds 2 dp to each dimension, so the frame extends 1 dp past the centered
		// preview on every side; at density 3.0 that is 6 px in total, 3 px per side.
		int border = DisplayUtil.dpToPx(context, 2.0F);
		FrameLayout contentView = new FrameLayout(context);
		surfaceView = new CameraSurfaceView(context);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(previewSize.x + border, previewSize.y + border);
		// Index 0 puts the frame view underneath, and index 1 draws the surface view above it.
		contentView.addView(new CameraFrameView(context), 0, frameParams);
		FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(previewSize.x, previewSize.y);
		previewParams.gravity = Gravity.CENTER;
		contentView.addView(surfaceView, 1, previewParams);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(previewSize.x + border, previewSize.y + border));
		setContentView(contentView);
    	
		WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Both window offsets get the same 2 dp value, rounded half up; at density 1.5 that is
		// (int)(3.0 + 0.5) = 3 px.
		lp.x = lp.y = (int)(metrics.density * 2 + 0.5);
	}
}

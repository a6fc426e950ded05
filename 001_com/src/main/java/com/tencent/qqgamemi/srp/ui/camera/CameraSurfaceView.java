/*
 * Ties the camera's lifecycle to this view's drawing surface, all through the CameraManager
 * singleton. Creating the surface opens the camera. Each surface change restarts the preview on
 * this view's holder, using the current screen aspect ratio and orientation from DisplayUtil.
 * Destroying the surface closes the camera. Both constructors share init, which registers the
 * callbacks and hands the manager a CameraEventListener wrapping this view.
 */
package com.tencent.qqgamemi.srp.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.component.utils.log.LogUtil;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Context context = null;
	Camera.Size previewSize = null;
	SurfaceHolder holder = null;
	
	public CameraSurfaceView(Context context) {
		super(context);
		init(context);
	}
	
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		holder = getHolder();
		// Push-buffer surfaces were required for camera preview on old Android versions; newer
		// versions ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
		// Draws the surface above its window, so the preview stays visible over the frame view
		// behind it.
		setZOrderOnTop(true);
		previewSize = CameraManager.getInstance().getPreviewSize();
		CameraManager.getInstance().setEventListener(new CameraEventListener(this));
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraManager.getInstance().openCamera();
		LogUtil.log("CameraSurfaceView", "surfaceCreated==============");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The stored holder is passed rather than the parameter. Aspect ratio and orientation are
		// read fresh on every change, so a rotation yields new values.
		CameraManager.getInstance().startPreview(this.holder, DisplayUtil.getAspectRatio(context), DisplayUtil.getOrientation(context));
		LogUtil.log("CameraSurfaceView", "surfaceChanged==============");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.log("CameraSurfaceView", "surfaceDestroyed==============");
		// The camera is closed here, while the surface still exists.
		CameraManager.getInstance().closeCamera();
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}
}

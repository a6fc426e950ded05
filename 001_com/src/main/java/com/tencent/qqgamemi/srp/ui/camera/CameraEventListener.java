package com.tencent.qqgamemi.srp.ui.camera;

import android.hardware.Camera;

import com.tencent.component.utils.log.LogUtil;

/**
 * Keeps the surface view's preview size in step with the opened camera.
 */
class CameraEventListener implements CameraManager.EventListener {

	final CameraSurfaceView view;

	CameraEventListener(CameraSurfaceView view) {
		this.view = view;
	}

	@Override
	public void onCameraOpened(Camera.Size previewSize) {
		view.previewSize = previewSize;
	}

	@Override
	public void onCameraError(String message) {
		LogUtil.e("CameraSurfaceView", "camera error: " + message);
	}
}

package com.tencent.qqgamemi.srp.ui.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.tencent.component.utils.log.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one camera that the picture-in-picture preview shows: the front camera where the
 * device has one, else the first camera. Opened while the preview surface exists.
 */
public class CameraManager {

	/**
	 * Told when the camera opens (with the preview size it will use) or fails to open.
	 */
	public interface EventListener {
		void onCameraOpened(Camera.Size previewSize);

		void onCameraError(String message);
	}

	private static final String TAG = "CameraManager";
	private static CameraManager instance;

	private Camera camera;
	private Camera.Size previewSize;
	private EventListener eventListener;

	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public Camera.Size getPreviewSize() {
		return previewSize;
	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	public synchronized void openCamera() {
		if (camera != null) {
			return;
		}
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				id = i;
				break;
			}
		}
		try {
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			LogUtil.e(TAG, "open camera " + id + " failed: " + e);
			camera = null;
			if (eventListener != null) {
				eventListener.onCameraError(String.valueOf(e.getMessage()));
			}
			return;
		}
		previewSize = camera.getParameters().getPreviewSize();
		if (eventListener != null) {
			eventListener.onCameraOpened(previewSize);
		}
	}

	/**
	 * Picks the supported preview size whose long-to-short ratio is closest to aspectRatio and
	 * shows the preview on holder, turned to the screen's orientation.
	 */
	public synchronized void startPreview(SurfaceHolder holder, float aspectRatio, DisplayUtil.Orientation orientation) {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
			Camera.Parameters params = camera.getParameters();
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			if (sizes != null && !sizes.isEmpty()) {
				Camera.Size best = sizes.get(0);
				for (Camera.Size size : sizes) {
					if (ratioDistance(size, aspectRatio) < ratioDistance(best, aspectRatio)) {
						best = size;
					}
				}
				params.setPreviewSize(best.width, best.height);
				camera.setParameters(params);
				previewSize = best;
			}
			camera.setDisplayOrientation(orientation.getDegrees());
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			LogUtil.e(TAG, "start preview failed: " + e);
		}
	}

	private static float ratioDistance(Camera.Size size, float aspectRatio) {
		float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
		return Math.abs(ratio - aspectRatio);
	}

	public synchronized void closeCamera() {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}

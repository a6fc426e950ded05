/*
 * Animation that flips one view into another around the vertical axis over 300 ms. The Y rotation
 * is 180 degrees times the interpolated time; from the midpoint on, fromView is hidden, toView is
 * shown, and the angle is shifted by 180 so the new view turns in from edge-on. initialize must
 * run before applyTransformation because it creates the Camera and sets the pivot.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;
    private float centerX;
    private float centerY;
    private boolean reverse = true;

    private View fromView;
    private View toView;

    public FlipAnimation(View fromView, View toView) {

        this.fromView = fromView;
        this.toView = toView;

        setDuration(300);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        
        // Integer division, so an odd width of 101 puts the pivot at 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transform) {
        final double radian_increment_per_step = 1.0f * Math.PI
                * interpolatedTime;
        // Converts pi*t radians to degrees, which is simply 180*t; t=0.25 gives 45 degrees.
        float rotateYAngle = (float) (radian_increment_per_step * 180.0f / Math.PI);

        // At t=0.75 the angle 135 becomes -45, so the second half turns from -90 back to 0; the
        // visibility swap repeats on every frame past the midpoint.
        if (interpolatedTime >= 0.5f) {
            rotateYAngle = rotateYAngle - 180f;

            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        // reverse starts true and is never changed here, so the rotation direction is always
        // mirrored.
        if (reverse) {
            rotateYAngle = -rotateYAngle;
        }

        Matrix matrix = transform.getMatrix();
        camera.save();
        // Pushes the view back three units per degree, deepest (about 270) near the edge-on
        // midpoint, which gives the flip its depth.
        camera.translate(0, 0, Math.abs(rotateYAngle) * 3);
        camera.getMatrix(matrix);
        camera.rotateY(rotateYAngle);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the origin to the view centre before the camera matrix and back after makes the
        // turn pivot on the centre, not the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}

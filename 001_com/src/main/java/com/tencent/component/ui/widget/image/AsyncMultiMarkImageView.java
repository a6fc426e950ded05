/*
 * Extends AsyncImageView with any number of overlay markers, kept in insertion order under string
 * keys. Markers are laid out on every layout pass, and they are drawn over the image and offered
 * touch events only while the image status is IMAGE_STATUS_LOADED.
 */
package com.tencent.component.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.component.ui.widget.Markable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class  AsyncMultiMarkImageView extends AsyncImageView {

    /**
     * Insertion order is the draw order and the order in which touches are tried; putting an
     * existing key replaces that marker but keeps its original position.
     */
    private LinkedHashMap<String, Markable.Marker> markers = new LinkedHashMap<String, Markable.Marker>();
    /**
     * Generates keys for markers added without one; since addAndGet runs before the value is used,
     * the first generated key is "2".
     */
    private AtomicInteger sequece = new AtomicInteger(1);

    public AsyncMultiMarkImageView(Context context) {
        super(context);
    }

    public AsyncMultiMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncMultiMarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addMarker(Drawable drawable, int position) {
        addMarker(null, drawable, position);
    }

    /**
     * Width, height and both offsets default to 0 in this overload.
     */
    public void addMarker(String key, Drawable drawable, int position) {
        addMarker(key, drawable, position, 0, 0, 0, 0);
    }

    public void addMarker(Drawable drawable, int position, int offsetX, int offsetY) {
        addMarker(null, drawable, position, 0, 0, offsetX, offsetY);
    }

    public Markable.Marker findMarkerByTag(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            return markers.get(key);
        }
    }

    public void addMarker(String key, Drawable drawable, int position, int width, int height, int offsetX,
            int offsetY) {
        // Generated keys are plain numbers, so a caller key such as "3" can be replaced by a later
        // unkeyed marker, and the reverse.
        if (TextUtils.isEmpty(key)) {
            key = String.valueOf(sequece.addAndGet(1));
        }
        Markable.Marker marker = new Markable.Marker(this);
        marker.setMarkerVisible(true);
        marker.setMarker(drawable);
        marker.setMarkerPosition(position);
        marker.setMarkerPaddingOffset(offsetX, offsetY);
        marker.setMarkerSize(width, height);
        // This method calls no invalidate(), unlike clearMarkers.
        markers.put(key, marker);
    }

    public void clearMarkers() {
        markers.clear();
        invalidate();
    }

    /**
     * Each marker recomputes its own layout after the view has finished its layout.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<String, Markable.Marker> entry : markers.entrySet()) {
            Markable.Marker marker = entry.getValue();
            marker.updateMarkerLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldDrawMarker()) {
            for (Map.Entry<String, Markable.Marker> entry : markers.entrySet()) {
                Markable.Marker marker = entry.getValue();
                marker.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first marker, in insertion order, that consumes the event ends dispatch; if none
        // does, or the image is not loaded, the view handles the event normally.
        if (shouldDrawMarker()) {
            for (Map.Entry<String, Markable.Marker> entry : markers.entrySet()) {
                Markable.Marker marker = entry.getValue();
                if (marker.onTouchEvent(event)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Subclasses can override this to show markers in other image states; touch handling follows
     * the same check.
     */
    protected boolean shouldDrawMarker() {
        return getImageStatus() == AsyncImageable.IMAGE_STATUS_LOADED;
    }

}

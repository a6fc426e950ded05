package com.tencent.component.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that draws a marker drawable (e.g. a play icon) over its content, at one of five places.
 */
public interface Markable {

    int POSITION_LEFT_TOP = 0;
    int POSITION_CENTER = 1;
    int POSITION_RIGHT_TOP = 2;
    int POSITION_LEFT_BOTTOM = 3;
    int POSITION_RIGHT_BOTTOM = 4;

    void setMarker(int resId);

    void setMarkerPosition(int position);

    void setMarkerVisible(boolean visible);

    /**
     * One marker of a view. Setters don't redraw the view; the owner invalidates when it wants the
     * change shown. The marker's place follows the view's size from the next updateMarkerLayout or
     * draw on.
     */
    class Marker {
        private final View mView;
        private Drawable mDrawable;
        private int mPosition = POSITION_CENTER;
        private boolean mVisible;
        private int mOffsetX;
        private int mOffsetY;
        private int mWidth;
        private int mHeight;
        private final Rect mBounds = new Rect();
        private boolean mLayoutDirty = true;

        public Marker(View view) {
            mView = view;
        }

        public void setMarker(Drawable drawable) {
            mDrawable = drawable;
            mLayoutDirty = true;
        }

        public void setMarkerPosition(int position) {
            mPosition = position;
            mLayoutDirty = true;
        }

        public void setMarkerVisible(boolean visible) {
            mVisible = visible;
        }

        /** Moves the marker by x and y from its place. */
        public void setMarkerPaddingOffset(int x, int y) {
            mOffsetX = x;
            mOffsetY = y;
            mLayoutDirty = true;
        }

        /** A width or height of 0 or less takes the drawable's own. */
        public void setMarkerSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            mLayoutDirty = true;
        }

        public void updateMarkerLayout() {
            mLayoutDirty = false;
            Drawable d = mDrawable;
            if (d == null) {
                mBounds.setEmpty();
                return;
            }
            int w = mWidth > 0 ? mWidth : d.getIntrinsicWidth();
            int h = mHeight > 0 ? mHeight : d.getIntrinsicHeight();
            int vw = mView.getWidth();
            int vh = mView.getHeight();
            int left;
            int top;
            switch (mPosition) {
            case POSITION_CENTER:
                left = (vw - w) / 2;
                top = (vh - h) / 2;
                break;
            case POSITION_RIGHT_TOP:
                left = vw - w;
                top = 0;
                break;
            case POSITION_LEFT_BOTTOM:
                left = 0;
                top = vh - h;
                break;
            case POSITION_RIGHT_BOTTOM:
                left = vw - w;
                top = vh - h;
                break;
            default:
                left = 0;
                top = 0;
                break;
            }
            left += mOffsetX;
            top += mOffsetY;
            mBounds.set(left, top, left + w, top + h);
        }

        public void draw(Canvas canvas) {
            if (!mVisible || mDrawable == null) {
                return;
            }
            if (mLayoutDirty) {
                updateMarkerLayout();
            }
            mDrawable.setBounds(mBounds);
            mDrawable.draw(canvas);
        }

        /** A marker only draws; touches go on to the view. */
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }
}

/*
 * Hosts one Drawable for a View: it registers the view as the drawable's callback, keeps the
 * drawable's state in step with the view's, and requests a new layout when the intrinsic size
 * changes. Bounds are recomputed only inside a draw that follows invalidateBounds(), because
 * boundsDirty starts false.
 */
package com.tencent.component.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewDrawableHelper {
	private Drawable drawable;
	private View view;
	private Context context;
	private int drawableWidth;
	private int drawableHeight;
	private boolean boundsDirty = false;
	private boolean includePadding = true;

	public ViewDrawableHelper(View view) {
		this.context = view.getContext();
		this.view = view;
	}

	public ViewDrawableHelper(View view, Drawable drawable) {
		this(view);
		setDrawable(drawable);
	}

	public void setDrawable(Drawable drawable) {
		if (this.drawable != drawable) {
			final View view = this.view;
			int oldDrawableWidth = drawableWidth;
			int oldDrawableHeight = drawableHeight;

			setDrawableInternal(drawable);

			// Layout is requested only when the intrinsic size changes, so swapping one 48x48
			// drawable for another only invalidates.
			if (oldDrawableWidth != drawableWidth
					|| oldDrawableHeight != drawableHeight) {
				view.requestLayout();
			}
			view.invalidate();
		}
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void updateDrawableState() {
		Drawable d = drawable;
		if (d != null && d.isStateful()) {
			d.setState(view.getDrawableState());
		}
	}

	public void invalidateBounds() {
		boundsDirty = true;
	}
	
	public void draw(Canvas canvas) {
		Drawable drawable = this.drawable;
		if (drawable != null) {
			final View view = this.view;
			
			if (boundsDirty) {
				boundsDirty = false;
				int width = view.getWidth();
				int height = view.getHeight();
				int paddingLeft = 0;
				int paddingTop = 0;
				int paddingRight = width;
				int paddingBottom = height;
				// A 100x80 view with 10px padding on every side gives bounds (10,10,90,70);
				// without padding the bounds are (0,0,100,80).
				if (includePadding) {
					paddingLeft = view.getPaddingLeft();
					paddingRight = width - view.getPaddingRight();
					paddingTop = view.getPaddingTop();
					paddingBottom = height - view.getPaddingBottom();
				}
				drawable.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			drawable.draw(canvas);
		}
	}

	private void setDrawableInternal(Drawable dr) {
		final View view = this.view;
		if (drawable != null) {
			// Detaching the old drawable stops its callbacks and scheduled frames from reaching
			// the view.
			drawable.setCallback(null);
			view.unscheduleDrawable(drawable);
		}
		
		drawable = dr;
		if (dr != null) {
			dr.setCallback(view);
			if (dr.isStateful()) {
				dr.setState(view.getDrawableState());
			}
			
			drawableWidth = dr.getIntrinsicWidth();
			drawableHeight = dr.getIntrinsicHeight();
		} else {
			// -1 stands for no drawable, so clearing a sized drawable counts as a size change.
			drawableWidth = drawableHeight = -1;
		}
	}
}

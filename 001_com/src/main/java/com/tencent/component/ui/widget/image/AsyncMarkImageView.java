package com.tencent.component.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.tencent.component.ui.widget.Markable;

/**
 * An AsyncImageView that draws one marker drawable over its picture, e.g. a play icon in the
 * centre of a video's thumbnail. The picture loads through ImageLoader; a video file gives its
 * first frame.
 */
public class AsyncMarkImageView extends AsyncImageView implements Markable {

	private final Markable.Marker mMarker = new Markable.Marker(this);

	public AsyncMarkImageView(Context context) {
		super(context);
	}

	public AsyncMarkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMarker(int resId) {
		mMarker.setMarker(getResources().getDrawable(resId));
		invalidate();
	}

	@Override
	public void setMarkerPosition(int position) {
		mMarker.setMarkerPosition(position);
		invalidate();
	}

	@Override
	public void setMarkerVisible(boolean visible) {
		mMarker.setMarkerVisible(visible);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mMarker.updateMarkerLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMarker.draw(canvas);
	}
}

package com.tencent.component.ui.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its picture from a local file off the UI thread (a video file gives its
 * thumbnail) and draws a marker drawable over it, e.g. a play icon in the centre.
 */
public class AsyncMarkImageView extends ImageView {

	public static final int POSITION_LEFT_TOP = 0;
	public static final int POSITION_CENTER = 1;
	public static final int POSITION_RIGHT_TOP = 2;
	public static final int POSITION_LEFT_BOTTOM = 3;
	public static final int POSITION_RIGHT_BOTTOM = 4;

	private static final ExecutorService sLoader = Executors.newSingleThreadExecutor();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private String mUrl;
	private Drawable mMarker;
	private int mMarkerPosition = POSITION_CENTER;
	private boolean mMarkerVisible;

	public AsyncMarkImageView(Context context) {
		super(context);
	}

	public AsyncMarkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the file at the path; a later call wins over a load still running. An empty path
	 * clears the picture.
	 */
	public void setAsyncImageUrl(final String url) {
		mUrl = url;
		if (TextUtils.isEmpty(url)) {
			setImageDrawable(null);
			return;
		}
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(url);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mUrl) && bitmap != null) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		String lower = path.toLowerCase(Locale.US);
		if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				return retriever.getFrameAtTime();
			} catch (RuntimeException e) {
				return null;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					// already released
				}
			}
		}
		return BitmapFactory.decodeFile(path);
	}

	public void setMarker(int resId) {
		mMarker = getResources().getDrawable(resId);
		invalidate();
	}

	public void setMarkerPosition(int position) {
		mMarkerPosition = position;
		invalidate();
	}

	public void setMarkerVisible(boolean visible) {
		mMarkerVisible = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mMarkerVisible || mMarker == null) {
			return;
		}
		int w = mMarker.getIntrinsicWidth();
		int h = mMarker.getIntrinsicHeight();
		int left, top;
		switch (mMarkerPosition) {
		case POSITION_CENTER:
			left = (getWidth() - w) / 2;
			top = (getHeight() - h) / 2;
			break;
		case POSITION_RIGHT_TOP:
			left = getWidth() - w;
			top = 0;
			break;
		case POSITION_LEFT_BOTTOM:
			left = 0;
			top = getHeight() - h;
			break;
		case POSITION_RIGHT_BOTTOM:
			left = getWidth() - w;
			top = getHeight() - h;
			break;
		default:
			left = 0;
			top = 0;
			break;
		}
		mMarker.setBounds(left, top, left + w, top + h);
		mMarker.draw(canvas);
	}
}

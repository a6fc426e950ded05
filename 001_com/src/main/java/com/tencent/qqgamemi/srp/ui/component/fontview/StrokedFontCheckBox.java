/*
 * Draws check box text with an outline: when the stroke width is non-zero, each draw paints the
 * text twice with the view's own paint, first as a stroke in the stroke colour, then as a fill in
 * the text colour on top. Colours, width and font take their defaults from StrokeFontUtil's style
 * info, and the view's XML attributes override them. With a zero width the box draws as a plain
 * CheckBox.
 */
package com.tencent.qqgamemi.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.widget.StrokeFontInfo;
import com.tencent.qqgamemi.srp.ui.widget.StrokeFontUtil;

import java.lang.reflect.Field;

public class StrokedFontCheckBox extends CheckBox {

	private int defaultStrokeColor = Color.BLACK;
	private float defaultStrokeWidth = 0;
	private int defaultTextColor = Color.WHITE;

	private int strokeColor;
	private float strokeWidth;
	private int textColor;
	private String fontName;
	private TextPaint strokePaint;

	public StrokedFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	public StrokedFontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public StrokedFontCheckBox(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	/**
	 * Defaults must load before the typed array is read, since each attribute falls back to them;
	 * an XML font name replaces the style's font path.
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		loadStyleDefaults(context);
		readTypedArray(context.obtainStyledAttributes(attrs, R.styleable.StrokedFontTextView, defStyle, 0));
		StrokeFontUtil.setFont(this, fontName);
	}

	private void loadStyleDefaults(Context context) {
		StrokeFontInfo fontStyle = StrokeFontUtil.getInfo(context);
		if (fontStyle != null) {
			defaultStrokeColor = fontStyle.getStrokeColor();
			defaultStrokeWidth = fontStyle.getStrokeWidth();
			defaultTextColor = fontStyle.getStrokeTextColor();
			fontName = fontStyle.getFontPath();
		}
	}

	private void readTypedArray(TypedArray a) {
		// Index 0 is read as stroke colour, 1 as text colour, 2 as width and 3 as font name.
		strokeColor = a.getColor(0, defaultStrokeColor);
		strokeWidth = a.getDimension(2, defaultStrokeWidth);
		textColor = a.getColor(1, defaultTextColor);
		String fontName = a.getString(3);
		if (!TextUtils.isEmpty(fontName)) {
			this.fontName = fontName;
		}
		a.recycle();
	}

	@Override
	public void setTextColor(int color) {
		// While stroking, the colour is only stored for the fill pass, because onDraw sets the
		// drawn colour itself on every draw.
		if (strokeWidth != 0) {
			textColor = color;
			invalidate();
		} else {
			super.setTextColor(color);
		}
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		if (strokeWidth != 0) {
			TypedArray a;
			a = context.obtainStyledAttributes(resid, R.styleable.StrokedFontTextView);
			readTypedArray(a);
			invalidate();
			StrokeFontUtil.setFont(this, fontName);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth != 0) {
			if (strokePaint == null) {
				// This is the TextView's own paint, so width and style changes here change what
				// super.onDraw draws.
				strokePaint = getPaint();
			}
			int currentTextColor = getCurrentTextColor();
			setTextColorUserReflection(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setStyle(Paint.Style.STROKE);
			super.onDraw(canvas);

			// A textColor of -1 is replaced by the colour that was current before this draw, and
			// the replacement is kept for later draws.
			if (textColor == -1) {
				textColor = currentTextColor;
			}
			setTextColorUserReflection(textColor);
			strokePaint.setStrokeWidth(0);
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		// Paints the fill over the outline, or is the only pass when the width is zero.
		super.onDraw(canvas);
	}

	/**
	 * Writes the colour field directly, avoiding the overridden setTextColor; the paint colour is
	 * still set if reflection fails.
	 */
	private void setTextColorUserReflection(int color) {
		try {
			Field textColor = TextView.class.getDeclaredField("mCurTextColor");
			textColor.setAccessible(true);
			textColor.set(this, color);
			textColor.setAccessible(false);
		} catch (NoSuchFieldException e) {
			Logger.e("ContentValues", "NoSuchFieldException:" + e.toString());
		} catch (IllegalArgumentException e) {
			Logger.e("ContentValues", "IllegalArgumentException:" + e.toString());
		} catch (IllegalAccessException e) {
			Logger.e("ContentValues", "IllegalAccessException:" + e.toString());
		}
		strokePaint.setColor(color);
	}

}

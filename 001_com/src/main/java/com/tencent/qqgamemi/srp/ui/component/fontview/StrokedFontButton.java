/*
 * Button that, when its stroke width is not zero, draws its text twice: an outline pass in the
 * stroke color, then a fill pass on top. Settings are layered: the built-in defaults, then
 * StrokeFontUtil's app-wide style, then this view's XML attributes or a later text appearance. The
 * superclass draw takes its color from TextView's private mCurTextColor, so onDraw swaps that
 * field by reflection before each pass. With a zero width every method falls through to plain
 * Button behavior.
 */
package com.tencent.qqgamemi.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.lang.reflect.Field;

/**
 * 自定义描边Button
 */
public class StrokedFontButton extends Button {
	private int defaultStrokeColor = StrokeFontUtil.DEFAULT_STROKE_COLOR;
	private float defaultStrokeWidth = StrokeFontUtil.DEFAULT_STROKE_WIDTH;
	private int defaultTextColor = StrokeFontUtil.DEFAULT_STROKE_TEXT_COLOR;
	private int mStrokeColor;
	private float mStrokeWidth;
	private int mTextColor;
	/**
	 * True only when the fill color attribute was given, so an explicit -1 (opaque white) is kept
	 * instead of being read as unset in onDraw.
	 */
	private boolean mTextColorFromAttr;
	private String mFontPath;
	private TextPaint mTextPaint;

	
	public StrokedFontButton(Context context) {
		super(context);
		init(context, null, 0);
	}

	public StrokedFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public StrokedFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// 配置描边信息
		initTypeArrayByStrokeFontInfo(context);
		// 不配置字体外观的时，直接默认当成普通字体
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.StrokedFontTextView, defStyle, 0);
		// This call recycles the array, so a must not be touched afterwards. A font path from the
		// attributes replaces the app-wide one before it is applied.
		initTypeArrayByAtrributes(a);
		StrokeFontUtil.setFont(this, mFontPath);
	}
	
	private void initTypeArrayByStrokeFontInfo(Context context){
		StrokeFontInfo info = StrokeFontUtil.getInfo(context);
		if (info!=null) {
			defaultStrokeColor = info.getStrokeColor();
			defaultStrokeWidth = info.getStrokeWidth();
			defaultTextColor = info.getStrokeTextColor();
			mFontPath = info.getFontPath();
		}
	}
	
	// 属性下标: 0 字体路径, 1 描边颜色, 2 字体颜色, 3 描边宽度
	private void initTypeArrayByAtrributes(TypedArray a){
		mStrokeColor = a.getColor(1,defaultStrokeColor);
		mStrokeWidth = (float) a.getDimension(3,defaultStrokeWidth);
		Log.i("StrokedButton", "mStrokeColor:"+mStrokeColor+",mStrokeWidth:"+mStrokeWidth);
		mTextColor = a.getColor(2,defaultTextColor);
		mTextColorFromAttr = a.hasValue(2);
		String fontPath = a.getString(0);
		if (!TextUtils.isEmpty(fontPath)) {
			mFontPath = fontPath;
		}
		a.recycle();
	}

	/** 设置描边外观 */
	public void setStrokeColor(int color, float width) {
		mStrokeColor = color;
		mStrokeWidth = width;
		invalidate();
	}

	/** 设置描边字体颜色 */
	public void setTextColor(int textColor) {
		// In stroke mode the color is kept only for the fill pass and TextView's own color is not
		// changed; at zero width it goes to TextView directly.
		if (mStrokeWidth != 0) {
			mTextColor = textColor;
			invalidate();
		} else {
			super.setTextColor(textColor);
		}
	}
	

	@Override
	public void setTextAppearance(Context context, int resId) {
		// 设置描边字体样式
		super.setTextAppearance(context, resId);
		// Only a view already in stroke mode rereads the stroke attributes, so a text appearance
		// cannot switch stroking on.
		if (mStrokeWidth == 0) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(resId,
				R.styleable.StrokedFontTextView);
		initTypeArrayByAtrributes(a);
		invalidate();
		StrokeFontUtil.setFont(this, mFontPath);
	}

	protected void onDraw(Canvas canvas) {
		if (mStrokeWidth != 0) {
			if (mTextPaint == null) {
				mTextPaint = getPaint();
			}
			// Captured before the stroke pass overwrites mCurTextColor, so it still holds the
			// color TextView would use.
			int textColor = getCurrentTextColor();
			setTextColorUserReflection(mStrokeColor);
			mTextPaint.setStrokeWidth(mStrokeWidth);
			mTextPaint.setStyle(Paint.Style.STROKE);
			super.onDraw(canvas);
			
			// -1 not given by an attribute means no fill color was configured. The color captured
			// above is used and stored, so later draws keep it.
			if (mTextColor == -1 && !mTextColorFromAttr) {
				mTextColor = textColor;
			}
			setTextColorUserReflection(mTextColor);
			// Width 0 with FILL_AND_STROKE readies the paint for the fill draw below.
			// mCurTextColor stays at the fill color, which the next frame captures again.
			mTextPaint.setStrokeWidth(0);
			mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		super.onDraw(canvas);
	}

	/** 利用反射方式设置画笔颜色 */
	private void setTextColorUserReflection(int color) {
		try {
			Field field = TextView.class.getDeclaredField("mCurTextColor");
			field.setAccessible(true);
			field.set(this, color);
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			LogUtil.e("ContentValues", "NoSuchFieldException:" + e.toString());
		} catch (IllegalArgumentException e) {
			LogUtil.e("ContentValues",
					"IllegalArgumentException:" + e.toString());
		} catch (IllegalAccessException e) {
			LogUtil.e("ContentValues", "IllegalAccessException:" + e.toString());
		}
		mTextPaint.setColor(color);
	}
}

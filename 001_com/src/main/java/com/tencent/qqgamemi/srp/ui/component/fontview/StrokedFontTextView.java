/*
 * TextView that outlines its text in a stroke color and then fills it, drawing the superclass
 * twice when the stroke width is not zero. If the text is empty but a hint exists, the hint is
 * outlined instead and refilled in its own hint color; with neither, one plain draw happens.
 * Defaults come from StrokeFontUtil's app-wide style, overridden by this view's XML attributes or
 * a later text appearance. The color for each pass is put into TextView's private mCurTextColor or
 * mCurHintTextColor by reflection.
 */
package com.tencent.qqgamemi.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.lang.reflect.Field;

/**
 * 支持描边的TextView
 */
public class StrokedFontTextView extends TextView {
	private int defaultStrokeColor = StrokeFontUtil.DEFAULT_STROKE_COLOR;
	private float defaultStrokeWidth = StrokeFontUtil.DEFAULT_STROKE_WIDTH;
	/**
	 * -1 here is the unset marker that onDraw replaces with the current text color.
	 */
	private int defaultTextColor = StrokeFontUtil.DEFAULT_STROKE_TEXT_COLOR;
	private String mFontPath;
	private int mStrokeColor;
	private float mStrokeWidth;
	private int mTextColor;
	private TextPaint mTextPaint;


	public StrokedFontTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public StrokedFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public StrokedFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// 配置描边信息
		initTypeArrayByStrokeFontInfo(context);
		// 不配置字体外观的时，直接默认当成普通字体
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.StrokedFontTextView, defStyle, 0);
		initTypeArrayByAtrributes(a);
		// Applied after the attributes are read, so an XML font path wins over the app-wide one.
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
		mTextColor = a.getColor(2,defaultTextColor);
		String fontPath = a.getString(0);
		if (!TextUtils.isEmpty(fontPath)) {
			mFontPath = fontPath;
		}
		a.recycle();
	}

	/** 设置描边字体颜色,有带描边时用 描边字体颜色 代替该颜色，无描边时用系统字体颜色 */
	public void setTextColor(int textColor) {
		// In stroke mode the value only feeds the fill pass; hints keep their own color either
		// way.
		if (mStrokeWidth != 0) {
			mTextColor = textColor;
			invalidate();
		} else {
			super.setTextColor(textColor);
		}
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// Stroking cannot be switched on by an appearance: a view at zero width keeps its stroke
		// fields unchanged.
		if (mStrokeWidth == 0) {
			return;// 没带描边不设置
		}
		TypedArray typedArray = context.obtainStyledAttributes(resid,
				R.styleable.StrokedFontTextView);
		initTypeArrayByAtrributes(typedArray);
		invalidate();
		StrokeFontUtil.setFont(this, mFontPath);
	}

	protected void onDraw(Canvas canvas) {
		if (mStrokeWidth != 0) {
			if (mTextPaint == null) {
				mTextPaint = getPaint();
			}
			// Text takes priority: the hint branch runs only when the text is empty, since
			// TextView then draws the hint.
			if (!TextUtils.isEmpty(super.getText())) {
				int textColor = getCurrentTextColor();
				setTextColorUserReflection(mStrokeColor);
				mTextPaint.setStrokeWidth(mStrokeWidth);
				mTextPaint.setStyle(Paint.Style.STROKE);
				super.onDraw(canvas);
				// 先画描边区域
				if (mTextColor == -1) {
					// 为-1时，用系统默认字体颜色设置
					mTextColor = textColor;
				}
				setTextColorUserReflection(mTextColor);
				mTextPaint.setStrokeWidth(0);
				// 再画实心字体
				mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			} else if (!TextUtils.isEmpty(super.getHint())) {
				// Captured before the outline pass so the fill pass can restore the hint's normal
				// color; mTextColor is not used for hints.
				int hintTextColor = getCurrentHintTextColor();
				setHintTextColorUserReflection(mStrokeColor);
				mTextPaint.setStrokeWidth(mStrokeWidth);
				mTextPaint.setStyle(Paint.Style.STROKE);
				super.onDraw(canvas);
				// 先画描边区域
				setHintTextColorUserReflection(hintTextColor);
				// Width 0 with FILL_AND_STROKE readies the paint for the last draw below. When
				// text and hint are both empty, the paint is left as it was.
				mTextPaint.setStrokeWidth(0);
				// 再画实心字体
				mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			}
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
		// onDraw assigns mTextPaint before either helper runs, so both may assume it is set.
		mTextPaint.setColor(color);
	}

	/** 利用反射方式设置提示文字的画笔颜色 */
	private void setHintTextColorUserReflection(int color) {
		try {
			Field field = TextView.class.getDeclaredField("mCurHintTextColor");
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

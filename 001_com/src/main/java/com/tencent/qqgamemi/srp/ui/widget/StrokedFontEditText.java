/*
 * Draws editable text with an optional outline and a custom font. Construction runs init: global
 * StrokeFontInfo values become defaults, StrokedFontTextView attributes override them, and the
 * chosen font is applied through StrokeFontUtil. With a nonzero stroke width, onDraw draws twice
 * on TextView's paint, first stroking in the stroke color and then filling in mTextColor.
 * setTextColor only stores the fill color in that mode. Colors reach TextView through reflection
 * on its private current-color field rather than through the overridden setter.
 */
package com.tencent.qqgamemi.srp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.lang.reflect.Field;

/**
 * 支持描边和自定义字体的EditText
 *
 */
public class StrokedFontEditText extends EditText {

    /**
     * Defaults used when attributes are missing. They are overwritten by the global config if one
     * exists; a width of 0 means no outline unless something else supplies a width.
     */
    private int defaultStrokeColor = Color.BLACK;
    private float defaultStrokeWidth = 0;
    private int defaultTextColor = Color.WHITE; // 文字颜色和描边颜色都只按单色读取，不支持颜色Selector

    private int mStrokeColor;
    /**
     * A nonzero mStrokeWidth is the single switch for the outline drawing and for the altered
     * setTextColor.
     */
    private float mStrokeWidth;
    private int mTextColor;
    /**
     * Set only when the text color attribute exists, so that onDraw keeps a deliberate white fill.
     */
    private boolean mTextColorFromAttr;
    private String mFontPath; // 字体路径

    /**
     * Lazily taken from getPaint() inside onDraw. Because TextView draws with this same object,
     * its style and width decide what each super.onDraw pass produces.
     */
    private TextPaint mTextPaint;

    public StrokedFontEditText(Context context) {
        super(context);
        init(context, null, 0);

    }

    public StrokedFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StrokedFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reading global config first lets it provide the defaults and a font path that the attributes
     * may then replace.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        initTypeArrayByStrokeFontInfo(context);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StrokedFontTextView, defStyle, 0);

        initTypeArrayByAtrributes(a);

        StrokeFontUtil.setFont(this, mFontPath);
    }

    /**
     * 获取全局字体配置
     */
    private void initTypeArrayByStrokeFontInfo(Context context) {
        StrokeFontInfo strokeFontInfo = StrokeFontUtil.getInfo(context);

        if (strokeFontInfo != null) { // init TypeArray from StrokeFontInfo
            defaultStrokeColor = strokeFontInfo.getStrokeColor();
            defaultStrokeWidth = strokeFontInfo.getStrokeWidth();
            defaultTextColor = strokeFontInfo.getStrokeTextColor();
            mFontPath = strokeFontInfo.getFontPath();
        }
    }

    /**
     * 从属性中读取描边颜色、描边宽度、文字颜色和字体路径，并回收typedArray
     */
    private void initTypeArrayByAtrributes(TypedArray typedArray) {
        // StrokedFontTextView 属性下标：0 描边颜色，1 文字颜色，2 描边宽度，3 字体路径
        mStrokeColor = typedArray.getColor(
                0,
                defaultStrokeColor);
        // The value is in pixels: a width of 1.5dp at density 2 becomes 3.0.
        mStrokeWidth = typedArray.getDimension(
                2,
                defaultStrokeWidth);
        mTextColor = typedArray.getColor(
                1,
                defaultTextColor);
        mTextColorFromAttr = typedArray.hasValue(1);
        String fontPath = typedArray
                .getString(3);

        // If the attribute is absent or empty, the global font path stands; if there is no global
        // path either, null goes to setFont.
        if (!TextUtils.isEmpty(fontPath)) {
            mFontPath = fontPath;
        }

        typedArray.recycle();
    }

    /**
     * Before init, mStrokeWidth is still 0, so any such early call is handled by TextView as
     * usual.
     */
    @Override
    public void setTextColor(int color) {
        if (mStrokeWidth != 0) { // with a stroke, only remember the fill color and redraw.
            mTextColor = color;
            invalidate();
        } else { // else we just let the TextView handle the color as usual.
            super.setTextColor(color);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // The style is re-read only when an outline already exists. Missing style values revert to
        // the current defaults, which can drop the width to 0 and can clear mTextColorFromAttr.
        if (mStrokeWidth != 0) {
            TypedArray a = context.obtainStyledAttributes(resid,
                    R.styleable.StrokedFontTextView);

            initTypeArrayByAtrributes(a);

            invalidate();

            StrokeFontUtil.setFont(this, mFontPath);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth != 0) {
            if (mTextPaint == null) {
                mTextPaint = getPaint();
            }

            // Captured before the outline pass replaces the current color, so it still reflects
            // TextView's own color.
            int curTextColor = getCurrentTextColor();

            setTextColorUserReflection(mStrokeColor);
            mTextPaint.setStrokeWidth(mStrokeWidth);
            mTextPaint.setStyle(Paint.Style.STROKE);
            // First pass: outline only, in the stroke color.
            super.onDraw(canvas);

            // White not given by an attribute means no fill color. The color TextView held before this pass is used
            // and stored in mTextColor, so later draws skip this test unless that color is also
            // white.
            if (mTextColor == Color.WHITE && !mTextColorFromAttr) {
                mTextColor = curTextColor;
            }
            setTextColorUserReflection(mTextColor);
            // Zero width and FILL_AND_STROKE turn the closing super.onDraw into a solid fill over
            // the outline.
            mTextPaint.setStrokeWidth(0);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // Without a stroke this is the single normal draw; with one it is the fill pass.
        super.onDraw(canvas);
    }

    /**
     * Called only from onDraw once mTextPaint is cached. Setting the field directly avoids the
     * setTextColor override, which would record the stroke color in mTextColor and trigger another
     * invalidate while drawing.
     */
    private void setTextColorUserReflection(int color) {
        Field field;
        try {
            field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this, color);
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            // Errors are only logged; the paint color is still set below.
            LogUtil.e("ContentValues", "NoSuchFieldException:" + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtil.e("ContentValues", "IllegalArgumentException:" + e.toString());
        } catch (IllegalAccessException e) {
            LogUtil.e("ContentValues", "IllegalAccessException:" + e.toString());
        }
        this.mTextPaint.setColor(color);
    }
}

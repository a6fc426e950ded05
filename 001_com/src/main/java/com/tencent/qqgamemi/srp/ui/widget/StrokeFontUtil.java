/*
 * Reads stroked-text style values once from a style resource named whole_stroke_text in the
 * calling package and caches them in static fields. getInfo finds the style id by name, reads four
 * StrokedFontTextView attributes, and wraps them in a StrokeFontInfo. setFont applies a font path
 * to a view tree through TypefaceManager.
 */
package com.tencent.qqgamemi.srp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.util.TypefaceManager;

/**
 * 获取按照参考协议实现的样式属性
 */
public class StrokeFontUtil {
	
	public static final int DEFAULT_STROKE_COLOR = 0xff000000;//黑色
	public static final int DEFAULT_STROKE_TEXT_COLOR = 0xFFFFFFFF;//白色
	public static final float DEFAULT_STROKE_WIDTH = 0.0f;
	
	
	private static final String STYLE_NAME = "whole_stroke_text";
	
	private static StrokeFontInfo cacheStrokeFontInfo;
	private static boolean isGetInfo = false;
	
	
	public static StrokeFontInfo getInfo(Context context) {
		// The first call decides the result for as long as the class stays loaded. Later calls
		// return the cached value, even when it is null, and ignore the Context they are given.
		if (isGetInfo) return cacheStrokeFontInfo;
		isGetInfo = true;
		int id = getStyleId(context, STYLE_NAME);
		// 0 means the style name was not found or the context was null, so no attributes are read.
		if (id !=0 ) {
			TypedArray typedArray = context.obtainStyledAttributes(id, R.styleable.StrokedFontTextView);
			
			// 属性下标：0 描边颜色，1 文字颜色，2 描边宽度，3 字体路径
			int strokeColor = typedArray.getColor(0, DEFAULT_STROKE_COLOR);
			// getDimension converts the value to pixels; the default width of 0 means no stroke.
			float strokeWidth = typedArray.getDimension(2, DEFAULT_STROKE_WIDTH);
			int textColor = typedArray.getColor(1, DEFAULT_STROKE_TEXT_COLOR);
			// This is null when the style does not set a font path.
			String fontPath = typedArray.getString(3);
			typedArray.recycle();
			
			cacheStrokeFontInfo = new StrokeFontInfo(strokeColor, strokeWidth, textColor, fontPath);
			return cacheStrokeFontInfo;
		}
		// A missing style also caches null, so the lookup is never tried again.
		cacheStrokeFontInfo = null;
		return null;
	}
	
	
	private static int getStyleId(Context context, String resoureName){
		return getIdentifier(resoureName, "style", context);
	}
	
	private static int getIdentifier(String resoureName, String defType, Context context)
	{
		if(context == null) {
			return 0;
		}
		int resourceId;
		String propertyName = resoureName;
		// Only the part after the last dot is used as the resource name. For example, "Theme.Foo"
		// becomes "Foo", while a name whose only dot is at index 0 is kept as it is.
		int index = resoureName.lastIndexOf(".");
		if(index > 0){
			propertyName = resoureName.substring(index + 1);
		}
		// Resolved against the context's own package name, so only that package's resources are
		// searched; 0 means not found.
		resourceId = context.getResources().getIdentifier(propertyName, defType, context.getPackageName());
		return resourceId;
		
	}
	
	/**
	 * 对于某应用，如果规定了字体信息，可调用此方法进行设置
	 * @param root
	 * @param fontPath
	 */
	public static void setFont(View root, String fontPath){
		// A null or empty path leaves the views' fonts unchanged.
		if (!TextUtils.isEmpty(fontPath))
			TypefaceManager.getInstance().applyTypeface(root, fontPath);
	}
	
}

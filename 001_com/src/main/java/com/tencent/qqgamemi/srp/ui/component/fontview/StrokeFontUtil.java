/*
 * Reads the stroke look from a style named whole_stroke_text in the app's own package and caches
 * it in static fields. Every stroked view's init therefore gets the same StrokeFontInfo, or null
 * when the style is missing. setFont applies an asset font to a view.
 */
package com.tencent.qqgamemi.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.util.FontUtils;

/**
 * 描边字体工具类
 */
public class StrokeFontUtil {

	/** 默认描边颜色 */
	public final static int DEFAULT_STROKE_COLOR = 0xFF000000;
	/** 默认描边宽度 */
	public final static float DEFAULT_STROKE_WIDTH = 0;
	/** 默认描边字体的字体颜色 */
	public final static int DEFAULT_STROKE_TEXT_COLOR = -1;
	private final static String STYLE_NAME = "whole_stroke_text";
	/**
	 * Set before the lookup, so only the first call reads resources. Later calls return that first
	 * result, null included, whatever Context they pass.
	 */
	private static boolean isGetInfo = false;
	private static StrokeFontInfo cacheStrokeFontInfo;

	/**
	 * 根据styles取配置的描边字体信息
	 */
	public static StrokeFontInfo getInfo(Context context) {
		if (isGetInfo) {
			return cacheStrokeFontInfo;
		}
		isGetInfo = true;
		int styleId = getStyleId(context, STYLE_NAME);
		if (styleId != 0) { // 已配置，采用配置值
			TypedArray a = context.obtainStyledAttributes(styleId,
					R.styleable.StrokedFontTextView);
			// 1: 描边颜色
			int strokeColor = a.getColor(
					1,
					DEFAULT_STROKE_COLOR);
			// 3: 描边宽度
			float strokeWidth = a.getDimension(
					3,
					DEFAULT_STROKE_WIDTH);
			// 2: 字体颜色
			int textColor = a.getColor(
					2,
					DEFAULT_STROKE_TEXT_COLOR);
			// 0: 字体路径
			String fontPath = a.getString(0);
			a.recycle();
			cacheStrokeFontInfo = new StrokeFontInfo(strokeColor, strokeWidth, textColor, fontPath);
			return cacheStrokeFontInfo;
		} else {
			cacheStrokeFontInfo = null;
		}
		return null;
	}
	
	private static int getStyleId(Context context, String resName) {
		return getIdentifier(resName, "style", context);
	}
	
	private static int getIdentifier(String resFullName, String resType, Context context) {
		if (context == null) {
			return 0;
		}
		String name = resFullName;
		// Only the text after the last dot is looked up: a.b.name becomes name, while a leading
		// dot (index 0) keeps the whole string.
		int i = name.lastIndexOf(".");
		if (i > 0) {
			name = name.substring(i + 1);
		}
		int resourceId = context.getResources().getIdentifier(name, resType,
				context.getPackageName());
		return resourceId;
	}
	
	public static void setFont(View view,String fontPath){
		// A null or empty path leaves the view's current font as it is.
		if (!TextUtils.isEmpty(fontPath)) {
			FontUtils.getInstance().replaceFontFromAsset(view, fontPath);
		}
	}

}

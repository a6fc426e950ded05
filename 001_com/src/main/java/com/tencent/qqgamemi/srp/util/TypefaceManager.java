/*
 * Sets typefaces loaded from the app's assets on a view or on all TextViews nested under it. A
 * lazily created singleton holds a cache from asset name to soft references, so a font is built
 * once and rebuilt only after the collector clears it.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

	private static final String TAG = TypefaceManager.class.getSimpleName();

	/**
	 * Created on first getInstance call.
	 */
	private static TypefaceManager instance = null;

	public static Typeface defaultTypeface = Typeface.DEFAULT;

	// 字体缓存
	private Map<String, SoftReference<Typeface>> typefaceCache;

	private TypefaceManager() {
		typefaceCache = new HashMap<String, SoftReference<Typeface>>();
	}

	public static TypefaceManager getInstance() {
		// Checks again inside the class lock so two racing callers don't both construct an
		// instance.
		if (instance == null) {
			synchronized (TypefaceManager.class) {
				if (instance == null) {
					instance = new TypefaceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 为view设置字体
	 */
	public void applyTypeface(View v, String fontName) {
		// v must not be null, since its context is read before applyToView's null check.
		Typeface typeface = loadTypeface(v.getContext(), fontName);// 从assets中读取字体
		applyToView(v, typeface);
	}

	/**
	 * 将typeface设置到v中
	 */
	private void applyToView(View v, Typeface typeface) {
		// 仅当view不为空 且 typeface可用时才进行设置
		if (v == null || typeface == null) {
			return;
		}
		if (v instanceof TextView) {
			TextView textView = (TextView) v;
			// Keeps the view's current style such as bold or italic, using 0 (normal) when it has
			// no typeface.
			textView.setTypeface(typeface,
					textView.getTypeface() != null ? textView.getTypeface()
							.getStyle() : 0);
		} else if (v instanceof ViewGroup) {// 递归其内部TextView
			ViewGroup vGroup = (ViewGroup) v;
			// Recurses into nested groups; views that are neither TextView nor ViewGroup are left
			// unchanged.
			for (int i = 0; i < vGroup.getChildCount(); i++) {
				applyToView(vGroup.getChildAt(i), typeface); // 递归设置
			}
		}
	}

	/**
	 * 加载字体
	 */
	private Typeface loadTypeface(Context context, String fontName) {

		Typeface typeface = null;
		// 检查缓存
		SoftReference<Typeface> cache = typefaceCache.get(fontName);
		// A reference whose typeface was cleared falls through and the font is loaded again.
		if (cache != null) {
			typeface = cache.get();
			if (typeface != null) {
				return typeface;
			}
		}

		// 读取字体
		typeface = Typeface.createFromAsset(context.getAssets(), fontName);
		cache = new SoftReference<Typeface>(typeface);
		// Replaces any cleared entry for the same font name.
		typefaceCache.put(fontName, cache);
		return typeface;
	}

}

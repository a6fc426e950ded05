/*
 * Holds the stroke color, stroke width, fill text color and font path read from the app-wide
 * stroke style. Values are set only by the constructor, and each stroked view copies them into its
 * own defaults.
 */
package com.tencent.qqgamemi.srp.ui.component.fontview;

/**
 * 描边字体信息, 在styles.xml中配置字体外观,控制全局描边字体外观
 */
public class StrokeFontInfo {
	private int mStrokeColor;
	private float mStrokeWidth;
	private int mTextColor;
	private String mFontPath;
	
	/**  
	 * @param strokeColor 描边颜色
	 * @param strokeWidth 描边宽度
	 * @param textColor  字体颜色
	 * @param fontPath  字体路径
	 */
	public StrokeFontInfo(int strokeColor, float strokeWidth, int textColor, String fontPath) {
		this.mStrokeColor = strokeColor;
		this.mStrokeWidth = strokeWidth;
		this.mTextColor = textColor;
		this.mFontPath = fontPath;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public int getStrokeTextColor() {
		return mTextColor;
	}

	public String getFontPath() {
		return mFontPath;
	}

}

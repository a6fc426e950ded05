/*
 * Immutable holder for stroked-text style values: stroke colour, stroke width, text colour and a
 * font path, set once in the constructor and read back through getters.
 */
package com.tencent.qqgamemi.srp.ui.widget;

public class StrokeFontInfo {
	
	
	private int mStrokeColor;
	private float mStrokeWidth;
	private int mTextColor;
	private String mFontPath;
	
	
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

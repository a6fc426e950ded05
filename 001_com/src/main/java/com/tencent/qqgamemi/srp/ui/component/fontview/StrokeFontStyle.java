/*
 * Immutable style for outlined text: an outline color and width, a fill color and the text itself,
 * all fixed at construction and read back only through getters.
 */
package com.tencent.qqgamemi.srp.ui.component.fontview;

/**
 * 全局描边样式
 *
 */
public class StrokeFontStyle {

    private int strokeColor;
    /**
     * Stored as given; no range check is made, so zero or negative widths pass through.
     */
    private float strokeWidth;
    private int fillColor;
    private String text;

    public StrokeFontStyle(int strokeColor, float strokeWidth,
            int fillColor, String text) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
        this.text = text;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public String getText() {
        return text;
    }
}

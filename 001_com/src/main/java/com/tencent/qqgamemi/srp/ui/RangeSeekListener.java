/*
 * Callback contract for a range seek bar with low, high and play thumbs, called at drag start, on
 * each change and at drag end.
 */
package com.tencent.qqgamemi.srp.ui;

public interface RangeSeekListener {
    public void onProgressBefore();

    public void onProgressChanged(SeekBarDoubleSlideNewView view, double progressPlay, double progressLow, double progressHigh,
            boolean isLowThumbMoved, boolean isHighThumbMoved, boolean isPlayThumbMoved);

    public void onProgressAfter();
}

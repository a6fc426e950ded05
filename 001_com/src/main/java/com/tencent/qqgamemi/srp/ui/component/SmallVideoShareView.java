/*
 * Changes ShareView's look for small-video sharing and leaves the layout and click logic
 * unchanged. It supplies its own icon array, a 12 sp label size, 10 dip spacing between icon and
 * label, and 5 dip side margins. The margins apply only in SINGLE mode, the one path that calls
 * onAddTextView.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.widget.StrokedFontTextView;

public class SmallVideoShareView extends ShareView {

    public SmallVideoShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallVideoShareView(Context context) {
        super(context);
    }

    @Override
    protected int getResourceDrawableIds() {
        // init reads this in the order of ShareView.types, so its icons must follow that order.
        return R.array.share_icons_small_video;
    }

    @Override
    protected float getContentTextSize() {
        return (float) 12;
    }

    @Override
    protected void onCreateTextView(StrokedFontTextView textView) {
        super.onCreateTextView(textView);
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onAddTextView(StrokedFontTextView textView, LinearLayout.LayoutParams layoutParams) {
        // In SINGLE mode the params object is shared by every button, so these margins apply to
        // the whole row.
        if (layoutParams != null) {
            layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        }
    }

}

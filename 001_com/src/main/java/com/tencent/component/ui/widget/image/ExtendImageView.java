/*
 * A plain ImageView subclass whose three constructors pass their arguments straight to ImageView.
 */
package com.tencent.component.ui.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView the component's image views build on.
 */
public class ExtendImageView extends ImageView {

    public ExtendImageView(Context context) {
        super(context);
    }

    public ExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle is handed on unchanged as the default style attribute.
     */
    public ExtendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

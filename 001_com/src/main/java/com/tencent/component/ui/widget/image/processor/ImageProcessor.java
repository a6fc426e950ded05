package com.tencent.component.ui.widget.image.processor;

import android.graphics.drawable.Drawable;

/**
 * Turns a loaded drawable into the one that is shown (ImageLoader.Options.extraProcessor).
 */
public abstract class ImageProcessor {

    public abstract Drawable doProcess(Drawable drawable);
}

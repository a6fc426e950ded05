/*
 * Shows the bitmap taken from a BitmapImage through the platform BitmapDrawable, holding the image
 * itself in a final field.
 */
package com.tencent.component.ui.widget.drawable;

import android.graphics.drawable.BitmapDrawable;

import com.tencent.component.image.image.BitmapImage;

public class CachedBitmapDrawable extends BitmapDrawable
{
  private final BitmapImage source;

  public CachedBitmapDrawable(BitmapImage source, int targetWidth, int targetHeight)
  {
    super(source.getBitmap());
    this.source = source;
    setup();
  }

  private void setup()
  {
  }
}

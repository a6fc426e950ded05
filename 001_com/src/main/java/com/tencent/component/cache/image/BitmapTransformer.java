/*
 * Bitmap post-processing step whose getKey becomes part of ImageCacheKey.
 */
package com.tencent.component.cache.image;

import android.graphics.Bitmap;

public abstract class BitmapTransformer
{
  public abstract Bitmap transform(Bitmap bitmap);

  public abstract String getKey();

  /**
   * Keeps src when transform returns null or src itself; only a distinct result replaces it and,
   * if asked, recycles src.
   */
  final Bitmap transformBitmap(Bitmap src, boolean recycleSrc)
  {
    Bitmap bitmap = src;
    if (src != null)
    {
      Bitmap transformed = transform(src);
      if ((transformed != null) && (transformed != src))
      {
        if (recycleSrc)
        {
          boolean isRecycled = src.isRecycled();
          if (!isRecycled)
            src.recycle();
        }
        bitmap = transformed;
      }
    }
    return bitmap;
  }
}

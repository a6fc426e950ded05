/*
 * Mutable holder for an image load outcome: a CacheableBitmap or the Throwable raised; both start
 * null and neither setter clears the other.
 */
package com.tencent.component.cache.image;

import com.tencent.component.imageloader.image.CacheableBitmap;

public class ImageLoadResult
{
  private CacheableBitmap image;
  private Throwable error;

  public void setImage(CacheableBitmap image)
  {
    this.image = image;
  }

  public CacheableBitmap getImage()
  {
    return this.image;
  }

  public void setError(Throwable error)
  {
    this.error = error;
  }

  public Throwable getError()
  {
    return this.error;
  }
}

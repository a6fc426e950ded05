/*
 * Identifies a decoded image in the cache: the constructor joins source, file size and
 * modification time, sample size, alpha flag, config and transformer into one string, and that
 * string alone drives equals, hashCode and keyBytes. Width and height are mutable extras set by
 * setSize and play no part in equality.
 */
package com.tencent.component.cache.image;

import android.graphics.Bitmap;

import com.tencent.component.utils.Preconditions;
import com.tencent.component.utils.StringUtils;

import java.io.File;

public final class ImageCacheKey
{
  public final String source;
  public final int sampleSize;
  public final boolean useAlpha;
  public final Bitmap.Config config;
  public final BitmapTransformer transformer;
  private final String key;
  public int width = -1;
  public int height = -1;

  /**
   * Example: a missing file "/a.png", sampleSize 0, useAlpha true, ARGB_8888 and no transformer
   * give "/a.png-1-1-ARGB_8888", because a sample size below 1 is stored as 1.
   */
  ImageCacheKey(String source, int sampleSize, boolean useAlpha, Bitmap.Config config, BitmapTransformer transformer)
  {
    Preconditions.checkArgument(source != null);
    if (sampleSize < 1)
      sampleSize = 1;
    this.source = source;
    this.sampleSize = sampleSize;
    this.useAlpha = useAlpha;
    this.config = config;
    this.transformer = transformer;
    StringBuilder sb = new StringBuilder(source);
    File file = new File(source);
    // An existing file's size and modification time make the key change when the file changes
    if (file.exists())
    {
      sb.append('-').append(file.length());
      sb.append('-').append(file.lastModified());
    }
    sb.append('-').append(sampleSize);
    sb.append('-').append(useAlpha ? 1 : 0);
    sb.append('-').append(config);
    if (transformer != null)
      sb.append('-').append(transformer.getClass().getName()).append('#').append(transformer.getKey());
    this.key = sb.toString();
  }

  final void setSize(ImageCacheService.ImageOptions options)
  {
    // A null options resets both sizes to -1.
    this.width = (options == null) ? -1 : options.width;
    this.height = (options != null) ? options.height : -1;
  }

  final byte[] keyBytes()
  {
    // Byte form of the same string that equals and hashCode use.
    return StringUtils.toBytes(this.key);
  }

  @Override
  public boolean equals(Object object)
  {
    boolean isEqual;
    if ((object != null) && (object instanceof ImageCacheKey))
    {
      ImageCacheKey other = (ImageCacheKey)object;
      isEqual = equal(this.key, other.key);
    }
    else
    {
      isEqual = false;
    }
    return isEqual;
  }

  @Override
  public int hashCode()
  {
    return hashCodeOf(this.key);
  }

  private static boolean equal(Object first, Object second)
  {
    return first == null ? second == null : first.equals(second);
  }

  private static int hashCodeOf(Object object)
  {
    return object == null ? 0 : object.hashCode();
  }
}

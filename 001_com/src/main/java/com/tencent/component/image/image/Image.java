package com.tencent.component.image.image;

import com.tencent.component.imageloader.image.CacheableBitmap;

/**
 * A decoded image as the image requests (component.image.request) make it; the image cache keeps
 * it as a CacheableBitmap.
 */
public abstract class Image extends CacheableBitmap {
}

/*
 * Draws a single bitmap stretched to the drawable's bounds, with an intrinsic size taken from an
 * override size when positive, else from the bitmap scaled to a target density. The bitmap, Paint,
 * density and override size live in a BitmapState that serves as the ConstantState, so newDrawable
 * copies start from the same values. setBitmap writes the bitmap into both the drawable and its
 * state and recomputes the size. mutate gives the drawable its own copy of the state, so paint
 * changes stop reaching drawables built from the old one.
 */
package com.tencent.component.ui.widget.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class BitmapHolderDrawable extends Drawable
{
  private BitmapState state;
  private Bitmap bitmap;
  /**
   * Bitmap size after density scaling, or -1 with no bitmap.
   */
  private int bitmapWidth = -1;
  private int bitmapHeight = -1;
  /**
   * Override size; any value up to 0 makes the intrinsic size fall back to the bitmap size.
   */
  private int overrideWidth = -1;
  private int overrideHeight = -1;
  /**
   * Stays 0 when no Resources are given, which makes updateBitmapSize use raw pixel sizes.
   */
  private int targetDensity;
  private boolean mutated;

  /**
   * Built from a shared state. Density comes from res, or else from the state, which holds the
   * density of the drawable it came from.
   */
  private BitmapHolderDrawable(BitmapState state, Resources res)
  {
    this.state = new BitmapState(state);
    if (res != null)
      this.targetDensity = res.getDisplayMetrics().densityDpi;
    else if (state != null)
      this.targetDensity = state.density;
    // Runs after targetDensity is set because the size computation reads it; this.bitmap starts
    // null, so a non-null bitmap always passes the change check in setBitmapInternal.
    updateBitmap(state != null ? state.bitmap : null);
    setSize(this.state.overrideWidth, this.state.overrideHeight);
  }

  public BitmapHolderDrawable(Bitmap bitmap, int targetWidth, int targetHeight)
  {
    this(null, bitmap, targetWidth, targetHeight);
  }

  public BitmapHolderDrawable(Resources res, Bitmap bitmap, int targetWidth, int targetHeight)
  {
    this.state = new BitmapState(bitmap);
    if (res != null)
      this.targetDensity = res.getDisplayMetrics().densityDpi;
    // Records the density in the state, so a copy made through newDrawable() without Resources
    // scales the same way, including 0 for no scaling.
    this.state.density = this.targetDensity;
    updateBitmap(bitmap);
    setSize(targetWidth, targetHeight);
  }

  public void setSize(int targetWidth, int targetHeight)
  {
    // Both fields start at -1, so passing -1, -1 changes nothing. The state copy makes later
    // newDrawable copies keep this size.
    if ((this.overrideWidth != targetWidth) || (this.overrideHeight != targetHeight))
    {
      this.overrideWidth = targetWidth;
      this.overrideHeight = targetHeight;
      this.state.overrideWidth = targetWidth;
      this.state.overrideHeight = targetHeight;
    }
  }

  public void draw(Canvas canvas)
  {
    if (this.bitmap != null)
    {
      BitmapState state = this.state;
      // A null source rect takes the whole bitmap and scales it into the bounds, whatever the
      // intrinsic size is.
      canvas.drawBitmap(this.bitmap, null, getBounds(), state.paint);
    }
  }

  public int getIntrinsicWidth()
  {
    return this.overrideWidth > 0 ? this.overrideWidth : this.bitmapWidth;
  }

  public int getIntrinsicHeight()
  {
    return this.overrideHeight > 0 ? this.overrideHeight : this.bitmapHeight;
  }

  public void setAlpha(int alpha)
  {
    if (alpha != this.state.paint.getAlpha())
    {
      this.state.paint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  public void setColorFilter(ColorFilter cf)
  {
    this.state.paint.setColorFilter(cf);
    invalidateSelf();
  }

  public int getOpacity()
  {
    // Any missing bitmap, a bitmap with an alpha channel, or a paint alpha under 255 makes the
    // result translucent.
    boolean translucent = (this.bitmap == null) || (this.bitmap.hasAlpha()) || (this.state.paint.getAlpha() < 255);
    return translucent ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
  }

  public Drawable mutate()
  {
    // Drawable.mutate returns this, so the copy is made just once; the copied state owns a new
    // Paint.
    if ((!this.mutated) && (super.mutate() == this))
    {
      this.state = new BitmapState(this.state);
      this.mutated = true;
    }
    return this;
  }

  public int getChangingConfigurations()
  {
    return super.getChangingConfigurations() | this.state.changingConfigurations;
  }

  protected void onBoundsChange(Rect bounds)
  {
    super.onBoundsChange(bounds);
  }

  public void setFilterBitmap(boolean filter)
  {
    this.state.paint.setFilterBitmap(filter);
    invalidateSelf();
  }

  public void setDither(boolean dither)
  {
    this.state.paint.setDither(dither);
    invalidateSelf();
  }

  public final Drawable.ConstantState getConstantState()
  {
    // Stores the current configuration mask in the state before sharing it, so
    // getChangingConfigurations on the state reports it.
    this.state.changingConfigurations = getChangingConfigurations();
    return this.state;
  }

  public void setBitmap(Bitmap bitmap)
  {
    updateBitmap(bitmap);
  }

  protected final void updateBitmap(Bitmap bitmap)
  {
    setBitmapInternal(bitmap, true);
  }

  /**
   * Passing the same bitmap instance does nothing. With invalidate false a subclass can swap
   * bitmaps without asking for a redraw.
   */
  protected final void setBitmapInternal(Bitmap bitmap, boolean invalidate)
  {
    if (bitmap != this.bitmap)
    {
      this.bitmap = bitmap;
      this.state.bitmap = bitmap;
      updateBitmapSize();
      if (invalidate)
        invalidateSelf();
    }
  }

  private void updateBitmapSize()
  {
    if (this.bitmap == null)
    {
      this.bitmapHeight = -1;
      this.bitmapWidth = -1;
    }
    else
    {
      int density = this.targetDensity;
      // getScaledWidth scales from the bitmap's own density to the target: a 100 px bitmap at
      // density 160 with a target of 480 gives 300.
      this.bitmapWidth = (density == 0 ? this.bitmap.getWidth() : this.bitmap.getScaledWidth(density));
      this.bitmapHeight = (density == 0 ? this.bitmap.getHeight() : this.bitmap.getScaledHeight(density));
    }
  }

  static final class BitmapState extends Drawable.ConstantState
  {
    Bitmap bitmap;
    int changingConfigurations;
    Paint paint;
    /**
     * Used as targetDensity by drawables made from this state without Resources.
     */
    int density = DisplayMetrics.DENSITY_DEFAULT;
    int overrideWidth = -1;
    int overrideHeight = -1;

    BitmapState(Bitmap bitmap)
    {
      this.bitmap = bitmap;
      // New state paints filter and dither the bitmap by default.
      this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    BitmapState(BitmapState bitmapState)
    {
      this(bitmapState.bitmap);
      this.changingConfigurations = bitmapState.changingConfigurations;
      this.density = bitmapState.density;
      this.overrideWidth = bitmapState.overrideWidth;
      this.overrideHeight = bitmapState.overrideHeight;
      // Replaces the paint made by the chained constructor with a copy of the source paint, so the
      // two states never share a Paint.
      this.paint = new Paint(bitmapState.paint);
    }

    public Drawable newDrawable()
    {
      return new BitmapHolderDrawable(this, null);
    }

    public Drawable newDrawable(Resources res)
    {
      return new BitmapHolderDrawable(this, res);
    }

    public int getChangingConfigurations()
    {
      return this.changingConfigurations;
    }
  }
}

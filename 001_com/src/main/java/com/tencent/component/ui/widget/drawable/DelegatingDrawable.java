/*
 * Abstract drawable that forwards drawing, sizing, padding, state, level, bounds, alpha and filter
 * calls to an inner drawable held in a DelegateState. It implements Drawable.Callback so the inner
 * drawable's invalidate and schedule requests are raised again as its own. Subclasses must supply
 * the state through setState first, since most forwarding methods read state.drawable directly.
 * DelegateState builds a fresh inner drawable from another state's ConstantState and decides
 * whether this drawable can itself be shared.
 */
package com.tencent.component.ui.widget.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class DelegatingDrawable extends Drawable
  implements Drawable.Callback
{
  private boolean mutated;
  private DelegateState state;

  /**
   * The inner drawable's callback should be this drawable, as DelegateState sets it; its redraws
   * then travel up to this drawable's own callback.
   */
  public void invalidateDrawable(Drawable who)
  {
    invalidateSelf();
  }

  public void scheduleDrawable(Drawable who, Runnable what, long when)
  {
    scheduleSelf(what, when);
  }

  public void unscheduleDrawable(Drawable who, Runnable what)
  {
    unscheduleSelf(what);
  }

  public void draw(Canvas canvas)
  {
    this.state.drawable.draw(canvas);
  }

  public int getChangingConfigurations()
  {
    // Combines this drawable's mask, the stored state mask and the inner drawable's mask.
    return super.getChangingConfigurations() | this.state.changingConfigurations | this.state.drawable.getChangingConfigurations();
  }

  public boolean getPadding(Rect padding)
  {
    return this.state.drawable.getPadding(padding);
  }

  public boolean setVisible(boolean visible, boolean restart)
  {
    // Returns the outer result, so callers learn whether this drawable's visibility changed, not
    // the inner one's.
    boolean result = super.setVisible(visible, restart);
    this.state.drawable.setVisible(visible, restart);
    return result;
  }

  public void setAlpha(int alpha)
  {
    this.state.drawable.setAlpha(alpha);
  }

  public void setColorFilter(ColorFilter colorFilter)
  {
    this.state.drawable.setColorFilter(colorFilter);
  }

  public void setDither(boolean v)
  {
    this.state.drawable.setDither(v);
  }

  public int getOpacity()
  {
    return this.state.drawable.getOpacity();
  }

  public boolean isStateful()
  {
    return this.state.drawable.isStateful();
  }

  protected boolean onStateChange(int[] state)
  {
    boolean result = this.state.drawable.setState(state);
    // Pushes the current bounds to the inner drawable again after its state changes.
    onBoundsChange(getBounds());
    return result;
  }

  protected boolean onLevelChange(int level)
  {
    this.state.drawable.setLevel(level);
    invalidateSelf();
    // Always reports a change, so callers redraw on any level change.
    return true;
  }

  protected void onBoundsChange(Rect bounds)
  {
    this.state.drawable.setBounds(bounds);
  }

  public int getIntrinsicWidth()
  {
    return this.state.drawable.getIntrinsicWidth();
  }

  public int getIntrinsicHeight()
  {
    return this.state.drawable.getIntrinsicHeight();
  }

  public int getMinimumWidth()
  {
    // With no inner drawable the minimum size is 0.
    if (this.state.drawable != null)
      return this.state.drawable.getMinimumWidth();
    return 0;
  }

  public int getMinimumHeight()
  {
    if (this.state.drawable != null)
      return this.state.drawable.getMinimumHeight();
    return 0;
  }

  public ConstantState getConstantState()
  {
    // Returns null when the inner drawable cannot be shared, so this drawable then cannot be
    // cloned through a ConstantState.
    if (this.state.canCreateConstantState())
    {
      this.state.changingConfigurations = getChangingConfigurations();
      return this.state;
    }
    return null;
  }

  public Drawable mutate()
  {
    if ((!this.mutated) && (super.mutate() == this))
    {
      // Also mutates the inner drawable so it no longer shares state with drawables built from the
      // same source.
      this.state.drawable.mutate();
      this.mutated = true;
    }
    return this;
  }

  public Drawable getDelegate()
  {
    return this.state.drawable;
  }

  public void attachTo(ImageView imageView)
  {
    // Passes the ImageView down a chain of nested DelegatingDrawables; with any other inner
    // drawable nothing happens.
    Drawable delegate = getDelegate();
    if ((delegate != null) && ((delegate instanceof DelegatingDrawable)))
      ((DelegatingDrawable)delegate).attachTo(imageView);
  }

  protected void setState(DelegateState state)
  {
    this.state = state;
  }

  static abstract class DelegateState extends Drawable.ConstantState
  {
    private boolean constantStateAvailable;
    private boolean constantStateChecked;
    int changingConfigurations;
    Drawable drawable;

    /**
     * When blank holds an inner drawable that has a ConstantState, a new one is made from it,
     * using res when given, and the owner becomes its callback. Otherwise drawable stays null and
     * availability is left to canCreateConstantState.
     */
    DelegateState(DelegateState blank, DelegatingDrawable owner, Resources res)
    {
      Drawable.ConstantState constantState = null;
      if (blank != null)
        if (blank.drawable != null)
          constantState = blank.drawable.getConstantState();
      if (constantState != null)
      {
        if (res != null)
          this.drawable = constantState.newDrawable(res);
        else
          this.drawable = constantState.newDrawable();
        this.drawable.setCallback(owner);
        this.constantStateAvailable = true;
        this.constantStateChecked = true;
      }
    }

    public int getChangingConfigurations()
    {
      return this.changingConfigurations;
    }

    boolean canCreateConstantState()
    {
      // The first answer is cached, so a later change to the inner drawable is not checked again.
      if (!this.constantStateChecked)
      {
        this.constantStateAvailable = (this.drawable.getConstantState() != null);
        this.constantStateChecked = true;
      }
      return this.constantStateAvailable;
    }
  }
}

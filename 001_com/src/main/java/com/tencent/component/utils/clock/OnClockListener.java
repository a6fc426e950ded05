/*
 * Callback for a Clock's arrival that answers with a boolean.
 */
package com.tencent.component.utils.clock;

public abstract interface OnClockListener
{
  public abstract boolean onClockArrived(Clock paramClock);
}

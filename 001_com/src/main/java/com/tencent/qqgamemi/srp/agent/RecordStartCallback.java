/*
 * Notified when a recording start attempt ends, with width, height and outcome.
 */
package com.tencent.qqgamemi.srp.agent;

public abstract interface RecordStartCallback
{
  public abstract void onStartFinished(int width, int height, boolean succeed);
}

/*
 * Callback reporting a recording status together with an integer code.
 */
package com.tencent.qqgamemi.srp.agent;

public interface RecordCallback
{
  public abstract void onStatus(int status, int code);
}

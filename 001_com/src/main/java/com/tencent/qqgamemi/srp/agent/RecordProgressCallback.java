/*
 * Reports progress as a current value against a maximum.
 */
package com.tencent.qqgamemi.srp.agent;

public abstract interface RecordProgressCallback
{
  public abstract void onProgress(int progress, int max);
}

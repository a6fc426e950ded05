/*
 * Receives the record type code from the agent authorization check.
 */
package com.tencent.qqgamemi.srp.agent;

public abstract interface AuthRecordCallback
{
  public abstract void onAuthResult(int recordType);
}

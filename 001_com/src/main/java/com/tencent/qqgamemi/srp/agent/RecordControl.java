/*
 * Controls one recording: lifecycle calls (init, start, stop with a reason, pause), setters for
 * name, description, extra info and volume, plus inherited progress reporting.
 */
package com.tencent.qqgamemi.srp.agent;

public abstract interface RecordControl extends RecordProgressCallback
{
  public abstract void init();

  public abstract void start();

  public abstract void stop(int stopReason);

  public abstract void pause();

  public abstract void setFileName(String fileName);

  public abstract void setDescribe(String describe);

  public abstract void setExtraInfo(String extraInfo);

  public abstract void setVolume(float volume);
}

/*
 * Minimal TCP socket contract with close and a connect taking an int.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since=6)
public abstract interface ITcpSocket
{
  public abstract void close();

  public abstract void connect(int value);
}

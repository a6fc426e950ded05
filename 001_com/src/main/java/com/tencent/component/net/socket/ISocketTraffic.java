/*
 * Byte counters: SocketWrapper reports each read's count and the whole length of each message it
 * writes.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since=6)
public abstract interface ISocketTraffic
{
  @PluginApi(since=6)
  public abstract void receiveBytes(int count);

  @PluginApi(since=6)
  public abstract void sendBytes(int count);
}

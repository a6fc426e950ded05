/*
 * Reconnectable TCP socket that also exposes a failure count the caller can read and reset.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since = 6)
public abstract interface IReconnectSocket extends ITcpSocket
{
  @PluginApi(since = 6)
  public abstract int getErrorCount();

  @PluginApi(since = 6)
  public abstract void resetErrorCount();
}

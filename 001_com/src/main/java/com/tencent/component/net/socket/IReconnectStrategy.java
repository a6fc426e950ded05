/*
 * Receives network connected, disconnected and error events for an IReconnectSocket, so it can
 * decide how to react to each.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since = 6)
public abstract interface IReconnectStrategy
{
  @PluginApi(since = 6)
  public abstract void onNetworkConnected(IReconnectSocket socket);

  @PluginApi(since = 6)
  public abstract void onNetworkDisconnected(IReconnectSocket socket);

  @PluginApi(since = 6)
  public abstract void onNetworkError(IReconnectSocket socket, Exception exception, int code);
}

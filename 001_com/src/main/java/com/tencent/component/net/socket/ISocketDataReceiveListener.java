/*
 * Gets raw socket bytes; SocketWrapper reuses the array, so only the first count bytes are valid.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since=6)
public abstract interface ISocketDataReceiveListener
{
  public abstract void onSocketDataReceiver(byte[] data, int count);
}

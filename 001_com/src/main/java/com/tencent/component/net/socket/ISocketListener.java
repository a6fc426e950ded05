/*
 * Told by SocketWrapper each time its close() runs or its stream setup fails.
 */
package com.tencent.component.net.socket;

public abstract interface ISocketListener
{
  public abstract void onDisconnect(SocketWrapper socketWrapper);
}

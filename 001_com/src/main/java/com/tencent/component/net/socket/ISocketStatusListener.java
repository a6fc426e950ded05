/*
 * Socket lifecycle callbacks for connect, disconnect and errors, each carrying the affected
 * Socket.
 */
package com.tencent.component.net.socket;

import java.net.Socket;

public abstract interface ISocketStatusListener
{
  public abstract void onConnected(Socket socket);

  public abstract void onDisconnedted(Socket socket);

  public abstract void onSocketError(Socket socket, Exception exception, int code);
}

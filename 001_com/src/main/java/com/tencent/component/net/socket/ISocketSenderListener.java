/*
 * Per-message send callbacks keyed by the caller's seq; SocketWrapper's send thread calls onStart,
 * then progress and success, or onSendFailed with reason 0.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since=6)
public abstract interface ISocketSenderListener
{
  @PluginApi(since=6)
  public abstract void onSendFailed(int reason, int seq);

  @PluginApi(since=7)
  public abstract void onStart(int seq);

  @PluginApi(since=7)
  public abstract void onProgressChanged(long totalSize, long sendSize, int seq);

  @PluginApi(since=7)
  public abstract void onSendSuccuess(int seq);
}

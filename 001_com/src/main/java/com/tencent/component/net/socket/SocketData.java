/*
 * One outgoing message queued for SocketWrapper's send thread: the bytes, a caller-chosen seq
 * echoed in each sender callback, and a listener held only through a weak reference, so the queue
 * does not keep it reachable. When needPart is true, the send thread skips writing the bytes but
 * still reports success.
 */
package com.tencent.component.net.socket;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketData
{
  private static AtomicInteger seqgen = new AtomicInteger();
  private byte[] data;
  private WeakReference<ISocketSenderListener> listener;
  private boolean needPart = false;
  private int seq;

  public SocketData(byte[] data, int seq, ISocketSenderListener listener)
  {
    this.data = data;
    this.seq = seq;
    if (listener != null)
      this.listener = new WeakReference<ISocketSenderListener>(listener);
  }

  public byte[] getData()
  {
    return this.data;
  }

  public ISocketSenderListener getListener()
  {
    // Returns null when no listener was given or when the listener has been garbage-collected.
    return this.listener != null ? this.listener.get() : null;
  }

  public int getSeq()
  {
    return this.seq;
  }

  public boolean isNeedPart()
  {
    return this.needPart;
  }

  public void setListener(ISocketSenderListener listener)
  {
    this.listener = new WeakReference<ISocketSenderListener>(listener);
  }

  public void setNeedPart(boolean needPart)
  {
    this.needPart = needPart;
  }
}

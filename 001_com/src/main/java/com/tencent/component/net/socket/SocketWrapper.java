/*
 * Runs an already connected Socket on two threads. ReceiveThread reads into a reused 4048-byte
 * buffer and hands each chunk to the data receiver. SendThread takes SocketData messages from an
 * unbounded blocking queue and writes each one whole. The constructor starts both threads at once,
 * so the receiver and the listener must be ready before construction. End of stream or any read or
 * write failure calls close(), which stops both threads, closes the socket and notifies the
 * ISocketListener; close() can run several times, from either thread, and notifies on each run.
 */
package com.tencent.component.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketWrapper
{
  /**
   * The most bytes a single read can deliver to the data receiver.
   */
  public static final int BUFFER_SIZE = 4048;
  private static final int CONNECTED = 2;
  private static final int CONNECTING = 1;
  private static final int NOT_CONNECT = 0;
  ISocketListener listener;
  private ReceiveThread receiveThread;
  private SendThread sendThread;
  private Socket socket;
  private LinkedBlockingQueue<SocketData> sendingList;
  private ISocketTraffic traffic;
  private int connected = NOT_CONNECT;
  /**
   * Counts read and write failures from both threads; end of stream is not counted.
   */
  private AtomicInteger errorTimes = new AtomicInteger(0);
  private ISocketDataReceiveListener dataReceiver;

  public SocketWrapper(ISocketDataReceiveListener receiver, java.net.Socket client, ISocketListener listener)
  {
    this.dataReceiver = receiver;
    this.sendingList = new LinkedBlockingQueue<SocketData>();
    this.socket = client;
    this.listener = listener;
    connected();
  }

  /**
   * Both streams are obtained before either thread starts; if getting a stream fails, no thread is
   * started and the listener is told of the disconnect.
   */
  private void connected()
  {
    try
    {
      this.sendThread = new SendThread(this.socket.getOutputStream());
      this.receiveThread = new ReceiveThread(this.socket.getInputStream());
      this.sendThread.start();
      this.receiveThread.start();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      if (this.listener != null)
        this.listener.onDisconnect(this);
    }
  }

  /**
   * Threads are flagged and their streams closed before the socket itself, so blocked reads and
   * writes fail and the catch blocks see cancel.
   */
  public void close()
  {
    // Socket.isConnected stays true after close, so repeated calls enter here again.
    if ((this.socket != null) && (this.socket.isConnected()))
    {
      try
      {
        if (this.sendThread != null)
          this.sendThread.stopSend();
        if (this.receiveThread != null)
          this.receiveThread.stopReceive();
        this.socket.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // The listener is notified even if the socket was never connected.
    if (this.listener != null)
      this.listener.onDisconnect(this);
    this.connected = NOT_CONNECT;
  }

  public ISocketTraffic getTrafficStat()
  {
    return this.traffic;
  }

  /**
   * Requires connected and not closed, since isConnected alone stays true after close().
   */
  public boolean isConnected()
  {
    return this.socket != null ? this.socket.isConnected() && !this.socket.isClosed() : false;
  }

  /**
   * put on an unbounded queue returns without waiting; the bytes are written later on SendThread,
   * and results arrive only through the SocketData listener.
   */
  public void sendData(SocketData data)
  {
    try
    {
      this.sendingList.put(data);
      return;
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  public void setTrafficStat(ISocketTraffic traffic)
  {
    this.traffic = traffic;
  }

  class ReceiveThread extends Thread
  {
    /**
     * Reused for every read, so a receiver must copy the bytes before returning if it keeps them.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    private boolean cancel = false;
    private InputStream readStream;

    public ReceiveThread(InputStream is)
    {
      super("ReceiveThread");
      this.readStream = is;
    }

    @Override
    public void run()
    {
      while (true)
      {
        boolean cancelled = this.cancel;
        try
        {
          if ((cancelled) || (this.cancel))
            return;
          ISocketTraffic trafficListener = SocketWrapper.this.getTrafficStat();
          // Blocks until data arrives; stopReceive closes the stream to unblock it, and the catch
          // then sees cancel and returns without counting an error.
          int count = this.readStream.read(this.buffer);
          // A negative count is end of stream: the wrapper closes and this thread ends.
          if (count < 0)
          {
            SocketWrapper.this.close();
            return;
          }
          // Called on this receive thread, so a slow receiver delays the next read.
          if (SocketWrapper.this.dataReceiver != null)
            SocketWrapper.this.dataReceiver.onSocketDataReceiver(this.buffer, count);
          if (trafficListener != null)
            trafficListener.receiveBytes(count);
        }
        catch (Exception e)
        {
          if (this.cancel)
            return;
          SocketWrapper.this.errorTimes.getAndIncrement();
          SocketWrapper.this.close();
        }
      }
    }

    public void stopReceive()
    {
      this.cancel = true;
      try
      {
        this.readStream.close();
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  class SendThread extends Thread
  {
    private boolean cancel = false;
    private OutputStream writeStream;

    public SendThread(OutputStream ws)
    {
      super("SendThread");
      this.writeStream = ws;
    }

    private void notifyFailed(ISocketSenderListener listener, int reason, int seq)
    {
      if (listener != null)
        listener.onSendFailed(reason, seq);
    }

    private void notifyProcess(ISocketSenderListener listener, long totalSize, long sendSize, int seq)
    {
      if (listener != null)
        listener.onProgressChanged(totalSize, sendSize, seq);
    }

    private void notifyStart(ISocketSenderListener listener, int seq)
    {
      if (listener != null)
        listener.onStart(seq);
    }

    private void notifySucess(ISocketSenderListener listener, int seq)
    {
      if (listener != null)
        listener.onSendSuccuess(seq);
    }

    @Override
    public void run()
    {
      while (!this.cancel)
      {
        ISocketTraffic trafficListener = SocketWrapper.this.getTrafficStat();
        SocketData data = null;
        try
        {
          // Blocks until a message arrives, including the data-less entry stopSend queues.
          data = SocketWrapper.this.sendingList.take();
          ISocketSenderListener listener = data.getListener();
          notifyStart(listener, data.getSeq());
          // A message without data gets only onStart, with no success or failure callback.
          if (data.getData() != null)
          {
            if (!data.isNeedPart())
            {
              this.writeStream.write(data.getData());
              // Progress is reported once, with total and sent both equal to the full length.
              notifyProcess(listener, data.getData().length, data.getData().length, data.getSeq());
              if (trafficListener != null)
                trafficListener.sendBytes(data.getData().length);
            }
            notifySucess(listener, data.getSeq());
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // data is null when take() itself failed; the failure reason is always 0.
          if (data != null)
            notifyFailed(data.getListener(), 0, data.getSeq());
          SocketWrapper.this.errorTimes.getAndIncrement();
          // close() calls stopSend on this same thread, so cancel ends the loop after this pass.
          SocketWrapper.this.close();
        }
      }
    }

    public void stopSend()
    {
      this.cancel = true;
      // an entry without data wakes run() if it waits on an empty queue, so that it sees cancel
      SocketWrapper.this.sendingList.offer(new SocketData(null, 0, null));
      try
      {
        // Closing the stream makes a write in progress on run() fail.
        this.writeStream.close();
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
}

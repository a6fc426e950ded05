/*
 * Shows the bitmap a BitmapLoader delivers, sized from the loader's width and height and starting
 * with no bitmap. The drawable listens to the loader only while visible. Loader callbacks are
 * posted to a main-thread Handler, which sets the bitmap on the drawable if it is still reachable
 * and the bitmap is not recycled. The listener holds the drawable only weakly, so registering it
 * does not keep the drawable alive.
 */
package com.tencent.component.ui.widget.drawable;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.component.imageloader.bitmap.BitmapLoader;

import java.lang.ref.WeakReference;

public class RecyclingBitmapDrawable extends BitmapHolderDrawable
{
  private final BitmapLoader loader;
  private final WeakCallbackHandler callback = new WeakCallbackHandler(this);

  public RecyclingBitmapDrawable(BitmapLoader loader)
  {
    super(null, loader.getWidth(), loader.getHeight());
    this.loader = loader;
    if (isVisible())
      this.loader.registerListener(this.callback);
  }

  public void finalize()
    throws Throwable
  {
    super.finalize();
    // Unregisters the listener and drops pending deliveries once the drawable is collected.
    this.loader.unregisterListener(this.callback);
    this.callback.cancel();
  }

  public boolean setVisible(boolean visible, boolean restart)
  {
    boolean result = super.setVisible(visible, restart);
    // super.setVisible returns true only on an actual change, so the listener is registered or
    // unregistered once per transition.
    if (result)
    {
      if (visible)
        this.loader.registerListener(this.callback);
      else
        this.loader.unregisterListener(this.callback);
    }
    return result;
  }

  private static class WeakCallbackHandler
    implements Handler.Callback, BitmapLoader.Listener
  {
    private final WeakReference<RecyclingBitmapDrawable> ref;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public WeakCallbackHandler(RecyclingBitmapDrawable owner)
    {
      this.ref = owner != null ? new WeakReference<RecyclingBitmapDrawable>(owner) : null;
    }

    public void cancel()
    {
      this.handler.removeMessages(0);
    }

    public void onBitmapLoaded(Bitmap bitmap)
    {
      // Message 0 carries the bitmap, so handleMessage applies it on the main thread whatever
      // thread the loader called from.
      Message msg = this.handler.obtainMessage(0, bitmap);
      this.handler.sendMessage(msg);
    }

    public boolean handleMessage(Message msg)
    {
      switch (msg.what)
      {
      default:
        break;
      case 0:
        RecyclingBitmapDrawable owner = getOwner();
        Bitmap source = (Bitmap)msg.obj;
        // Skips the update when the drawable has been collected or the bitmap is null or recycled.
        if ((owner != null) && (source != null) && (!source.isRecycled()))
          owner.setBitmap(source);
        break;
      }
      return true;
    }

    private RecyclingBitmapDrawable getOwner()
    {
      RecyclingBitmapDrawable owner = null;
      if (this.ref != null)
        owner = this.ref.get();
      return owner;
    }
  }
}

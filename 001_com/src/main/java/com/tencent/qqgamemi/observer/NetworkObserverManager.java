package com.tencent.qqgamemi.observer;

import android.content.Context;

public class NetworkObserverManager
{
  private static final NetworkObserverManager instance = new NetworkObserverManager();
  NetworkStateObserver observer;

  public static NetworkObserverManager getInstance()
  {
    return instance;
  }

  public void start(Context paramContext)
  {
    // The observer registers on the plug-in's context (QMiCommon.getPluginContext()), whatever
    // context is passed; later starts register the same observer again.
    if (this.observer == null) {
      this.observer = new NetworkStateObserver();
    }
    this.observer.register();
  }

  public void stop()
  {
    // The observer is kept after stop so a later start reuses it.
    if (this.observer != null) {
      this.observer.unregister();
    }
  }
}

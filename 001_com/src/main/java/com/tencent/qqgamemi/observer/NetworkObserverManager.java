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
    // The first context is kept; later starts ignore a new context and register again on the first
    // one.
    if (this.observer == null) {
      this.observer = new NetworkStateObserver(paramContext);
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

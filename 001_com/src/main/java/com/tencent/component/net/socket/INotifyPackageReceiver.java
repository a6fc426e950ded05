/*
 * Callback that receives the bytes of one package as a byte array.
 */
package com.tencent.component.net.socket;

import com.tencent.component.annotation.PluginApi;

@PluginApi(since = 6)
public abstract interface INotifyPackageReceiver
{
  @PluginApi(since = 6)
  public abstract void onPackageReveiver(byte[] data);
}

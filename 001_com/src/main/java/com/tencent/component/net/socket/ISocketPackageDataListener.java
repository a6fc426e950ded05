/*
 * Frames outgoing packages and splits incoming stream chunks back into whole packages;
 * NetworkDataPackager implements it.
 */
package com.tencent.component.net.socket;

import java.util.ArrayList;

public abstract interface ISocketPackageDataListener
{
  public abstract ArrayList<byte[]> dispatchPackageData(byte[] data, int validCount);

  public abstract byte[] packageData(byte[] data);
}

/*
 * Turns a byte array into a decoded object, whose type is chosen by the implementer.
 */
package com.tencent.component.net.socket;

public abstract interface IPackageDecoder
{
  public abstract Object decode(byte[] data);
}

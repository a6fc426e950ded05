/*
 * Converts between byte arrays and integers, big-endian, for the upload wire format. shortToBytes
 * keeps the low 16 bits and uint32ToBytes the low 32.
 */
package com.tencent.qqgamemi.upload;

public class ByteUtils
{
  public static int bytesToInt(byte[] bytes)
  {
    return bytes[3] & 0xFF | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24;
  }

  public static byte[] uint32ToBytes(long uint32) {
    byte[] bytes = new byte[4];
    bytes[3] = ((byte)(int)(uint32 & 255L));
    bytes[2] = ((byte)(int)(uint32 >> 8 & 255L));
    bytes[1] = ((byte)(int)(uint32 >> 16 & 255L));
    bytes[0] = ((byte)(int)(uint32 >> 24 & 255L));
    return bytes;
  }

  /**
   * Unlike bytesToInt, this yields an unsigned long: four 0xFF bytes give 4294967295, not -1.
   */
  public static long bytesToUint32(byte[] bytes) {
    return bytes[3] & 0xFF | (long)(bytes[2] & 0xFF) << 8 | (long)(bytes[1] & 0xFF) << 16 | (long)(bytes[0] & 0xFF) << 24;
  }

  public static byte[] shortToBytes(int value) {
    byte[] bytes = new byte[2];
    bytes[1] = ((byte)(value & 0xFF));
    bytes[0] = ((byte)(value >> 8 & 0xFF));
    return bytes;
  }
}

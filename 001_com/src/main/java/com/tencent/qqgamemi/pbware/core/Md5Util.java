/*
 * Computes MD5 digests of byte arrays, either as 16 raw bytes or as a lowercase hexadecimal
 * string. A missing MD5 provider yields null instead of an exception.
 */
package com.tencent.qqgamemi.pbware.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
  
  /**
   * 对buffer计算md5
   * @param data 数据内容
   * @return 数据的md5值，如果失败，返回null
   */
  public static byte[] md5(byte[] data) {
      return digest(data, "MD5");
  }

  /**
   * 计算摘要，algorithm参数未被使用，始终使用MD5
   */
  public static byte[] digest(byte[] data, final String algorithm) {
      byte[] md = null;
      try {
          MessageDigest alg = MessageDigest.getInstance("MD5");
          alg.reset();
          alg.update(data);
          md = alg.digest();
      } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
      }
      return md;    
  }
  
  /**
   * 对buffer计算md5并转换为十六进制字符串
   * @param data buffer
   * @return 如果md5计算失败， 返回null
   */
  public static String md5Hex(byte[] data) {
      // 生成md5
      byte[] md5Bytes = md5(data);
      if (md5Bytes == null) {
          return null;
      }
      // 转换为字符串
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < md5Bytes.length; i++) {
          // The & 0xFF turns negative bytes into 0..255, so -1 prints as "ff". Values below 0x10
          // give one digit and get a leading 0, so 0x0A becomes "0a". This keeps two characters
          // per byte, 32 in all for MD5.
          if (Integer.toHexString((md5Bytes[i] & 0xFF)).length() == 1) {
              sb.append("0").append(Integer.toHexString((md5Bytes[i] & 0xFF)));
          } else {
              sb.append(Integer.toHexString((md5Bytes[i] & 0xFF)));
          }
      }
      return sb.toString();
  }
}

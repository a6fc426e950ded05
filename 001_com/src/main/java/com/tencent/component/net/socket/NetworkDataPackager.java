/*
 * Frames packages with a 4-byte big-endian length prefix and rebuilds such packages from a byte
 * stream that arrives in arbitrary chunks. dispatchPackageData appends each chunk to a direct
 * buffer kept between calls, together with packageLen, which holds a header already read whose
 * body has not fully arrived. Because that state carries over, chunks must be passed in stream
 * order and from one thread at a time. packageData builds the matching outgoing frame that
 * dispatchPackageData can split again.
 */
package com.tencent.component.net.socket;

import com.tencent.component.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NetworkDataPackager
  implements ISocketPackageDataListener
{
  private static final int CAPACITY = 51200;
  private static final int HEADER_LEN = 4;
  private static final String TAG = "NetworkDataPackager";
  /**
   * Stays in write mode between calls: after compact() its position is the number of buffered, not
   * yet dispatched bytes.
   */
  ByteBuffer byteArray = ByteBuffer.allocateDirect(CAPACITY);
  /**
   * -1 means no header is pending; any other value is a length already consumed from the buffer.
   */
  int packageLen = -1;

  // Each package is prefixed with a 4-byte length that includes the header itself.
  @Override
  public ArrayList<byte[]> dispatchPackageData(byte[] data, int validCount)
  {
    LogUtil.d(TAG, "dispatchPackageData start..................................................");
    // The result is never null; it is empty when no whole package is available yet.
    ArrayList<byte[]> packages = new ArrayList<byte[]>(2);
    if ((data != null) && (data.length != 0) && (validCount > 0))
    {
      // The strict less-than means a chunk that would exactly fill the buffer also takes the
      // growth path.
      if (this.byteArray.position() + validCount < this.byteArray.limit())
      {
        this.byteArray.put(data, 0, validCount);
        LogUtil.d(TAG, "dispatchPackageData byteArray.position() + validCount < byteArray.limit()");
      }
      else
      {
        // Not enough room: move the buffered bytes into a larger buffer
        ((Buffer) this.byteArray).flip();
        // The new size is 1.5 times buffered plus new bytes, rounded down to a multiple of 1024;
        // e.g. 50000 buffered and 4048 new gives 81072, rounded to 80896.
        int newNumber = (int)(1.5D * (validCount + this.byteArray.limit())) >> 10 << 10;
        LogUtil.d(TAG, "dispatchPackageData newNumber = " + newNumber);
        ByteBuffer byteArrayLarge = ByteBuffer.allocateDirect(newNumber);
        byteArrayLarge.put(this.byteArray);
        byteArrayLarge.put(data, 0, validCount);
        this.byteArray = byteArrayLarge;
      }
      ((Buffer) this.byteArray).flip();
      while (this.byteArray.limit() > this.byteArray.position())
      {
        LogUtil.d(TAG, "dispatchPackageData 0 packageLen = " + this.packageLen);
        if (this.packageLen == -1)
        {
          LogUtil.d(TAG, "dispatchPackageData 1 packageLen = " + this.packageLen);
          // With fewer than 4 bytes buffered, packageLen stays -1 and the check below breaks out
          // to wait for more data.
          if (this.byteArray.limit() - this.byteArray.position() >= HEADER_LEN)
          {
            this.packageLen = this.byteArray.getInt();
            LogUtil.d(TAG, "dispatchPackageData 2 packageLen = " + this.packageLen);
          }
        }
        // The body is packageLen minus the header; e.g. a length of 10 needs 6 more buffered bytes
        // before the package is taken.
        if ((this.packageLen >= HEADER_LEN) && (this.byteArray.limit() - this.byteArray.position() >= this.packageLen - HEADER_LEN))
        {
          byte[] packageData = new byte[this.packageLen - HEADER_LEN];
          this.byteArray.get(packageData, 0, this.packageLen - HEADER_LEN);
          packages.add(packageData);
          LogUtil.d(TAG, "dispatchPackageData packages.add(packageData) => packageLen > 0 && byteArray.limit() - byteArray.position() >= packageLen-HEADER_LEN ");
          this.packageLen = -1;
          continue;
        }
        // Stops when waiting for header bytes or for the rest of a body; packageLen is kept so the
        // next call resumes with that body.
        if ((this.packageLen < 0) || (this.packageLen >= HEADER_LEN))
        {
          LogUtil.d(TAG, "dispatchPackageData no is pack");
          break;
        }
        // A length of 0 to 3 cannot cover its own header, so it is dropped and parsing continues
        // right after those 4 bytes.
        this.packageLen = -1;
        LogUtil.d(TAG, "dispatchPackageData packageLen == 0");
      }
      // Moves the unread bytes to the start and returns to write mode for the next chunk.
      this.byteArray.compact();
      LogUtil.d(TAG, "dispatchPackageData end..................................................");
      return packages;
    }
    // Null, empty or non-positive input leaves the buffer and packageLen untouched.
    LogUtil.d(TAG, "dispatchPackageData data == null || data.length == 0 || validCount<=0" + (data == null) + "; vaildCount = " + validCount);
    return packages;
  }

  @Override
  public byte[] packageData(byte[] data)
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bos);
    try
    {
      // The written length counts the header too; e.g. a 6-byte body gets the prefix 10. A null
      // data throws NullPointerException here, outside the try.
      out.writeInt(data.length + HEADER_LEN);
      out.write(data);
      out.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return bos.toByteArray();
  }
}

/*
 * Compresses a Bitmap to JPEG at quality 80 in memory and returns the bytes, recycling the bitmap
 * afterwards when asked.
 */
package com.tencent.qqgamemi.srp.invite;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapJpegEncoder {

    public static byte[] toJpegBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // Recycling only after compress, because compression still reads the pixels.
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] bitmapBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmapBytes;
    }
}

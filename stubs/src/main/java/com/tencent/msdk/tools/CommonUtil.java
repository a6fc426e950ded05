/* Stand-in for MSDK's helpers (the game's sign-in SDK, not in this tree): the bitmap-to-bytes one. */
package com.tencent.msdk.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class CommonUtil {
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

package com.tencent.component.utils;

import android.graphics.BitmapFactory;

/**
 * Bitmap file helpers.
 */
public class BitmapUtils {

    /**
     * Reads only the size and type of the image file into options.
     *
     * @throws IllegalArgumentException when the file is no image BitmapFactory knows
     */
    public static void decodeFileBounds(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("not an image: " + path);
        }
    }
}

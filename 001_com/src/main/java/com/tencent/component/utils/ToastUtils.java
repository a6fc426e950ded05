/*
 * Reads the component context on the calling thread, then posts the toast to the main looper so
 * that worker threads can show one too; when no context is set, nothing is shown.
 */
package com.tencent.component.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.component.ComponentContext;

/**
 * Shows a short toast from any thread, in the component's context.
 */
public class ToastUtils {

    public static void show(final CharSequence text) {
        final Context context = ComponentContext.getContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * One callback receiving a key code with its KeyEvent, returning a boolean.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.view.KeyEvent;

public interface KeyInterceptor
{
    public boolean interceptKey(int keyCode, KeyEvent event);
}

/*
 * Receives key and touch events, each answered with a boolean, and a no-argument outside-touch
 * notice.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface PanelEventListener
{
    public boolean handleKeyEvent(KeyEvent event);
    
    public boolean handleTouchEvent(MotionEvent event);
    
    public void onOutsideTouch();
}

/*
 * Click listener base that forwards a click to onDebouncedClick only when more than 1000 ms have
 * passed since the last forwarded click.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.view.View;

/**
 * 防抖动onClickListener
 * 
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;  
    
    public abstract void onDebouncedClick(View v);
    
    @Override
    public void onClick(View v) {        
        long currentTime = System.currentTimeMillis();
        // Strictly greater, so a click exactly 1000 ms later is dropped; lastClickTime starts at
        // 0, so the first click passes.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }

}

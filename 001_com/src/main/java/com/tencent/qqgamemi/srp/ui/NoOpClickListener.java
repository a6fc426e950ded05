/*
 * Click listener whose onClick does nothing, so clicks on its view are taken and have no effect.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

/**
 * 不做任何处理的点击事件监听器。
 */
class NoOpClickListener implements View.OnClickListener {
    
    final VideoClipDialog dialog;

    NoOpClickListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View arg0) {
        
    }
    
}

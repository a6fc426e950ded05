/*
 * Second empty click listener for the clip dialog; every click on its view is accepted and
 * ignored.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

/**
 * 剪辑另一个点击事件监听器，不做任何处理。
 */
class NoOpClickListenerAlt implements View.OnClickListener {

    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 剪辑对话框。
     */
    NoOpClickListenerAlt(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        
    }
}

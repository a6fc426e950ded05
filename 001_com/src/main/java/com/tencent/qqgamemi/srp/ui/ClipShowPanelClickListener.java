/*
 * Click handler that moves the clip guide from the thumbnail step to the scrollbar step. It hides
 * thumbGuideLayout and shows scrollbarGuideLayout, which ClipConfirmClickListener later hides.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

/**
 * 剪辑界面显示剪辑面板。
 */
class ClipShowPanelClickListener implements android.view.View.OnClickListener {
    
    /**
     * 剪辑对话框。
     */
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 剪辑对话框。
     */
    ClipShowPanelClickListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        this.dialog.thumbGuideLayout.setVisibility(View.GONE);
        this.dialog.scrollbarGuideLayout.setVisibility(View.VISIBLE);
    }
}

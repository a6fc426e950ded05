/*
 * Click handler that starts the cut on its VideoClipDialog and then hides the dialog's dialogView.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

/**
 * 开始剪辑并隐藏对话框视图的点击事件监听器。
 */
class ClipCloseClickListener implements android.view.View.OnClickListener {
    
    /**
     * 剪辑对话框。
     */
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 剪辑对话框。
     */
    ClipCloseClickListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        this.dialog.startCut();
        // Hiding comes after startCut, so the view stays visible while startCut runs.
        this.dialog.dialogView.setVisibility(View.GONE);
    }
}

/*
 * Click handler that hides the scrollbar guide, shows the range seek bar, and records in
 * RecordSettings that the guide tips were shown.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.qqgamemi.srp.RecordSettings;

/**
 * 隐藏引导提示并显示进度条的点击事件监听器。
 */
class ClipConfirmClickListener implements android.view.View.OnClickListener {
    
    /**
     * 剪辑对话框。
     */
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 剪辑对话框。
     */
    ClipConfirmClickListener(VideoClipDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        this.dialog.scrollbarGuideLayout.setVisibility(View.GONE);
        this.dialog.seekBar.setVisibility(View.VISIBLE);
        // Storing the flag through the RecordSettings singleton lets other code check whether the
        // guide was already seen.
        RecordSettings.getInstance().setFirstShowGuideTips(true);
    }
}

/*
 * Runnable that sets the root record panel's record state back to 0 when it runs.
 */
package com.tencent.qqgamemi.srp.ui;

/**
 * 将面板状态重置为初始状态。
 */
class PanelResetTask implements Runnable {
    
    final RootRecordPanel panel;

    PanelResetTask(RootRecordPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void run() {
        this.panel.setRecordState(0);
    }
    
}

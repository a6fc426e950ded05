/*
 * Clock callback that posts each tick to the panel's UI handler as a ClockTimeUpdater, so the time
 * label is only touched on that handler's thread.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;

/**
 * 时钟触发时在UI线程刷新录制时长。
 */
class ClockTickListener implements OnClockListener {
    
    final RootRecordPanel panel;

    ClockTickListener(RootRecordPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public boolean onClockArrived(Clock clock) {
        this.panel.uiHandler.post(new ClockTimeUpdater(this));
        return true;
    }
    
}

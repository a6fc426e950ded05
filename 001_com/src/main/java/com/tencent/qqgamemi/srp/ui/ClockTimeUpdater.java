/*
 * Runs on the panel's UI handler. It recomputes the elapsed recording seconds from the shared
 * RootRecordPanel.recordTimer and shows them, formatted, in the panel's time text.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.qqgamemi.srp.util.TimeFormatter;

/**
 * 录制中时更新面板上的时长文字。
 */
class ClockTimeUpdater implements Runnable {
    
    final ClockTickListener owner;

    ClockTimeUpdater(ClockTickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        String timeStr = TimeFormatter.formatDuration(RootRecordPanel.recordTimer.updateElapsed());
        // The elapsed time is updated on every run, but the label changes only while the record
        // state is 2.
        if (this.owner.panel.getRecordState() == 2) {
            this.owner.panel.timeText.setText(timeStr);
        }
    }
    
}

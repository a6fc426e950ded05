/*
 * Calls the panel's onStop on each run, clearing calledSuper before and calling accessCheckSuper
 * after, with no once-only guard.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

class StopTask implements Runnable
{
    final FloatPanel panel;

    StopTask(FloatPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        panel.calledSuper = false;
        panel.onStop();
        FloatPanel.accessCheckSuper(panel, "onStop()");
    }
}

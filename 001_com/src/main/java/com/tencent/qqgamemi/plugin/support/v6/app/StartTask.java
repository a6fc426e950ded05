/*
 * Calls the panel's onStart on each run, clearing calledSuper before and calling accessCheckSuper
 * after, with no once-only guard.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

class StartTask implements Runnable
{
    final FloatPanel panel;

    StartTask(FloatPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        panel.calledSuper = false;
        panel.onStart();
        FloatPanel.accessCheckSuper(panel, "onStart()");
    }
}

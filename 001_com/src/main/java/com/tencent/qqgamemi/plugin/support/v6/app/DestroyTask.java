/*
 * Defers the panel's teardown to FloatPanel.accessDestroy, doing nothing else when run.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

class DestroyTask implements Runnable
{
    final FloatPanel panel;
    
    DestroyTask(FloatPanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void run()
    {
        FloatPanel.accessDestroy(panel);
    }
}

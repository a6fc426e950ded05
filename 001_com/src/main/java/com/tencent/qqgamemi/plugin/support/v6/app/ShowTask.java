/*
 * Defers showing the panel's view to FloatPanel.accessShowView, with no checks of its own.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

class ShowTask implements Runnable
{
    final FloatPanel panel;
    
    ShowTask(FloatPanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void run()
    {
        FloatPanel.accessShowView(panel);
    }
}

/*
 * Defers hiding the panel to FloatPanel.accessHide, with no checks of its own.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

class HideTask implements Runnable
{
    final FloatPanel panel;
    
    HideTask(FloatPanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void run()
    {
        FloatPanel.accessHide(panel);
    }
}

/*
 * Runs the panel's onCreate unless created is already set, clearing calledSuper first and calling
 * accessCheckSuper afterward.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

class CreateTask implements Runnable
{
    final FloatPanel panel;
    
    CreateTask(FloatPanel panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void run()
    {
        if (!panel.created)
        {
            panel.calledSuper = false;
            panel.onCreate();
            FloatPanel.accessCheckSuper(panel, "onCreate()");
            // Set only after accessCheckSuper returns, so a later run skips onCreate.
            panel.created = true;
        }
    }
}

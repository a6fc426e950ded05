/*
 * Captures an activity result's request code, result code and intent at construction and, when
 * run, hands them unchanged to the panel's onActivityResult.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Intent;

class ActivityResultTask implements Runnable
{
    final FloatPanel panel;
    final int requestCode;
    final int resultCode;
    final Intent data;
    
    ActivityResultTask(FloatPanel panel, int requestCode, int resultCode, Intent data)
    {
        this.panel = panel;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
    
    @Override
    public void run()
    {
        panel.onActivityResult(requestCode, resultCode, data);
    }
}

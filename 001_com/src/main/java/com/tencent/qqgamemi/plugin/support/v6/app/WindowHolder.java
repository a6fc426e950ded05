/*
 * Holds one BaseDialog reference; only code inside WindowHolder can construct it.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import com.tencent.qqgamemi.plugin.support.v6.app.dialog.BaseDialog;

class WindowHolder
{
    BaseDialog overlay;
    
    private WindowHolder()
    {
    }
}

/*
 * Hides the panel when run. The visible flag is cleared on every run. The container is set to
 * GONE, and the manager is told with the animated flag, only when the container exists and was not
 * already GONE.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.view.View;

class HideAnimatedTask implements Runnable
{
    final FloatPanel panel;
    final boolean animated;
    
    HideAnimatedTask(FloatPanel panel, boolean animated)
    {
        this.panel = panel;
        this.animated = animated;
    }
    
    @Override
    public void run()
    {
        panel.visible = false;
        if (panel.container != null && panel.container.getVisibility() != View.GONE)
        {
            panel.container.setVisibility(View.GONE);
            if (panel.manager != null)
            {
                panel.manager.hidePanelAnimated(panel, animated);
            }
        }
    }
}

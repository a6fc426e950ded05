package com.tencent.component.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the plug-in host's PluginContextWrapper (the host program is not part of this
 * project): the context a plug-in runs in; its resources can follow an override configuration.
 */
public class PluginContextWrapper extends ContextWrapper {

    private Resources resources;

    public PluginContextWrapper(Context base) {
        super(base);
    }

    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        resources = getBaseContext().createConfigurationContext(overrideConfiguration).getResources();
    }

    @Override
    public Resources getResources() {
        return resources != null ? resources : super.getResources();
    }
}

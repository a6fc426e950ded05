package com.tencent.component.plugin;

/**
 * Stand-in for the plug-in host's PluginSurviveDetector (the host program is not part of this
 * project): the host asks it whether the plug-in may keep running.
 */
public abstract class PluginSurviveDetector {

    public abstract boolean isSurvivable();
}

package com.tencent.component.plugin;

/**
 * Stand-in for the plug-in host's PluginInfo (the host program is not part of this project):
 * what the host knows about a loaded plug-in.
 */
public class PluginInfo {

    public String pluginId;

    public int version;

    public String versionName;

    /** Directory of the plug-in's native libraries. */
    public String nativeLibraryDir;

    /** Class name of the plug-in's {@link Plugin} subclass. */
    public String pluginClass;

    public PluginInfo(String pluginId, int version, String versionName, String pluginClass) {
        this.pluginId = pluginId;
        this.version = version;
        this.versionName = versionName;
        this.pluginClass = pluginClass;
    }

    @Override
    public String toString() {
        return "PluginInfo [pluginId=" + pluginId + ", version=" + version + ", versionName=" + versionName + "]";
    }
}

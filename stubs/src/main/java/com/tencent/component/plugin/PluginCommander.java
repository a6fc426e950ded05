package com.tencent.component.plugin;

/**
 * Stand-in for the plug-in host's PluginCommander (the host program is not part of this project):
 * the plug-in's command entry; the game reaches the plug-in only through read and write.
 */
public abstract class PluginCommander {

    /**
     * Answers a read later, when the plug-in has the data.
     */
    public interface ReadDataCallback {
        void onReadData(Object data);
    }

    public abstract Object read(String cmd, Object args, Object defaultValue, ReadDataCallback callback);

    public abstract void write(String cmd, Object args);
}

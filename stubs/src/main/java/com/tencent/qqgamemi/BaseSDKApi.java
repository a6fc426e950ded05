/*
 * Stand-in for the game-side SDK base of the plug-in platform (shipped with the game's plug-in
 * host, not in this tree). It hands the game's qmi.* commands to the plug-in that
 * QmiCorePluginManager loads.
 */
package com.tencent.qqgamemi;

public abstract class BaseSDKApi {

    public void invokeQmiWriteCmd(String cmd, Object args) {
        QmiCorePluginManager.getInstance().write(cmd, args);
    }
}

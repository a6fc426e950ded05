/*
 * Single shared holder that lazily creates one ScreenObserver and one NetworkStateObserver and
 * starts or stops them together. Registering again reuses the same objects, whose own flags
 * prevent a second receiver registration; unregistering keeps the objects for later reuse.
 */
package com.tencent.qqgamemi.observer;

public class ObserverManager {

    private final static ObserverManager instance = new ObserverManager();

    public static ObserverManager getInstance() {
        return instance;
    }

    ScreenObserver screenObserver;

    NetworkStateObserver networkStateObserver;

    public void registerAllObserver() {
        if (screenObserver == null) {
            // Built with the public constructor, so it is a different object from
            // ScreenObserver.getInstance().
            screenObserver = new ScreenObserver();
        }
        // Each call also reports the current screen state to the listener at once.
        screenObserver.startObserver();

        if (networkStateObserver == null) {
            networkStateObserver = new NetworkStateObserver();
        }
        networkStateObserver.register();

    }

    public void unRegisterAllObserver() {

        if (screenObserver != null) {
            screenObserver.shutdownObserver();
        }

        if (networkStateObserver != null) {
            networkStateObserver.unregister();
        }
    }
}

package com.tencent.qqgamemi.pbware.eventbus;

/**
 * This interface should be implemented if the subscriber has a proxy (receiver).
 */
public interface ProxySubscriber {
    /**
     * @return the proxied subscriber this subscriber represents
     */
    Object getProxiedSubscriber();

    /**
     * @return the reference strength for this subscriber
     */
    ReferenceStrength getReferenceStrength();

    /**
     * Called when this proxy has been unsubscribed.
     */
    void proxyUnsubscribed();
}

package com.tencent.qqgamemi.mgc.eventbus;

/**
 * A subscriber that stands in for another object, holding it with the reference strength it reports.
 */
public interface ProxySubscriber {

    /**
     * Get the subscriber we are proxying.
     * 
     * @return the proxied subscriber
     */
    Object getProxiedSubscriber();

    /**
     * Get the reference strength for the proxied subscriber.
     */
    ReferenceStrength getReferenceStrength();

    /**
     * Called when the proxied object is unsubscribed.
     */
    void proxyUnsubscribed();

}

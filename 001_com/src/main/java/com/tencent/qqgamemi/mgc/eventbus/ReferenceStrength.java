package com.tencent.qqgamemi.mgc.eventbus;

/**
 * The reference strength of the proxied object.
 *
 */
public enum ReferenceStrength {
    /**
     * Does not prevent the proxied object from being garbage collected.
     */
    WEAK,
    /**
     * Prevents the proxied object from being garbage collected.
     */
    STRONG
  }

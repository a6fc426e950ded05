/*
 * Lifecycle states a VideoEncoder moves through from construction to release.
 */
package com.tencent.qqgamemi.srp.agent.av;

enum EncoderState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    RECORDING,
    STOPPING,
    RELEASING,
    RELEASED;
}

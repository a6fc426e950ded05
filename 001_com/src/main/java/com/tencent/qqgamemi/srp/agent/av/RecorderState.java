package com.tencent.qqgamemi.srp.agent.av;

/**
 * Lifecycle of GameRecorder; RELEASED allows initialize to be called again.
 */
enum RecorderState {
    UNINITIALIZED,
    INITIALIZED,
    RECORDING,
    STOPPED,
    RELEASED;
}

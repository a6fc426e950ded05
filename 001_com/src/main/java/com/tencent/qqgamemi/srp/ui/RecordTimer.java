/*
 * Wall-clock recording timer. startTimer stores the start time, updateElapsed measures from it and
 * caches the milliseconds, and getElapsedSeconds returns the cached value without measuring again.
 */
package com.tencent.qqgamemi.srp.ui;

class RecordTimer {

    private int state = 0;

    private long startTime;

    private long elapsedMillis = 0;
    
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    
    public void startTimer() {
        startTime = System.currentTimeMillis();
    }
    
    public int updateElapsed() {
        elapsedMillis = System.currentTimeMillis() - startTime;
        // Whole seconds, truncated: 2999 ms gives 2.
        return (int)(elapsedMillis / 1000L);
    }
    
    public int getElapsedSeconds() {
        return (int) (elapsedMillis / 1000L);
    }
    
}

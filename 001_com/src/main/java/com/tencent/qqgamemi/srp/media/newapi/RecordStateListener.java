/*
 * Callbacks for recording start and stop, the stop carrying the recording length.
 */
package com.tencent.qqgamemi.srp.media.newapi;

public interface RecordStateListener {

    public void onRecordStart();

    public void onRecordStop(long recordTime);
}

/*
 * Callback that receives a status code paired with one integer value.
 */
package com.tencent.qqgamemi.srp.media.record.task;

public interface RecordCallback {
    void onStatus(int status,int value);
}

/*
 * Contract for a recorder that can start, stop with an int type such as the TYPE_ codes, report
 * whether it is recording, and hand out its RecordTask.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.qqgamemi.srp.media.record.task.RecordTask;

public interface RecorderInterface {
    
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_BACKGROUND = 1;
    public final static int TYPE_STORAGESPACELOW = 2;
    public final static int TYPE_UNEXPECT = 3;
    public final static int TYPE_FORCE = 4;
    public final static int TYPE_TELEPHONY_EXPECT = 5;
    
    public void startRecord();
    public boolean isRecording();
    public void stopRecord(int type);
    public RecordTask getRecordTask();

}

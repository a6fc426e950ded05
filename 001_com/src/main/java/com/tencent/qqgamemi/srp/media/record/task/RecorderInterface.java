/*
 * Contract for a recorder that starts, stops with one of the TYPE_ constants as the reason,
 * reports whether it is recording and exposes its RecordTask.
 */
package com.tencent.qqgamemi.srp.media.record.task;

public interface RecorderInterface {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_BACKGROUND = 1;
	public static final int TYPE_STORAGESPACELOW = 2;
	public static final int TYPE_UNEXPECT = 3;
	public static final int TYPE_FORCE = 4;
    public static final int TYPE_TELEPHONY_EXPECT = 5;
        
    public void startRecord();

    public void stopRecord(int type);

    public boolean isRecording();

    public RecordTask getRecordTask();
}

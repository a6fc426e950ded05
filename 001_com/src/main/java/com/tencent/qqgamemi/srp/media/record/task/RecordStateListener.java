/*
 * Reports recorder state changes as a pair (current, previous) using the constants below, where no
 * constant has the value 2.
 */
package com.tencent.qqgamemi.srp.media.record.task;

/****************************************
 ******* 录像状态改变监听器 ************
 ***************************************/
public interface RecordStateListener {
	
	final int RECORD_STATE_FREE = 0;
	final int RECORD_STATE_INITED = 1;
	final int RECORD_STATE_RECORDING = 3;
	final int RECORD_STATE_CODEC= 4;
	final int RECORD_STATE_CODEC_SUCCESS = 5;
	final int RECORD_STATE_CODEC_FAILED = 6;
	
	void onRecordStateUpdate(int curState, int lastState);
}

/*
 * Defines the record state codes and the single callback that reports state changes together with
 * an extra value; no state uses code 2.
 */
package com.tencent.qqgamemi.srp.agent;

/**
 * record state listener
 **/
public interface RecordStateListener {

	public static final int RECORD_STATE_FREE = 0;
	
	public static final int RECORD_STATE_INITED = 1;
	
	public static final int RECORD_STATE_RECORDING = 3;
	
	public static final int RECORD_STATE_CODEC = 4;
	
	public static final int RECORD_STATE_CODEC_SUCCESS = 5;
	
	public static final int RECORD_STATE_CODEC_FAILED = 6;
	
	public void onRecordStateUpdate(int state, int more);
	
}

/*
 * Relays recording status reports to a wrapped RecordCallback, logging each status and return code
 * under the "SdkRecordAgent" tag first.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import android.util.Log;

import com.tencent.qqgamemi.srp.agent.RecordCallback;

class SdkRecordAgent$RecordCallbackWrapper implements RecordCallback {
	final SdkRecordAgent agent;
	private RecordCallback callback;

	public SdkRecordAgent$RecordCallbackWrapper(SdkRecordAgent agent, RecordCallback callback) {
		this.agent = agent;
		this.callback = callback;
	}

	/**
	 * The log line is written even when no callback was given; with a null callback the report is
	 * simply dropped after logging.
	 */
	@Override
	public void onStatus(int status, int retCode) {
		Log.d("SdkRecordAgent", new StringBuilder().append("onStatus is ").append(status).append(":").append(retCode).toString());
		if(this.callback != null) {
			this.callback.onStatus(status, retCode);
		}

	}
}

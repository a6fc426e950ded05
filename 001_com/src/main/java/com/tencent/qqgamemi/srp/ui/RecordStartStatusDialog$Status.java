package com.tencent.qqgamemi.srp.ui;

/**
 * States of the start panel. A new panel begins in RECORDING.
 */
public enum RecordStartStatusDialog$Status {
	RECORDING,
	ENCODING,
	PREVIEW;

	private RecordStartStatusDialog$Status() {
	}
}

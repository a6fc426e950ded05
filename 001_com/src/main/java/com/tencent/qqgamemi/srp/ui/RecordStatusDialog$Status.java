package com.tencent.qqgamemi.srp.ui;

/**
 * States of the record button. dismiss always resets the button to SHOWING.
 */
public enum RecordStatusDialog$Status {
	SHOWING,
	RECORDING,
	ENCODING,
	PREVIEW,
	LOADING;

	private RecordStatusDialog$Status() {
	}
}

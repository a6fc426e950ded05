/*
 * Enumerates three filter values, MOMENT, MANUAL and ALL, with no fields or behavior.
 */
package com.tencent.qqgamemi.srp.aws.upload;

public enum UploaderFilterType {
	MOMENT,
	MANUAL,
	ALL;
}

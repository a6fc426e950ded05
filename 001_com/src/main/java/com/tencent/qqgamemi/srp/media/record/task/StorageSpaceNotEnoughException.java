/*
 * Unchecked exception carrying an optional detail message, so methods can throw it without
 * declaring it.
 */
package com.tencent.qqgamemi.srp.media.record.task;

public class StorageSpaceNotEnoughException extends RuntimeException {

	private static final long serialVersionUID = -1447101838893765626L;

	public StorageSpaceNotEnoughException() {
	}

	public StorageSpaceNotEnoughException(String detailMessage) {
		super(detailMessage);
	}

}

/*
 * Unchecked exception with an optional detail message, distinct from
 * java.lang.UnsatisfiedLinkError, which is an Error.
 */
package com.tencent.qqgamemi.srp.media.record.task;

public class UnsatisfiedLinkException extends RuntimeException {

	private static final long serialVersionUID = -1923487860364877967L;

	public UnsatisfiedLinkException() {
	}

	public UnsatisfiedLinkException(String detailMessage) {
		super(detailMessage);
	}
}

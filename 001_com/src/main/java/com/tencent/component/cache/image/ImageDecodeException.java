/*
 * Unchecked exception that carries only a detail message for image decoding failures.
 */
package com.tencent.component.cache.image;

public class ImageDecodeException extends RuntimeException {

	public ImageDecodeException(String detailMessage) {
		super(detailMessage);
	}

}

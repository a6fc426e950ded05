/*
 * Result listener extended with a callback that receives a BaseError.
 */
package com.tencent.qqgamemi.pbware.base;

public interface ErrorGenerateListener<DATA> extends GenerateListener<DATA> {
	public void onError(BaseError error);
}

/*
 * Callback that receives a single result of type DATA.
 */
package com.tencent.qqgamemi.pbware.base;

public interface GenerateListener<DATA> {
	public void onResult(DATA result);
}

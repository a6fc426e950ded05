/*
 * Keeps one process-wide Context; each setContext call replaces the previous one.
 */
package com.tencent.qqgamemi.srp.util;

public class ContextHolder {
	private static android.content.Context context;

	public static void setContext(android.content.Context context) {
		ContextHolder.context = context;
	}
}

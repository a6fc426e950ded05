/*
 * One-time setup: the first initialize call initialises utilities and stores the context; later
 * calls return at once.
 */
package com.tencent.component;

import android.content.Context;

import com.tencent.qqgamemi.srp.util.ContextHolder;

public class ComponentInitializer {
	private static volatile boolean sInited = false;

	public static void initialize(Context context) {
		if (sInited) {
			return;
		}

		sInited = true;
		UtilitiesInitial.init(context);
		ContextHolder.setContext(context);
	}
}

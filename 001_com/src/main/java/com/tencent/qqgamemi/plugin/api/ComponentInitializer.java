package com.tencent.qqgamemi.plugin.api;

import android.content.Context;

import com.tencent.component.UtilitiesInitial;
import com.tencent.qqgamemi.srp.util.GlobalContext;

class ComponentInitializer {
	private static volatile boolean sInited = false;

	static void initialize(Context context) {
		// Only the first call initializes; contexts from later calls are ignored.
		if (sInited) {
			return;
		}

		sInited = true;
		UtilitiesInitial.init(context);
		GlobalContext.setContext(context);
	}
}

/*
 * Base class for feature dialogs; its constructor passes a null context to Dialog.
 */
package com.tencent.qqgamemi.plugin.support.v6.app.a;

import android.app.Dialog;

/**
 * 各个业务Dialog基类
 */
public class BaseDialog extends Dialog{
	protected BaseDialog () {
		super(null);
	}
}

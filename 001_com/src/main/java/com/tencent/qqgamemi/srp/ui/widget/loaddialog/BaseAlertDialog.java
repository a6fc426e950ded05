/*
 * Base dialog for the plugin's pop-ups. On construction it registers itself with DialogLifeCycle,
 * reads the display metrics, lets a touch outside cancel it, sets the window type through
 * WindowUtil and keeps the soft keyboard hidden without resizing. Content passed to either
 * setContentView overload is kept in layout and added at full size. isDismiss records whether
 * dismiss has run since the last show.
 */
package com.tencent.qqgamemi.srp.ui.widget.loaddialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.WindowUtil;

public class BaseAlertDialog extends CycleDialog {
	private static final String TAG = BaseAlertDialog.class.getSimpleName();
	private Context context;

	private DisplayMetrics dm = new DisplayMetrics();

	private boolean isRegister = false;

	private boolean isDismiss = false;

	private View layout = null;

	// 对话框是否被销毁
	public boolean isDismiss() {
		return isDismiss;
	}

	public BaseAlertDialog(Context context) {
		super(context, R.style.chatplug_QmiDialog);
		init(context);
	}

	public BaseAlertDialog(Context context, int theme) {
		super(context, theme);
		init(context);

	}

	public void dismiss() {
		super.dismiss();
		// The flag is set after the base dismissal, so isDismiss reads true from here until show
		// runs again.
		isDismiss = true;
		DialogLifeCycle.onDialogDismiss(this);
	}

	public void show() {
		super.show();
		isDismiss = false;
	}

	/**
	 * The dialog registers with DialogLifeCycle here at construction, before any show, so
	 * dismissAll reaches it even if it was never shown. The window settings are applied here,
	 * after the base Dialog has created its window.
	 */
	private void init(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		DialogLifeCycle.onDialogShow(this);
		isRegister = true;
		initDialog(context);
		setWindowAdjustResize(false);
	}

	private void initDialog(Context context) {
		setCanceledOnTouchOutside(true);
		WindowUtil.setType(getWindow());
	}

	public void setContentView(int layoutResID) {
		// Both overloads keep the view in layout and add it through addContentView with
		// MATCH_PARENT in both directions, not through the base setContentView.
		layout = getLayoutInflater().inflate(layoutResID, null);
		addContentView();
	}

	@Override
	public void setContentView(View view) {
		layout = view;
		addContentView();
	}

	// 添加view到界面中
	private void addContentView() {
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getLayout() {
		return layout;
	}

	/**
	 * @param b true 自动适应，false固定布局
	 */
	public void setWindowAdjustResize(boolean b) {
		if (b) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			// 设置弹出对话框时不必要的隐藏键盘，点击网络失败等按钮不会影响编辑框
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

}

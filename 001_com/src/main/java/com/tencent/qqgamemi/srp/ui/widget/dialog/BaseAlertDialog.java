/*
 * Dialog base that, on construction, records screen metrics, registers itself with
 * DialogLifeCycle, closes on outside touches and uses a system-alert window type so it can appear
 * outside an activity. It tracks whether it has been dismissed: show clears the flag and dismiss
 * sets it. It also keeps the content view it was given, so callers can fetch it through getLayout.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class BaseAlertDialog extends CycleDialog{
	private static final String TAG = BaseAlertDialog.class.getSimpleName();
	private Context context;
	private DisplayMetrics dm = new DisplayMetrics(); // 屏幕的分辨率
	private boolean isRegister = false;
	private boolean isDismiss = false; // Dialog是否已经被撤销

	private View layout = null;

	public BaseAlertDialog(Context context) {
		super(context, R.style.chatplug_QmiDialog);
		
		init(context);
	}

	public BaseAlertDialog(Context context, int theme) {
		super(context, theme);
		
		init(context);
	}
	
	/**
	 * 判断dialog是否已经执行到撤销
	 */
	public boolean isDismiss() {
		return isDismiss;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Removing from DialogLifeCycle again changes nothing, because the parent dismiss already
		// removed it and List.remove of an absent element leaves the list as it was.
		isDismiss = true;
		DialogLifeCycle.onDialogDismiss(this);
	}

	@Override
	public void show() {
		super.show();
		isDismiss = false;
	}
	
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Registration happens in the constructor, so DialogLifeCycle.dismissAll reaches this
		// dialog even before its first show.
		DialogLifeCycle.onDialogShow(this);
		this.isRegister = true;
		initDialog(context);
		setWindowAdjustResize(false);
	}
	
	private void initDialog(Context context) {
		setCanceledOnTouchOutside(true);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Content goes through addContentView, so each call adds another full-size view rather
		// than replacing the earlier one; layout remembers only the latest.
		layout = getLayoutInflater().inflate(layoutResID, null);
		addContentView();
	}
	
	@Override
	public void setContentView(View view) {
		layout = view;
		addContentView();
	}
	private void addContentView() {
		addContentView(layout, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 返回对话框的视图
	 */
	public View getLayout(){
		return layout;
	}
	
	/**
	 * 设置窗口模式
	 * @param isResize
	 */
	public void setWindowAdjustResize(boolean isResize) {
		// True resizes the window for the keyboard and starts with it hidden; false leaves the
		// window unchanged and keeps the keyboard always hidden.
		if (isResize) {
			getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
}

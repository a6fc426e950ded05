/*
 * A dialog base that sits in a system alert window, closes on an outside touch, and keeps the soft
 * keyboard from resizing it unless setWindowAdjustResize(true) is called. It registers itself in
 * DialogLifeCycle from the constructor, before any show, so dismissAll also reaches dialogs that
 * were built but never shown. setContentView goes to addContentView with full-size params, and the
 * added view is kept for getLayout.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * 系统 Dialog 的封装，创建时纳入弹窗生命周期容器
 */
public class BaseAlertDialog extends CycleDialog {

    private final static String TAG = BaseAlertDialog.class.getSimpleName();

    private Context context;
    private DisplayMetrics dm = new DisplayMetrics();
    private boolean isRegister = false;
    private boolean isDismiss = false;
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
     * True after dismiss and false again after show. A new dialog starts as false.
     */
    public boolean isDismiss() {
        return isDismiss;
    }

    /**
     * 关闭弹窗并从生命周期容器中移除
     */
    @Override
    public void dismiss() {
        // The superclass already removes the dialog from DialogLifeCycle, so the second removal
        // here finds nothing and has no effect.
        super.dismiss();
        this.isDismiss = true;
        DialogLifeCycle.onDialogDismiss(this);
    }

    @Override
    public void show() {
        super.show();
        this.isDismiss = false;
    }

    private void init(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(this.dm);
        // register lifecycle container
        DialogLifeCycle.onDialogShow(this);
        this.isRegister = true;
        initDialog(context);
        // 默认关闭窗口自适应大小
        setWindowAdjustResize(false);
    }

    private void initDialog(Context context) {
        this.setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // TYPE_SYSTEM_ALERT places the dialog above other windows; on Android this type needs the
        // SYSTEM_ALERT_WINDOW permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the XML root's layout params, so the view gets
        // MATCH_PARENT from addContentView instead. Each call adds another view, and earlier
        // content is not removed.
        this.layout = getLayoutInflater().inflate(layoutResID, null);
        this.addContentView();
    }

    @Override
    public void setContentView(View view) {
        this.layout = view;
        this.addContentView();
    }

    /**
     * use after setContentView(View view) 
     */
    private void addContentView() {
        addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public View getLayout() {
        return layout;
    }
    
    /**
     * 设置窗口大小是否跟随键盘的显示状态而变化
     * <li>默认是 false 不跟随窗口大小变化
     * 
     * @param isAdjust true-> will adjust size with sofkeyboard
     */
	public void setWindowAdjustResize(boolean isAdjust) {
		// Resize mode lets the window shrink for the keyboard. The default mode leaves the window
		// size alone and keeps the keyboard hidden when the window takes focus.
		if (isAdjust) {
			// adjust resize window
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			// disable adjust resize
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
}

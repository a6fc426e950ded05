/*
 * Abstract dialog that builds its content lazily: the first show runs the subclass onCreate, and
 * handing a view to onResume makes that view the one fixed content view. Dismiss detaches the
 * content view from its parent, and show reattaches it when it has none. This lets the same view
 * survive repeated show and dismiss cycles. Registration with DialogLifeCycle comes from
 * CycleDialog during show and dismiss.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public abstract class BaseDialog extends CycleDialog {
	private String TAG="BaseDialog";
	private DisplayMetrics dm = new DisplayMetrics(); // 屏幕的分辨率
	private boolean isDismiss = false; // Dialog是否已经被撤销
	private boolean isSetContentViewCalled = false;
	/**
	 * Only onResume sets this; if onCreate never calls onResume, onCreate runs again on every
	 * show.
	 */
	private boolean isOnResumeCalled = false; // 标记当前BaseDialog是否已经执行过onResume
	private View layout = null;

	public BaseDialog(Context context) {
		super(context, R.style.chatplug_QmiDialog);
		init(context);
	}

	public BaseDialog(Context context, int theme) {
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
		// Detaching here lets the next show find a parentless layout and add the same stored view
		// back.
		removeParentContainer();
		isDismiss = true;
	}

	@Override
	public void show() {
		// 未执行过onResume时先调用onCreate
		if (!isOnResumeCalled) {
			Log.i("DialogLifeCycle", this.hashCode() + ":onCreate");
			onCreate();
		}
		// Re-adds the content after a dismiss removed it; a layout that still has a parent is
		// skipped, since adding a view that already has a parent throws.
		if (isSetContentViewCalled && layout != null && layout.getParent() == null) {
			addContentView();
		}
		super.show();
		isDismiss = false;
	}

	private void removeParentContainer() {
		View container = getLayout();
		if (container != null) {
			ViewParent root = container.getParent();
			if (root != null) {
				((ViewGroup) root).removeView(container);
				Log.i(TAG, "dialog[" + this.hashCode() + "]container remove:" + container.hashCode());
			}else {
				Log.i(TAG, "dialog[" + this.hashCode() + "] root was null!");
			}
			
		} else {
			Log.i(TAG, "dialog[" + this.hashCode() + "] container was null!");
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		initDialog();
		setWindowAdjustResize(false);
	}

	private void initDialog() {
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Runs from show until onResume has been called; passing the built view to onResume stops
	 * further calls.
	 */
	public abstract void onCreate();

	public void onResume(View layout) {
		Log.i("DialogLifeCycle", this.hashCode() + ":onResume");
		setContentView(layout);
		isOnResumeCalled = true;
	}

	@Override
	public void setContentView(int layoutResID) {
		Log.i("DialogLifeCycle", "setContentView:resourceId=====");
		// Only the first call of either overload takes effect; later calls are ignored, so the
		// content cannot be swapped once set.
		if (!isSetContentViewCalled) {
			layout = getLayoutInflater().inflate(layoutResID, null);
			addContentView();
			isSetContentViewCalled = true;
		}
	}

	@Override
	public void setContentView(View view) {
		Log.i("DialogLifeCycle", "setContentView:View=====");
		if (!isSetContentViewCalled) {
			layout = view;
			addContentView();
			isSetContentViewCalled = true;
		}
	}

	private void addContentView() {
		addContentView(layout, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 返回对话框的视图
	 */
	public View getLayout() {
		return layout;
	}

	/**
	 * 设置窗口模式
	 * 
	 * @param isResize
	 */
	public void setWindowAdjustResize(boolean isResize) {
		if (isResize) {
			getWindow().setSoftInputMode(
					android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			getWindow().setSoftInputMode(
					android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
}

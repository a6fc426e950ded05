/*
 * Makes a floating panel whose window wraps its content instead of filling the screen, and which
 * lets touches outside it pass on. On each measure pass the content is measured against panelWidth
 * and panelHeight. Each dimension is an exact size when the content view asks to match its parent
 * and an upper bound otherwise. The window layout parameters are then set to wrap content.
 * Subclasses may override the mode choice or the wrap-content step.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 不占满全屏的FloatPanel，窗口宽高为wrap_content
 * {@link #setWrapContent(WindowManager.LayoutParams)} 方法可以进行自由设置
 */
public class NotFullScreenExFloatPanel extends ExFloatPanel {
	public NotFullScreenExFloatPanel(Context context) {
		super(context);
		// 不拦截窗口外的触摸事件
		getWindowParams().flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}

	public NotFullScreenExFloatPanel(Context context, int styleResId) {
		super(context, styleResId);
		// 不拦截窗口外的触摸事件
		WindowManager.LayoutParams params = getWindowParams();
		if(params != null) {
		    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
	}

	/**
	 * 按 {@link #panelWidth} 和 {@link #panelHeight} 测量内容，再把窗口设置为wrap_content
	 */
	@Override
	protected void onMeasurePanel() {
		int widthMode = getWidthMeasureSpec();
		int heightMode = getHeightMeasureSpec();
		// The mode getters return only a mode, and makeMeasureSpec pairs it with the panel size:
		// AT_MOST with a panelWidth of 400 lets the content take up to 400 px, while EXACTLY
		// forces 400 px.
		contentContainer.measure(View.MeasureSpec.makeMeasureSpec(panelWidth, widthMode), View.MeasureSpec.makeMeasureSpec(panelHeight, heightMode));
		applyWrapContent();
	}

	/**
	 * 如果该布局在父布局中设置了width = match_parent 就设置布局的widthMode 为
	 * MeasureSpec.EXACTLY， 否则就设置布局的widthMode为atmost
	 */
	protected int getWidthMeasureSpec() {
		ViewGroup.LayoutParams params = null;
		View view = contentContainer.getContentView();
		if(view != null) {
		    params = view.getLayoutParams();
		}
		// A missing content view or missing layout params also gives AT_MOST, as does a fixed
		// width such as 300 px or WRAP_CONTENT; only MATCH_PARENT yields EXACTLY.
		return params == null || params.width != ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
	}

	/**
	 * 如果该布局在父布局中设置了height = match_parent 就设置布局的heightMode 为
	 * MeasureSpec.EXACTLY， 否则就设置布局的heightMode为atmost
	 */
	protected int getHeightMeasureSpec() {
		ViewGroup.LayoutParams params = null;
        View view = contentContainer.getContentView();
        if(view != null) {
            params = view.getLayoutParams();
        }
		return params == null || params.height != ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
	}

	/**
	 * 设置{@link WindowManager.LayoutParams}的wrap_content
	 */
	private void applyWrapContent() {
		WindowManager.LayoutParams params = getWindowParams();
		
		setWrapContent(params);
	}

	/**
	 * 设置{@link WindowManager.LayoutParams}的参数，宽高都需要设置成WRAP_CONTENT
	 */
	protected void setWrapContent(WindowManager.LayoutParams params) {
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}
}

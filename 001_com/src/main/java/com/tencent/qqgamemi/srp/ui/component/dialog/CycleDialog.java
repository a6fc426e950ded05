package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 系统原生 Dialog 的封装，帮助维护 Dialog 的生命周期
 * <li>{@link DialogLifeCycle} 弹窗容器，管理弹窗生命周期</li>
 * <li>当调用 {@link CycleDialog#show()} 或  {@link CycleDialog#dismiss()} 方法时，生命周期自动纳入或移除生命周期容器</li>
 * 
 */
public class CycleDialog extends Dialog {

    public CycleDialog(Context context) {
        super(context);
    }
    
    public CycleDialog(Context context, int theme) {
        super(context, theme);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // Registered before the window is shown, so dismissAll can reach it even while show is in
        // progress.
        DialogLifeCycle.onDialogShow(this);
        super.show();
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Removed from the registry first, so the entry goes away even if the window teardown
        // below throws. That can happen, for example, once the owning window is gone.
        DialogLifeCycle.onDialogDismiss(this);
        
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

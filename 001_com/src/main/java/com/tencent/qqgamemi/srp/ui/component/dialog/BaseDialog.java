/*
 * An abstract dialog base with a create-then-resume content lifecycle. show() calls onCreate until
 * onResume(view) has been called once. onResume sets the content view, and setContentView accepts
 * only its first call, so the content is set once. dismiss detaches that view from its parent and
 * the next show re-adds it, so the same view survives repeated show and dismiss cycles.
 * Registration in DialogLifeCycle comes from CycleDialog on show and dismiss, not from the
 * constructor.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * 定制 Dialog 的封装，获得前后生命周期
 * <li>弹窗都继承自该类</li> 
 * <li>提供 onCreate 和 onResume 方法用于加载 view 和更新 view</li>
 * <li>内容 view 只会被设置一次</li>
 */
public abstract class BaseDialog extends CycleDialog {

    private String TAG = BaseDialog.class.getSimpleName();

    private Context context;
    private DisplayMetrics dm = new DisplayMetrics();
    private boolean isRegister = false;
    private boolean isDismiss = false;
    private boolean  isSetContentViewCalled = false;
    private boolean isOnResumeCalled = false;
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
     * 判断是否被关闭
     * @return 是否已关闭
     */
    public boolean isDismiss() {
        return isDismiss;
    }

    /**
     * 关闭弹窗并移除内容 view
     */
    @Override
    public void dismiss() {
        // super.dismiss also removes the dialog from DialogLifeCycle.
        super.dismiss();

        // Detaching here is what lets show() re-add the same view, since a view that still has a
        // parent cannot be added again.
        removeParentContainer();
        this.isDismiss = true;
    }

    /**
     * 展示
     */
    @Override
    public void show() {
        // If a subclass's onCreate never calls onResume, onCreate runs again on every show.
        if (!isOnResumeCalled) {
            Log.i("DialogLifeCycle", this.hashCode()+":onCreate");
            onCreate();
        }
        // Re-adds the content after a dismiss. On the first show the content was just added by
        // setContentView and still has a parent, so it is not added twice.
        if (isSetContentViewCalled && layout != null && layout.getParent() == null) {
            addContentView();
        }
        super.show();
        
        this.isDismiss = false;
    }
    public abstract void onCreate();
    /**
     * 移除父容器
     */
    private void removeParentContainer() {
        View conainter = getLayout();
        if(conainter != null){
            ViewParent vp = conainter.getParent();
            if(vp != null){
                ((ViewGroup)vp).removeView(conainter);
                Log.i(TAG, "dialog["+this.hashCode()+"]container remove:"+ conainter.hashCode());
            }else{
                Log.i(TAG, "dialog["+this.hashCode()+"] root was null!");
            }
        }else{
            Log.i(TAG, "dialog["+this.hashCode()+"] container was null!");
        }
    }

    /**
     * 初始化主方法
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(this.dm);
        this.isRegister = true;
        initDialog();
        // 默认关闭窗口自适应大小
        setWindowAdjustResize(false);
    }

    /**
     * 初始化主方法
     */
    private void initDialog() {
        this.setCanceledOnTouchOutside(true);
    }

    
    /**
     * 页面更新
     */
    public void onResume(View view){
        // setContentView accepts only its first call, so a later onResume with a different view
        // leaves the first content in place, though it still marks onCreate as done.
        Log.i("DialogLifeCycle", this.hashCode()+":onResume");
        setContentView(view);
        isOnResumeCalled = true;
        }
    
    @Override
    public void setContentView(int layoutResID) {
        Log.i("DialogLifeCycle","setContentView:resourceId=====");
        // Later calls are ignored whichever overload they use, since both overloads share this
        // flag.
        if (isSetContentViewCalled) {
            return;
        }
        this.layout = getLayoutInflater().inflate(layoutResID, null);
        this.addContentView();
        isSetContentViewCalled = true;
    }

    @Override
    public void setContentView(View view) {
        Log.i("DialogLifeCycle","setContentView:View=====");
        if (isSetContentViewCalled) {
            return;
        }
        this.layout = view;
        this.addContentView();
        isSetContentViewCalled = true;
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
     * @param isAdjust true->
     *            will adjust size with sofkeyboard
     */
    public void setWindowAdjustResize(boolean isAdjust) {
        if (isAdjust) {
            // adjust resize window
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            // disable adjust resize
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}

/*
 * Shows a toast-like dialog with a message and an optional icon, which dismisses itself after a
 * given number of milliseconds. makeToast builds it through Builder. create inflates result_toast,
 * fills in the message and icon views, and sets a TYPE_TOAST window that takes no focus and no
 * touches. makeToast then stores the length in the toast's duration. show displays the dialog and
 * posts a delayed message to a main-looper Handler, which dismisses it.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * 黑底弹框:Toast，消息框中间有联解图标，前提条件：id必须为icon的是ICON控件，id必须为message的是文字显示，需要与原生的Toast不同，所以创建此方法
 */
public class SRPToast extends Dialog {
    /**
     * Default display time in milliseconds; callers may pass it, or any other millisecond count,
     * as length.
     */
    public static final int LENGTH_SHORT = 1000;
    private static final int HANDLER_TOAST_DISMISS = 0;
    /**
     * Static, so it is shared by every toast. Each makeToast overwrites it; each toast keeps its
     * own copy in duration, which show() reads.
     */
    private static int delayedTime = LENGTH_SHORT;
    /**
     * Read from the static at construction, so a toast made with the plain constructors gets the
     * last length any makeToast set.
     */
    private int duration = delayedTime;

    public SRPToast(Context context) {
        super(context);
    }

    public SRPToast(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
        // The dismiss message is posted when the toast is shown, delayed by this toast's
        // duration.
        handler.sendEmptyMessageDelayed(HANDLER_TOAST_DISMISS, duration);
    }

    /**
     * One Handler per toast, bound to the main looper, so dismiss runs on the UI thread whichever
     * thread called show.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TOAST_DISMISS:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    private static void setDelyedTime(int time) {
        delayedTime = time;
    }

    public static SRPToast makeToast(Context context, String message, int length) {
        // Icon 0 means no icon; Builder.init then hides the icon view.
        return makeToast(context, message, 0, length);
    }

    public static SRPToast makeToast(Context context, int messageId, int length) {
        String message = context.getResources().getString(messageId);
        return makeToast(context, message, 0, length);

    }

    /**
     * 
     * @param context
     *            环境
     * @param message
     *            文字信息
     * @param resultIconResId
     *            图片信息
     * @param length
     *            时长
     * @return SRPToast
     */
    public static SRPToast makeToast(Context context, String message, int resultIconResId, int length) {
        SRPToast toast = null;
        Builder builder = new Builder(context);
        // create runs before setDelyedTime, so the constructor takes duration from the previous
        // length; the next lines set this one.
        toast = builder.setText(message).setResultIcon(resultIconResId).create();
        setDelyedTime(length);
        toast.duration = length;
        return toast;
    }

    public static class Builder {
        private SRPToast dialog = null;
        private Context context;
        /**
         * Empty text when setText is never called.
         */
        private String msg = "";
        private int resultIcon;
        private ImageView mResultIcon;
        private TextView mResultMsgView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setResultIcon(int resId) {
            this.resultIcon = resId;
            return this;
        }

        public SRPToast create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //默认为黑色的样式
            View layout = inflater.inflate(R.layout.result_toast, null);
            // The views are filled on the inflated layout before the dialog exists.
            init(layout);
            dialog = new SRPToast(context, R.style.Qmi_Toast);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            // Using the same value as mask sets exactly these three bits: the toast never takes
            // focus or touches, and touches pass to the windows below it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            return dialog;
        }

        private void init(View view) {
            mResultMsgView = (TextView) view.findViewById(R.id.message);
            mResultIcon = (ImageView) view.findViewById(R.id.icon);

            mResultMsgView.setText(msg);
            // Resource id 0 means no icon; a GONE icon view takes no space in the layout.
            if (resultIcon != 0) {
                mResultIcon.setImageResource(resultIcon);
            } else {
                mResultIcon.setVisibility(View.GONE);
            }

        }

    }

}

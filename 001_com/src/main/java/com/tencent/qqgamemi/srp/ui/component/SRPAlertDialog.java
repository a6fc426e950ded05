/*
 * Shows a styled alert with an optional title, message and up to two buttons, built through the
 * nested Builder. The constructor sets a TYPE_TOAST window, hides the soft keyboard, resizes the
 * window for it, and sets the width to the screen width minus 6.5dp. Builder collects texts,
 * listeners and cancel settings. create inflates dialog_alert, fills or hides each part, and wraps
 * each button so that it calls its listener and then dismisses. The instance setters look up views
 * by id in the content view, so they need a layout with those ids, which create sets.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * 弹出框
 */
public class SRPAlertDialog extends Dialog {

    public SRPAlertDialog(Context context) {
        super(context, R.style.AlertDialog);

        Window dialogWindow = getWindow();
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(d);
        // E.g. a 1080px-wide screen at density 3 gives 1080 - 19 = 1061px, since the cast
        // truncates 19.5 to 19.
        lp.width = d.widthPixels - (int) (6.5 * d.density);

    }

    public void setMessage(int content) {
        ((TextView) findViewById(R.id.alert_dialog_content)).setText(content);
    }

    public void setMessage(String content) {
        ((TextView) findViewById(R.id.alert_dialog_content)).setText(content);
    }

    @Override
    public void setTitle(int title) {
        ((TextView) findViewById(R.id.alert_dialog_title)).setText(title);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.alert_dialog_title)).setText(title);
    }

    /**
     * Unset fields stay null; create hides the title when it is null or empty and a button when
     * its text is null, while a null message leaves the content TextView as the layout defines it.
     */
    public static class Builder {
        private Context mContext;
        private String mMessage;
        private CharSequence mTitle;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Returns nothing, unlike the other setters; the value reaches dialog.setCancelable in
         * create.
         */
        public void setCancelable(boolean cancelable) {
            mCancelable = cancelable;
        }

        /**
         * Set the Dialog message from String
         * 
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resource text is turned into a String, so any styling spans in the resource are
            // dropped; the same holds for the title and button overloads.
            mMessage = mContext.getText(message).toString();
            return this;
        }

        /**
         * Set the Dialog title from resource
         * 
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            mTitle = mContext.getText(title).toString();
            return this;
        }

        /**
         * Set the Dialog title from String
         * 
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * 
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // A null listener still gives a visible button, which only dismisses.
            mPositiveButtonText = mContext.getText(positiveButtonText).toString();
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = positiveButtonText;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = mContext.getText(textId).toString();
            negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The dialog is built fresh on each call, so one Builder can make several dialogs with the
         * same settings.
         */
        public SRPAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(mContext);
            final SRPAlertDialog dialog = new SRPAlertDialog(mContext);
            View layout = inflater.inflate(R.layout.dialog_alert, null);
            dialog.setContentView(layout);
            // TextUtils.isEmpty is true for both null and empty titles.
            if (!TextUtils.isEmpty(mTitle)) {
                TextView message = (TextView) layout.findViewById(R.id.alert_dialog_title);
                message.getPaint().setFakeBoldText(true);
                ((TextView) layout.findViewById(R.id.alert_dialog_title)).setText(mTitle);
            } else {
                layout.findViewById(R.id.alert_dialog_title).setVisibility(View.GONE);
            }
            if (mPositiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.alert_dialog_positive_button)).setText(mPositiveButtonText);
                layout.findViewById(R.id.alert_dialog_positive_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener runs before dismissal and sees the dialog still showing;
                        // dismiss is skipped if the listener already closed it.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.alert_dialog_positive_button).setVisibility(View.GONE);
            }
            if (mNegativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.alert_dialog_negative_button)).setText(mNegativeButtonText);
                layout.findViewById(R.id.alert_dialog_negative_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.alert_dialog_negative_button).setVisibility(View.GONE);
            }
            // set the content message
            if (null != mMessage) {
                TextView msgView = ((TextView) layout.findViewById(R.id.alert_dialog_content));
                // Lets a message longer than the TextView scroll inside it.
                msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
                msgView.setText(mMessage);
            }
            // The cancel listener is attached only when one was given; cancelling otherwise
            // notifies no one.
            if (mCancelListener != null) {
                dialog.setOnCancelListener(mCancelListener);
            }
            dialog.setCancelable(mCancelable);
            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * Shorthand for create then show; returns the shown dialog so the caller can dismiss it.
         */
        public SRPAlertDialog show() {
            SRPAlertDialog dialog = create();
            dialog.show();

            return dialog;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            mCancelListener = cancelListener;

            return this;
        }
    }
}

package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * Static factories for toasts. They return plain Toast objects, so this class is not meant to be
 * instantiated.
 */
public class ResultToast extends Toast {

    /**
     * Make a toast that shows the given string resource.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param resId    The resource id of the string resource to use.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static Toast makeToast(Context context, int resId, int duration) {
        return makeToast(context, context.getResources().getText(resId), duration);
    }

    /**
     * Make a toast that shows the given text without an icon.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param msg      The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static Toast makeToast(Context context, CharSequence msg, int duration) {
        return makeToast(context, 0, msg, duration);
    }

    /**
     * Before Lollipop the icon is ignored and a plain system toast is made from the application
     * context. From Lollipop on, the result_toast layout is centred vertically, and iconRes 0
     * hides the icon.
     */
    public static Toast makeToast(Context context, int iconRes, CharSequence msg, int duration) {
        Toast toast = null;
        if (!AppUtils.isLollipopOrLater()) {
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
            return toast;
        }

        toast = new Toast(context);

        LayoutInflater inflate =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.result_toast, null);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.icon);
        TextView tvMessage = (TextView) v.findViewById(R.id.message);
        if (iconRes == 0) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setImageResource(iconRes);
        }
        tvMessage.setText(msg);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Only here to allow subclassing; callers use the static factories.
     */
    protected ResultToast() {
        super(null);
    }
}

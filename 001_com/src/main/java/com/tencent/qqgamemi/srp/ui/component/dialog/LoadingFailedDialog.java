/*
 * Alert dialog for a failed or timed-out load. The constructor inflates the failure layout, shows
 * the given message in the dialog_title view when non-empty, and makes the window a system alert
 * so it can appear without an activity window. The OK button dismisses it, and LoadingDialog
 * creates it when its timeout fires.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class LoadingFailedDialog extends BaseDialog implements View.OnClickListener {
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private Context context;

    private String message;
    
    private TextView titleView;
    private Button okButton;

    public LoadingFailedDialog(Context context, String message) {
        super(context);

        this.setSoftInputResize(true);
        this.context = context;
        this.message = message;
        // Runs after message is stored, because init reads it to fill the title view.
        init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init(Context context) {
        setContentView(R.layout.chatplug_dialog_loading_failed);
        this.setTitle(this.context.getResources().getString(R.string.chatplug_groupchat_delete_quit));
        this.okButton = (Button)this.findViewById(R.id.AlertButtonOKSubmit);
        this.okButton.setOnClickListener(this);
        this.titleView = (TextView)this.findViewById(R.id.dialog_title);
        // A null or empty message leaves whatever text the title view already has.
        if (!TextUtils.isEmpty(message)) {
            this.titleView.setText(message);
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(this.displayMetrics);

        // System alert windows can appear over other apps but need the system alert window
        // permission.
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.setSoftInputResize(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onClick(View view) {
        // The id check makes clicks from any other view do nothing.
        if(view.getId() == R.id.AlertButtonOKSubmit) {
            this.dismiss();
        }
    }
}

/*
 * Centered confirmation panel for closing the moment-video share dialog, with a "do not show
 * again" checkbox. Cancel and the close button dismiss only this panel. OK stores the do-not-show
 * setting when the box is ticked, then dismisses this panel and the share dialog behind it.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;

/**
 * 「分享」同意提示关闭弹窗 逻辑层:
 */
public class MomentVideoShareDialogClose extends SRPNotFullFloatPanel implements View.OnClickListener {

    /**
     * Mirrors the checkbox state and is read only when OK is pressed.
     */
    private boolean ischeack = false;

    private Context mContext;

    public MomentVideoShareDialogClose(Context context) {
        super(context);
        // Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its bounds too, so
        // the panel behaves as a modal dialog.
        getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.mContext = context;
        getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.moment_video_share_dialog_close);
        // init looks views up with findViewById, so it must run after setContentView.
        init();
    }

    public void init() {
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        CheckBox cbx = (CheckBox) findViewById(R.id.cbx);
        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ischeack = true;
                } else {
                    ischeack = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            SrpUIController.getInstance().dismissMomentVideoShareDialogClose();
        } else if (id == R.id.btn_close) {
            SrpUIController.getInstance().dismissMomentVideoShareDialogClose();
        } else if (id == R.id.ok_button) {
            if (ischeack == true) {
                // Saved only on OK; ticking the box and then cancelling stores nothing.
                RecordSettings.getInstance().setDoNotShow();
            }
            SrpUIController.getInstance().dismissMomentVideoShareDialogClose();
            SrpUIController.getInstance().dismissMomentVideoShareDialog();
        }

    }

}

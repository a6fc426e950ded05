/*
 * Full-screen black float panel that plays or previews one video by passing its lifecycle calls to
 * a PreviewUiLogic in DIALOG mode. The constructor packs auto-play, preview mode and URL into a
 * Bundle. show hands that Bundle to the logic once the view container exists. Back presses go to
 * the logic first and close the panel only if it does not consume them.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;

public class PreviewDialog extends FloatPanel {

    private static final String TAG = "PreviewDialog";

    private PreviewUiLogic mUiLogic;

    private Bundle mArgs;

    public PreviewDialog(Context context, int previewMode, boolean autoPlay, String videoUrl) {
        super(context, QMiConfig.getInstance().getSupportedOrientation());

        // From Android P on, content may extend into the display cutout on the short edges, so the
        // video can fill the whole screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = getAttributes();
            if (attrs != null) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        unFocuseWindow();
        setBackgroundResource(R.color.black);

        mUiLogic = new PreviewUiLogic(getContext(), PreviewUiLogic.UIMode.DIALOG);

        mArgs = new Bundle();
        mArgs.putBoolean("auto_play", autoPlay);
        mArgs.putInt("preview_mode", previewMode);
        mArgs.putString("video_url", videoUrl);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_preview, null);
        setContentView(root);
        mUiLogic.onCreateView(root, null);
    }

    @Override
    public void show() {
        super.show();

        // Called after super.show() so getViewContainer refers to the shown window's container.
        mUiLogic.onViewCreated(mArgs, getViewContainer(), null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mUiLogic.onStart();
    }

    @Override
    public void onBackPressed() {
        // The UI logic gets the first chance, for example to leave a nested state; only an
        // unhandled press closes the panel.
        if (!mUiLogic.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        mUiLogic.onStop();
    }

    @Override
    protected void onDestroy() {
        // The logic is torn down before the panel's own destruction, the reverse of the other
        // callbacks, which call super first.
        mUiLogic.onDestroy();

        super.onDestroy();
    }
}

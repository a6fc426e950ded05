/*
 * Shows a video preview in a dialog that uses the device theme and a black background, handing all
 * playback UI to a PreviewUiLogic created in dialog mode. The constructor packs the autoplay flag,
 * preview mode and video URL into a Bundle. onCreate inflates and binds the layout, and onShow
 * loads the Bundle into it. Start, stop and destroy map to resume, pause and release.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.qqgamemi.plugin.DeviceInfoProvider;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.BaseDialog;

public class VideoPreviewDialog extends BaseDialog {

    private PreviewUiLogic previewLogic;
    private Bundle previewArgs;

    public VideoPreviewDialog(Context context, int previewMode, boolean autoPlay, String videoUrl) {
        super(context, DeviceInfoProvider.getInstance().getThemeId());
        initWindow();
        setBackgroundColorRes(R.color.black);
        previewLogic = new PreviewUiLogic(getContext(), PreviewUiLogic.UIMode.DIALOG);
        // This Bundle is passed on only by the load call in onShow.
        previewArgs = new Bundle();
        previewArgs.putBoolean("auto_play", autoPlay);
        previewArgs.putInt("preview_mode", previewMode);
        previewArgs.putString("video_url", videoUrl);
    }

    @Override
    protected void onCreate() {
       super.onCreate();
       View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_preview, null);
       setContentView(contentView);
       previewLogic.bindView(contentView, null);
    }


    @Override
    public void onShow() {
        super.onShow();
        previewLogic.load(previewArgs, getContentView(), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        previewLogic.resume();
    }

    @Override
    public void onDismiss() {
        // When handleDismiss returns true, the preview logic has taken the dismissal and the base
        // dismissal is skipped.
        if (!previewLogic.handleDismiss()) {
            super.onDismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        previewLogic.pause();
    }

    @Override
    protected void onDestroy() {
        // Release runs before the base teardown, the reverse of the super-first order in the other
        // callbacks.
        previewLogic.release();
        super.onDestroy();
    }
}

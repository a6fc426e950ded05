/*
 * Shows a full-screen, black floating panel that plays a video preview, passing all of its UI work
 * to a PreviewUiLogic created in dialog mode. The constructor packs the autoplay flag, the preview
 * mode and the video path into a Bundle. onCreate inflates the layout and hands the view to the
 * logic. show() then passes the Bundle and the panel's view container. Back, stop and destroy
 * events go to the logic as well, and back goes to it first.
 */
package com.tencent.qqgamemi.srp.ui.preview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.qqgamemi.plugin.dpsrp.R;

public class PreviewDialog extends FloatPanel{
	private static final String TAG = "PreviewDialog";
	
	private PreviewUiLogic mUiLogic;
	
	private Bundle mArgs;
	
	public PreviewDialog(Context context, int mode, boolean isPlaying, String videoPath) {
		super(context, QMiConfig.getInstance().getSupportedOrientation());
		// These flags together with SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN let the content cover the
		// whole screen, including the area behind the status bar.
		getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getAttributes().flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// FLAG_TRANSLUCENT_STATUS only exists from KitKat (API 19), so older devices keep an
		// opaque status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		getAttributes().systemUiVisibility=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		setBackgroundResource(R.color.black);
		mUiLogic = new PreviewUiLogic(this.getContext(),PreviewUiLogic.UIMode.DIALOG);
		mArgs = new Bundle();
		mArgs.putBoolean("auto_play", isPlaying);
		mArgs.putInt("preview_mode", mode);
		mArgs.putString("video_url", videoPath);
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();
		
		View view = LayoutInflater.from(this.getContext())
				.inflate(com.tencent.qqgamemi.plugin.dpsrp.R.layout.dialog_video_preview,null);
		setContentView(view);
		mUiLogic.onCreateView(view, null);
	}

	@Override
	public void show() {
		super.show();
		// The arguments are handed over on every show() and only after super.show(), so the logic
		// receives the view container that the panel has just set up.
		mUiLogic.onViewCreated(mArgs,this.getViewContainer(),null);				
	}

	@Override
	public void onBackPressed() {
		// If the logic returns true, it has consumed the press and the panel stays open; otherwise
		// the default handling runs.
		if(!mUiLogic.onBackPressed())
			super.onBackPressed();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mUiLogic.onStop();
	}
	

	@Override
	protected void onDestroy() {
		// The logic is released before the panel's own teardown. onStop uses the opposite order.
		mUiLogic.onDestroy();
		super.onDestroy();
	}
	
}

/*
 * Builds a settings panel from the current RecordSettings values: the video location text, an
 * audio switch, a delete-video switch and a style toggle. The close button finishes the panel and
 * notifies SrpPanelManager, and onStop clears the manager's setting-showing flag.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.ui.component.SwitchButton;
import com.tencent.qqgamemi.srp.ui.component.SwitchToggleButton;
import com.tencent.qqgamemi.srp.util.PathUtil;

/**
 * Settings panel. Each switch change is written to RecordSettings immediately.
 */
public class VideoSettingDialog extends SRPFloatPanel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private String logTag = "VideoSettingDialog";
	private Context context;
	private TextView locationText;
	private SwitchButton audioSwitch;
	private SwitchButton deleteSwitch;
	private SwitchToggleButton styleToggle;

	public VideoSettingDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		this.setupViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_layout;
	}

	private void setupViews() {
		this.findViewById(R.id.btn_close).setOnClickListener(this);
		this.locationText = (TextView)this.findViewById(R.id.setting_video_location);
		this.locationText.setText(PathUtil.getVideoPath());
		this.audioSwitch = (SwitchButton)this.findViewById(R.id.audio_switchbutton);
		// isAudioOpen returns an int and only 1 counts as on, so any other value shows the switch
		// off. Each switch gets its listener only after the stored value is applied, so loading
		// does not call onCheckedChanged.
		this.audioSwitch.setChecked(RecordSettings.getInstance().isAudioOpen() == 1);
		this.audioSwitch.setOnCheckedChangeListener(this);
		this.deleteSwitch = (SwitchButton)this.findViewById(R.id.delete_switchbutton);
		this.deleteSwitch.setChecked(RecordSettings.getInstance().isVideoDelete());
		this.deleteSwitch.setOnCheckedChangeListener(this);
		this.styleToggle = (SwitchToggleButton)this.findViewById(R.id.video_style_toggle);
		this.styleToggle.setOnSlideSelect(new VideoStyleSelectListener(this));
		// Only styles 0 and 1 are mapped to toggle positions; any other stored value leaves the
		// toggle at whatever index it starts with. Style changes go through
		// VideoStyleSelectListener, not onCheckedChanged.
		switch(RecordSettings.getInstance().getVideoStyle()) {
		case 0:
			this.styleToggle.setCurIndex(0);
			break;
		case 1:
			this.styleToggle.setCurIndex(1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		SrpPanelManager.getInstance().setSettingShowing(false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_close:
			this.finish();
			SrpPanelManager.getInstance().onSettingClosed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.audio_switchbutton:
			RecordSettings.getInstance().setAudioOpen(isChecked);
			break;
		case R.id.delete_switchbutton:
			RecordSettings.getInstance().setVideoDelete(isChecked);
			break;
		default:
			break;
		}

	}
}

/*
 * Asks the user to confirm closing the share panel, with a checkbox to stop asking in future. Only
 * the OK button closes both this panel and the share panel, storing the do-not-show setting first
 * when the box is ticked. The close and cancel buttons dismiss only this panel and leave the share
 * panel open. Once the setting is stored, the share panel's clickClose dismisses that panel
 * without showing this one.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;

public class MomentVideoShareDialogClose extends SRPNotFullFloatPanel implements View.OnClickListener{
	private Context mContext;
	/**
	 * Follows the checkbox state and is read only when OK is pressed.
	 */
	private boolean ischeack = false;
	
	public MomentVideoShareDialogClose(Context context) {
		super(context);
		// Clearing this flag keeps touches outside the panel from reaching the windows behind it.
		this.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mContext = context;
		getAttributes().gravity = Gravity.CENTER;
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.moment_video_share_dialog_close);
		init();
	}
	
	public void init() {
		Button clance_button = (Button)this.findViewById(R.id.cancel_button);
		clance_button.setOnClickListener(this);
		
		Button ok_button = (Button)this.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		
		Button close_button = (Button)this.findViewById(R.id.btn_close);
		close_button.setOnClickListener(this);
		
		CheckBox cbx =(CheckBox) findViewById(R.id.cbx);   
		cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()   
		{    
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)     
			{    
				if(isChecked)
				{    
					ischeack = true;
				}else{ 
					ischeack = false;
				}
			}    
		});    
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_close:
			SrpUIController.getInstance().dismissMomentVideoShareDialogClose();
			break;
		case R.id.cancel_button:
			SrpUIController.getInstance().dismissMomentVideoShareDialogClose();
			break;
		case R.id.ok_button:
			// The setting is stored only from OK; ticking the box and then cancelling stores
			// nothing.
			if (ischeack){
				RecordSettings.getInstance().setDoNotShow();
				}
			SrpUIController.getInstance().dismissMomentVideoShareDialogClose();
			SrpUIController.getInstance().dismissMomentVideoShareDialog();
			break;
		}
	}
}

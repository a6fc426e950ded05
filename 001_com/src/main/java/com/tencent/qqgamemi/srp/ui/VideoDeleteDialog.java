/*
 * Centered confirmation panel for deleting a video: confirm calls the DeleteListener and then
 * dismisses the panel through SrpUIController, while cancel and close only dismiss it.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.NotFullScreenFloatPanel;

public class VideoDeleteDialog extends NotFullScreenFloatPanel implements View.OnClickListener{
	
	private String TAG = "VideoDeleteDialog";
	
	private Context mContext;

	private DeleteListener mDeleteListener;


	public interface DeleteListener{
		void onDelete();
	}



	public VideoDeleteDialog(Context context) {
		super(context);
		this.mContext = context;
		// Reuses alter_wifi_layout; init replaces its texts.
		setContentView(R.layout.alter_wifi_layout);
		WindowManager.LayoutParams lp = getAttributes(); 
        int flags = lp.flags;
        // Clearing FLAG_NOT_TOUCH_MODAL makes the window take touches outside its bounds too, so
        // the panel behaves modally.
        lp.flags = flags & (~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        lp.gravity = Gravity.CENTER; 
        
	}

	/**
	 * Only this constructor calls init; the one-argument form leaves the buttons unwired.
	 */
	public VideoDeleteDialog(final Context ctx,DeleteListener deleteListener) {
		this(ctx);
		this.mDeleteListener = deleteListener;
		init();
	}

	private void init(){
		TextView text_content = (TextView) findViewById(R.id.txt_content);
		text_content.setText(mContext.getString(R.string.are_you_sure_delect_video));
		
		Button btn_sure = (Button) findViewById(R.id.btn_continue);
		Button btn_stop = (Button) findViewById(R.id.btn_stop);
		
		btn_sure.setText(mContext.getString(R.string.ok));
		btn_stop.setText(mContext.getString(R.string.cancel));
		btn_sure.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_stop:
		case R.id.btn_close:
			SrpUIController.getInstance().dismissDeleteVideoDialog();
			break;
		case R.id.btn_continue:
			// The listener may be null, and the panel is dismissed either way.
			if(mDeleteListener != null) {
				mDeleteListener.onDelete();
			}
			SrpUIController.getInstance().dismissDeleteVideoDialog();
			break;
		default:
			break;
		}
	}
}

/*
 * A bottom action sheet: a dialog whose layout holds a title, a container for buttons added at run
 * time, a fixed cancel button and a background layer. The constructors set the layout, then run
 * init to find the views and bindEvents to make cancel dismiss the dialog, so addButton and
 * setTitle only work after construction. show hides both layers, then on a later main-looper
 * message reveals them, slides the sheet up by its own height over 400 ms and fades the background
 * in over 200 ms. A touch above the buttons, the Menu key or the cancel button closes the sheet.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.util.ArrayList;

public class ActionSheetDialog extends Dialog implements DialogInterface.OnCancelListener {

	/**
	 * Button types for addButton. Only BUTTON_DELETE changes the look; every other value gets the
	 * cancel text color.
	 */
	public static final int BUTTON_NORMAL = 0;
	public static final int BUTTON_DELETE = 1;
	public static final int BUTTON_CANCEL = 2;
	
	
	private RelativeLayout backgroundLayout;
	private LinearLayout mContainer;
	protected Context mContext;
	private TextView mTitleText;
	private Button cancelButton;
	/**
	 * Incremented by each addButton call, so it matches the size of buttonsList.
	 */
	private int buttonCount = 0;
	private ArrayList<Button> buttonsList = new ArrayList<Button>();

	
	private LinearLayout customButtonContainer;
	private TranslateAnimation animation;
	private Handler handler;
	
	public ActionSheetDialog(Context context) {
		this(context, R.style.TransparentNoTitle);
	}
	
	public ActionSheetDialog(Context context, int theme){
		super(context, theme);
		this.mContext = context;
		setContentView(R.layout.dialog_action_sheet);
		init();
		bindEvents();
	}
	
	public ActionSheetDialog(Context context, boolean hasTitle) {
		this(context, hasTitle ? R.style.TransparentWithTitle : R.style.TransparentNoTitle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu closes the sheet, and the key is still passed on to Dialog's own handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public Button addButton(int stringResID, int buttonType, View.OnClickListener k){
		String strTitle = mContext.getResources().getString(stringResID);
		return addButton(strTitle, buttonType, k);
	}
	
	public Button addButton(String str, int buttonType, View.OnClickListener k) {
		Button oBtn = new Button(mContext);
		// The button is added before its layout params are read, because addView gives it the
		// container's default LinearLayout params, which the cast below relies on.
		customButtonContainer.addView(oBtn);
		
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) oBtn.getLayoutParams();
		param.width = LinearLayout.LayoutParams.MATCH_PARENT;
		param.height = (int) mContext.getResources().getDimension(R.dimen.action_sheet_item_height);
		param.topMargin = (int) mContext.getResources().getDimension(R.dimen.action_sheet_top_margin);
		oBtn.setLayoutParams(param);
		
		int textColorID = buttonType == BUTTON_DELETE ? R.color.action_sheet_delete_color : R.color.action_sheet_cancel_color;
		oBtn.setBackgroundResource(android.R.color.white);
		oBtn.setTextColor(mContext.getResources().getColor(textColorID));
		
		int fontSize = mContext.getResources().getInteger(R.integer.action_sheet_text_size);
		// The integer resource is taken as a size in dip.
		oBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		oBtn.setText(str);
		
		oBtn.setOnClickListener(k);
		
		buttonCount++;
		buttonsList.add(oBtn);
		return oBtn;
	}
	
	/**
	 * The id lets getButtonById find the button later.
	 */
	public Button addButton(int id, int stringResID, int buttonType, View.OnClickListener k){
		Button oBtn = addButton(stringResID, buttonType, k);
		oBtn.setId(id);
		
		return oBtn;
	}
	
	public Button addButton(int id, String str, int buttonType, View.OnClickListener k){
		Button oBtn = addButton(str, buttonType, k);
		oBtn.setId(id);
		
		return oBtn;
	}
	
	/**
	 * Searches within the custom button container. It returns null when no view has the id or the
	 * view found is not a Button.
	 */
	public Button getButtonById(int id){
		View viewTarget = customButtonContainer.findViewById(id);
		if(viewTarget != null && viewTarget instanceof Button){
			return (Button)viewTarget;
		}else{
			return null;
		}
	}

	public void show() {
		// A second call while the sheet is showing returns early, so the entry animation is not
		// restarted.
		if (isShowing()) {
			return;
		}
		super.show();

		mContainer.setVisibility(View.INVISIBLE);
		backgroundLayout.setVisibility(View.INVISIBLE);
		
		// The reveal is posted rather than run inline, so the container height used as the slide
		// distance is read after show() has returned. For example, a 300 px tall sheet starts 300
		// px below its place and moves up to 0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mContainer.setVisibility(View.VISIBLE);
				backgroundLayout.setVisibility(View.VISIBLE);
				
				animation = new TranslateAnimation(0, 0, mContainer.getHeight(), 0);
				animation.setFillEnabled(true);
				animation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
				animation.setDuration(400);
				mContainer.startAnimation(animation);
				
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setFillEnabled(true);
				alpha.setDuration(200);
				backgroundLayout.startAnimation(alpha);
			}
		}, 0);
	}
	
	public Button getButtonAt(int index){
		// An index at or past the number of added buttons gives null.
		if(index < buttonsList.size()){
			return buttonsList.get(index);
		}else{
			return null;
		}
	}
	
	public int getButtonCount(){
		return buttonCount;
	}
	
	/**
	 * Runs from the constructor after setContentView, so the views it looks up exist. An override
	 * must still call it, or these fields stay null.
	 */
	protected void init(){
		customButtonContainer = (LinearLayout) findViewById(R.id.customButtonContainer);
		mContainer = (LinearLayout) findViewById(R.id.mContainer);
		cancelButton = (Button) findViewById(R.id.actionSheetCancelButton);
		cancelButton.setDrawingCacheEnabled(false);

		backgroundLayout = (RelativeLayout) findViewById(R.id.background);
		
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setVisibility(View.GONE);
		mTitleText.setText("");
	}
	
	private void bindEvents(){
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionSheetDialog.this.dismiss();
			}
		});

		// The handler is bound to the main looper, so show() posts the reveal to the main thread
		// whichever thread calls it.
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	public void setTitle(final String title){
		// Posted to the title view, so the change runs on the UI thread. An empty or null title
		// hides the view.
		mTitleText.post(new Runnable() {
			
			@Override
			public void run() {
				if(TextUtils.isEmpty(title)){
					mTitleText.setText("");
					mTitleText.setVisibility(View.GONE);
				}else{
					mTitleText.setText(title);
					mTitleText.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private View.OnClickListener cancelListener = null;
	/**
	 * 设置取消按钮的点击事件，并把取消字样的资源id存入cancelButton的tag
	 * @param k 点击事件
	 * @param strId 按钮取消字样
	 */
	public void setCancelListener(View.OnClickListener k, int strId){
		// This replaces the listener set in bindEvents, so the cancel button dismisses the sheet
		// only if k does so.
		cancelButton.setOnClickListener(k);
		cancelButton.setTag(strId);
		this.cancelListener = k;
		// Registering this dialog as its own cancel listener routes cancel() calls, such as from
		// the back key or a touch above the buttons, to k as well.
		this.setOnCancelListener(this);
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(cancelListener != null){
			try {
				// k receives a null view here, and any exception it throws is swallowed.
				cancelListener.onClick(null);
			} catch (Exception e) {
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the press is checked, not the release. A press above the top of the button
			// container cancels the sheet.
			if (event.getY() < customButtonContainer.getTop()) {
				this.cancel();
			}
		}
		return super.onTouchEvent(event);
	}
}

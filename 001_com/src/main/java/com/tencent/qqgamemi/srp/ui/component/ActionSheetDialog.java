/*
 * A bottom action sheet. Buttons added at runtime stack in customButtonContainer above a fixed
 * cancel button, with an optional title above them. The constructor sets the layout, runs the
 * overridable init() to look up views and then bindEvents(). bindEvents wires cancel to dismiss
 * and creates the main-thread Handler that show() uses. show() makes the dialog visible, then in a
 * posted runnable slides the container up and fades the background in. Cancelling, such as by a
 * touch above the buttons, goes through onCancel, which replays the listener given to
 * setCancelListener.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.util.ArrayList;

public class ActionSheetDialog extends Dialog implements OnCancelListener{
	
	//------- button type define --------
	public final static int BUTTON_NORMAL = 0;
	/**
	 * Types differ only in text color: delete uses the delete color, while cancel and normal share
	 * the cancel color, and all get a white background. Unknown values are treated as normal.
	 */
	public final static int BUTTON_DELETE = 1;
	public final static int BUTTON_CANCEL = 2; 
	
	protected Context	mContext;
	private LinearLayout customButtonContainer;
	private Button cancelButton;
	private LinearLayout mContainer;
	private TextView mTitleText;
	
	private Handler		handler;
	private RelativeLayout backgroundLayout;
	private TranslateAnimation 			animation;
	
	/**
	 * Incremented by each addButton, so it matches the size of buttonsList.
	 */
	private int				buttonCount = 0  ;
	// 容纳所有的Button
	private ArrayList<Button> buttonsList = new ArrayList<Button>();
	/**
	 * Null until setCancelListener is called; onCancel replays it.
	 */
	private View.OnClickListener cancelListener = null;
	
	public ActionSheetDialog(Context context) {
		// 透明主题
		this(context, R.style.TransparentNoTitle);
	}
	
	public ActionSheetDialog(Context context, boolean bTransparentTitle) {
		this (context, bTransparentTitle ? R.style.TransparentWithTitle : R.style.TransparentNoTitle);
	}
	
	public ActionSheetDialog(Context context, int theme) {
	    super(context, theme);
		mContext = context;
		// The content is set before init() so that findViewById finds the views, including in
		// subclasses that override init().
		setContentView(R.layout.dialog_action_sheet);
		init();
		// bindEvents must follow init() because it uses cancelButton.
		bindEvents();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key dismisses the sheet but still passes the event on to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            dismiss();
        return super.onKeyDown(keyCode, event);
    }
	
    public Button addButton(int rsId, int type, final View.OnClickListener listener) {  
		return addButton(mContext.getResources().getString(rsId), type, listener);
	}
	
	/**
	 * @param name 按钮字串
	 * @param type 按钮类型
	 * @param listener Button Listener
	 * @return 创建的Button
	 */
	public Button addButton(final String name, final  int type, final View.OnClickListener listener) {
		final Button button = new Button(mContext);
		// Added first because addView gives the button default LinearLayout.LayoutParams; before
		// that getLayoutParams returns null and the cast below has nothing to adjust.
		customButtonContainer.addView(button);
		LayoutParams layoutParams = (LayoutParams)(button.getLayoutParams());
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = (int) (mContext.getResources().getDimension(R.dimen.action_sheet_item_height));
		layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.action_sheet_top_margin);
		button.setLayoutParams(layoutParams);
		
		int textColorId = -1;
		int backgroundResid = -1;
		switch (type) {
		case BUTTON_DELETE:
			textColorId = R.color.action_sheet_delete_color;
			backgroundResid = android.R.color.white;
			break;
		case BUTTON_CANCEL:
			textColorId = R.color.action_sheet_cancel_color;
			backgroundResid = android.R.color.white;
			break;
		case BUTTON_NORMAL:
		default:
			textColorId = R.color.action_sheet_cancel_color;
			backgroundResid = android.R.color.white;
			break;
		}
		button.setBackgroundResource(backgroundResid);
		button.setTextColor(mContext.getResources().getColor(textColorId));
		// The size is read as an integer resource and applied in dip units.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getInteger(R.integer.action_sheet_text_size));
		button.setText(name);
		
        // The sheet does not dismiss itself on a click; the listener, which may be null, decides.
        button.setOnClickListener(listener);
		buttonCount++;
		buttonsList.add(button);
		return button;
	}
	
	public Button addButton(final int id, final int rsId, final int type, final View.OnClickListener listener) {
		Button btn = addButton(rsId, type, listener);
		// The id is what getButtonById looks for. If two buttons share an id, it returns whichever
		// findViewById meets first.
		btn.setId(id);
		return btn;
	}
	
	public Button addButton(final int id, final String name, final int type, final View.OnClickListener listener) {
		Button btn = addButton(name, type, listener);
		btn.setId(id);
		return btn;
	}
	
	public Button getButtonById(final int id) {
		View btn = customButtonContainer.findViewById(id);
		if (btn != null && btn instanceof Button)
			return (Button)btn;
		return null;
	}
	
	@Override
	public void show() {
		// Calling it again while showing does nothing, so the animation does not restart.
		if (isShowing())
			return;
		super.show();
		
		// INVISIBLE rather than GONE keeps the views in layout, so the posted runnable can read a
		// real container height.
		mContainer.setVisibility(View.INVISIBLE);
		backgroundLayout.setVisibility(View.INVISIBLE);
		
		handler.postDelayed(new Runnable() {
			 @Override
			public void run() {
				mContainer.setVisibility(View.VISIBLE);
				backgroundLayout.setVisibility(View.VISIBLE);

				// Starts one container height below its final spot: for a 600 px container it
				// moves up 600 px over 400 ms while slowing, as the background fades from 0 to 1
				// over 200 ms.
				animation = new TranslateAnimation(0, 0, mContainer.getHeight(), 0);
				animation.setFillEnabled(true);
				animation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
				animation.setDuration(400);
				mContainer.startAnimation(animation);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			    alphaAnimation.setFillEnabled(true);
			    alphaAnimation.setDuration(200);
			    backgroundLayout.startAnimation(alphaAnimation);
			}
		}, 0);
		
	}
	
	public Button getButtonAt(final int index) {
		// Returns null for an index past the last button.
		return (index < buttonsList.size()) ? buttonsList.get(index) : null;
	}
	
	public int getButtonCount() {
		return buttonCount;
	}
	
	protected void init() {
		customButtonContainer = (LinearLayout) findViewById(R.id.customButtonContainer);
		mContainer = (LinearLayout) findViewById(R.id.mContainer);
		cancelButton = (Button) findViewById(R.id.actionSheetCancelButton);
		cancelButton.setDrawingCacheEnabled(false);
		backgroundLayout = (RelativeLayout) findViewById(R.id.background);
		
		mTitleText = (TextView) findViewById(R.id.title);
		// The title starts hidden; setTitle shows it.
		mTitleText.setVisibility(View.GONE);
		mTitleText.setText("");
	}
	
	private void bindEvents(){
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Bound to the main looper, so show()'s posted animation always runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());	
	}
	
	
	public void setTitle(final String title) {
		// Posting to the view applies the change on the UI thread whatever thread calls this; a
		// null or empty title hides the view.
		mTitleText.post(new Runnable() {
			
			@Override
			public void run() {
				if (TextUtils.isEmpty(title)) {
					mTitleText.setText("");
					mTitleText.setVisibility(View.GONE);
				} else {
					mTitleText.setText(title);
					mTitleText.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}
	
	public void setCancelListener(final View.OnClickListener l, final int tag) {
		// This replaces the dismiss listener from bindEvents, so the cancel button now runs only
		// l. The tag lets l tell which sheet it came from, and registering this class as the
		// OnCancelListener makes any cancel call l as well.
		cancelButton.setOnClickListener(l);
		cancelButton.setTag(tag);
		cancelListener = l;
		this.setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null)
			try {
				// Called with a null view, so l must not rely on its argument. Exceptions are
				// ignored so the cancellation still completes.
				cancelListener.onClick(null);
			} catch (Exception e) {
				
			}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a touch above the button area closes the sheet
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float yPos = event.getY();
			if (yPos < customButtonContainer.getTop()) {
				// cancel() rather than dismiss(), so onCancel forwards to the cancel listener.
				cancel();
			}
		}
		return super.onTouchEvent(event);
	}
}

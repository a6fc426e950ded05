/*
 * A top tab strip whose indicator view marks the current tab. init (or either setTotalTabLayout)
 * must run first: it inflates the container, adds one equally weighted label per string to
 * mTabArray and sizes the indicator to width divided by tab count. Every position is perWidth *
 * index + (perWidth - indicatorWidth) / 2, which centres the indicator in its slot. onLayout calls
 * reLayout, and dynaticLayout shifts the indicator by a fraction of a slot.
 * startTranslateAnimation and layoutAnimImageOnResume animate it, both gated by mIsAniming, and
 * recolor the labels when the animation ends. animationHandler dispatches messages to those two.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * 顶部Tab的切换控件
 */
public class TotalTabLayout extends RelativeLayout {
	/**
	 * One slot per string, or a single slot when the strings are null or empty, so the loops over
	 * it always have at least one entry.
	 */
	private View[] mTabArray;

	protected LinearLayout mTabLayout;
	/**
	 * -1 until a tab is selected; initTotalTab selects 0 when there are two or more tabs.
	 */
	private int mCurrentTabIndex = -1;
	private View mRelLayout;
	private View mAnimImage;
	private String[] mTabStrArray;
	private Context mContext;
	private View mBottomShader;
	static final String TAG = TotalTabLayout.class.getSimpleName();
	
	//记录正常情况下，当前选中的位置在第几个
	float mLastToX = 0f;
	
	//表示是否正在动画切换
	boolean mIsAniming = false;
	/**
	 * The first call of layoutAnimImageOnResume only recolors the labels and clears this flag;
	 * later calls may animate.
	 */
	boolean mIsLayoutFirst = true;
	
	//重新布局时，先记录下来
	boolean mIsRelayout = false;
	
	//记录动画的宽度
	int mAnimImageWidth = 0;
	boolean mIsFirst = false;
	/**
	 * The newest index requested of startTranslateAnimation, recorded even while an animation
	 * runs, so onAnimationEnd can catch up to it.
	 */
	int mLastAnimIndex = -1;
	
	/**
	 * Resolved once in init; setTabSelectPadding instead looks the colors up on each call.
	 */
	int textcolor_selected =0 ;
	int textcolor_unselected =0 ;
	
	int mCurSkin = -1;
	
	/**
	 * Values of Message.what for animationHandler. For STARTANIMATION, arg1 is the index to
	 * animate from and arg2 the index to animate to.
	 */
	public static final int STARTANIMATION = 0;
	public static final int LAYOUTANIMATION = 1;

    
	public int getcurrentIndex(){
		return this.mCurrentTabIndex;
	}
	
	public void setTotalTabLayout(Context context, String[] strArray) {
		init(context, strArray);
	}
	/**
	 * 初始化，给所有的字符串赋值
	 * @param context
	 * @param strArray
	 */
	public void init(Context context, String[] strArray) {
		if(strArray==null||strArray.length==0){
			mTabArray = new View[1];
		}else{
			mTabArray = new View[strArray.length];
		}
		mTabStrArray = strArray;
		mContext = context;
		// Requires a context with the plugin's color resources; mContext is kept for later lookups
		// until destroy.
		textcolor_selected = mContext.getResources().getColor(R.color.chatplug_second_tab_selected_color);
		textcolor_unselected = mContext.getResources().getColor(R.color.chatplug_second_tab_unselected_color);
		initTotalTab();
	}
	
	
	public void setBottoShaderState(boolean show){
		if(mBottomShader!=null){
			mBottomShader.setVisibility(show?VISIBLE:GONE);
		}
	}

	/**
	 * 给定一个int型数组，自动将其资源串转化为字符串 
	 * @param context
	 * @param strArray
	 */
	public void setTotalTabLayout(Context context, int[] strArray) {
		// Each id is resolved through context.getString before delegating to the String[] init.
		String[] temString = new String[strArray.length];
		for (int i = 0; i < strArray.length; i++) {
			temString[i] = context.getString(strArray[i]);
		}
		init(context, temString);
	}
	
	public TotalTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public TotalTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TotalTabLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs on every layout pass, so the indicator is resized and repositioned for
		// mCurrentTabIndex whenever the width changes.
		reLayout(mCurrentTabIndex);
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * UI初始化
	 */
	public void initTotalTab() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//加载布局开关按钮
		if (mRelLayout == null) {
			// Inflated into this view only once; later init calls reuse it, and removeAllViews
			// below clears the old labels.
			mRelLayout = inflater.inflate(R.layout.chatplug_total_tab_custom, this);
		}
		//动画控制用的布局，用absolute布局来强行更改位置 
		mTabLayout = (LinearLayout)mRelLayout.findViewById(R.id.nav_layout);
		mAnimImage = mRelLayout.findViewById(R.id.animation_image);
		mBottomShader = mRelLayout.findViewById(R.id.bottom_shader);
		mTabLayout.removeAllViews();
		
		//根据滑块的个数来设置滑块的宽度 
		ViewGroup.LayoutParams localLayoutParams = this.mAnimImage.getLayoutParams();
		// getWidth() is 0 before the first layout, so this is often 0 here until reLayout
		// recomputes it, e.g. 600 px with 3 tabs gives 200.
		mAnimImageWidth = getWidth()/mTabArray.length;
		localLayoutParams.width = mAnimImageWidth;
		this.mAnimImage.setLayoutParams(localLayoutParams);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams param = null;
		View view = null;
		// Two or more strings get weighted labels and an indicator. One string, or none, gets a
		// single label with no selection and no indicator placement.
		if(mTabStrArray != null && mTabStrArray.length > 1){
			//设置权重平分效果 
			mTabLayout.setWeightSum(mTabStrArray.length);
			//加载对应数目的文字 
			for (int i = 0; i < mTabStrArray.length; i++) {
				view = inflater.inflate(R.layout.chatplug_total_tab_template, null);
				TextView mTabTextView = (TextView) view.findViewById(R.id.total_tab_produce);
				mTabTextView.setText(mTabStrArray[i]);
				mTabTextView.setTextColor(mContext.getResources().getColor(R.color.chatplug_second_tab_unselected_color));
				this.mTabLayout.addView(view);
				param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 1.0f);
				view.setLayoutParams(param);
				this.mTabArray[i] = view;
			}
			// Colors tab 0 as selected and sets mCurrentTabIndex to 0.
			this.setTabSelect(0,  true);
			/** 需要根据页卡的数量重新设置Line宽度 */
			initAnimationViewLayout(0);
		}else {
			view = inflater.inflate(R.layout.chatplug_total_tab_template, null);
			// With null or empty strings the template's own text is left in place.
			if(mTabStrArray != null && mTabStrArray.length == 1){
				TextView mTabTextView = (TextView) view.findViewById(R.id.total_tab_produce);
				mTabTextView.setText(mTabStrArray[0]);
			}
			this.mTabArray[0] = view;
			mTabLayout.setWeightSum(1);
			mTabLayout.addView(view);
		}
	}
	
	public void initAnimationViewLayout(int index){
		//将数组重现平分布局 
		int width = getWidth();
		float perWidth = (float) width / mTabStrArray.length;
		// When the indicator width is stale, the centring term matters, e.g. width 600, 3 tabs,
		// indicator width 0 and index 1 give 200 + 100 = 300.
		float toXDelta = perWidth * (index) + (perWidth - mAnimImageWidth) / 2;
		mLastToX = toXDelta;
		this.mCurrentTabIndex = index;
		// Makes the next dynamaticLayout call request a layout pass once.
		this.mIsRelayout = true;
		if (this.mAnimImage != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mAnimImage.getLayoutParams();
			//重新设置滑块的left margin 
			params.leftMargin = (int) toXDelta;
			this.mAnimImage.setLayoutParams(params);
			this.mAnimImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null for an out-of-range index or an empty slot.
	 */
	public View getTabView(int tab_index) {
		//传进来的数据不大于标签数目，而且指针指向的对应的textview!=null 
		if (tab_index >= 0 && 
				mTabArray.length > tab_index && mTabArray[tab_index] != null) { 
			return mTabArray[tab_index]; 
		}
		return null;
	}
	public View getTabLayout(){
		return mRelLayout;
	}

	/**
	 * 也就是取消所有tab的选择功能 
	 */
	public void setAllUnSelected() {
		if (mTabArray == null) {
			return;
		}
		//将所有文字设置成未选中状态的颜色 
		View view = null;
		for (int i = 0; i < mTabArray.length; i++) {
			view = mTabArray[i];
			TextView mTabTextView = (TextView) view.findViewById(R.id.total_tab_produce);
			mTabTextView.setTextColor(textcolor_unselected);
		}
	}
	public void setTabSelect(int tab_index, boolean select) {
		View views = null;
		// There is no bounds check, so the caller must pass a valid index whose slot is filled.
		views = mTabArray[tab_index];
		//根据是否选中设置文字颜色
	
		TextView mTabTextView = (TextView) views.findViewById(R.id.total_tab_produce);
		if (select) {
			mTabTextView.setTextColor(textcolor_selected);
			// Only selecting changes mCurrentTabIndex; deselecting leaves it as it was.
			this.mCurrentTabIndex = tab_index;
		}else{
			mTabTextView.setTextColor(textcolor_unselected);
		}
	}
	/**
	 * 根据是否选中重设文字颜色
	 * @param index
	 * @param select
	 */
	public void setTabSelectPadding(int index, boolean select) {
		// Out-of-range indices are ignored, and unlike setTabSelect this never changes
		// mCurrentTabIndex.
		if (index < mTabArray.length && index >= 0) {
			View tab = null;
			tab = mTabArray[index];
			TextView textview = (TextView) tab.findViewById(R.id.total_tab_produce);
			if (select) {
				textview.setTextColor(mContext.getResources().getColor(R.color.chatplug_second_tab_selected_color));
			}else{
				textview.setTextColor(mContext.getResources().getColor(R.color.chatplug_second_tab_unselected_color));
			}
		}
		
	}
	public void reLayout(int arg0) {
		if (mTabStrArray != null && mTabStrArray.length > 0) {
			// 将滑块宽度强制重设成正确的
			ViewGroup.LayoutParams localLayoutParams = this.mAnimImage
					.getLayoutParams();
			// Divides by mTabArray.length while the slot width below uses mTabStrArray.length; the
			// two agree whenever the strings are non-empty.
			mAnimImageWidth = getWidth() / mTabArray.length;
			localLayoutParams.width = mAnimImageWidth;
			this.mAnimImage.setLayoutParams(localLayoutParams);
			// 开始分布滑块位置
			int width = getWidth();
			float perWidth = (float) width / mTabStrArray.length;
			float toXDelta = perWidth * (arg0) + (perWidth - mAnimImageWidth)
					/ 2;
			// Moves the indicator's bounds directly without changing its layout params.
			this.mAnimImage.layout((int) toXDelta, this.mAnimImage.getTop(),
					(int) toXDelta + this.mAnimImage.getWidth(),
					this.mAnimImage.getBottom());
			this.getTabLayout().invalidate();
		}

	}
	/**
	 * 在viewpager有回弹滑动时，重新布局页卡line
	 * 
	 * @param myindex
	 * @param delat
	 */
	public void dynamaticLayout(int myindex, float delat) {
		int width = getWidth();
		float perWidth = (float) width / mTabStrArray.length;
		// delat is a fraction of one slot, e.g. perWidth 200, myindex 1, delat 0.5 and a 200 px
		// indicator give 200 + 0 + 100 = 300.
		float dataX = perWidth * delat;
		float toXDelta = perWidth * (myindex) + (perWidth - mAnimImageWidth) / 2 + dataX;
		this.mAnimImage.layout((int) toXDelta, this.mAnimImage.getTop(), (int) toXDelta + this.mAnimImage.getWidth(), this.mAnimImage.getBottom());
		// Requests a layout only on the first call after initAnimationViewLayout, then clears the
		// flag.
		if (mIsRelayout) {
			this.requestLayout();
			mIsRelayout = false;
		}
	}
	
	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs this
	 * view.
	 */
	public Handler animationHandler = new Handler(){
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			super.handleMessage(paramMessage);
			switch(paramMessage.what){
			case STARTANIMATION:
				startTranslateAnimation(paramMessage.arg1,paramMessage.arg2);
				break;
			case LAYOUTANIMATION:
				layoutAnimImageOnResume();
			}
			
		};
	};
	
	public void startTranslateAnimation(int myLastIndex,final int index) {
		// Stored before the mIsAniming check, so a request made during an animation is replayed
		// from onAnimationEnd.
		this.mLastAnimIndex = index;
		if (this.mIsAniming)
			return;
		//如果是进入应用第一次加载的动画就不需要动画啦，直接设置滑块位置。。 
		if (this.mIsFirst) {
			setAllUnSelected();
			setTabSelectPadding(index, true);
			this.mIsFirst = false;
			if (this.mAnimImage != null) {
				RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.mAnimImage
						.getLayoutParams();
				if (localLayoutParams.leftMargin == 0) {
					startTranslateAnimation(-1, this.mCurrentTabIndex);
				}
			}
		} else {
			if (this.mAnimImage != null) {
				RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.mAnimImage
						.getLayoutParams();
				// The margin is zeroed because the animation deltas below are measured from the
				// left edge; a leftover margin would add to them.
				localLayoutParams.leftMargin = 0;
				this.mAnimImage.setLayoutParams(localLayoutParams);
			}
			this.mIsAniming = true;
			
			int width = getWidth();
			float perWidth = (float) width / mTabStrArray.length;
			//本次加载时的偏移量 
			final float toXDelta = perWidth * (index)
					+ (perWidth - mAnimImageWidth) / 2;
			
			float fromXDelta = perWidth * (myLastIndex)
					+ (perWidth - mAnimImageWidth) / 2;
			
			// A myLastIndex of -1 gives a negative start, e.g. -200 with perWidth 200 and a 200 px
			// indicator, which is clamped to 0.
			if (fromXDelta < 0) {
				fromXDelta = 0;
			}
			this.mLastToX = toXDelta;
			TranslateAnimation localTranslateAnimation = new TranslateAnimation(
					fromXDelta, toXDelta, 0, 0);
			localTranslateAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation paramAnonymousAnimation) {
							// 将所有tab设置为unselected,在设置唯一的tab selected
							TotalTabLayout.this.mIsAniming = false;
							TotalTabLayout.this.setAllUnSelected();
							TotalTabLayout.this.setTabSelectPadding(index, true);
							// Message.obtain leaves what at 0, which is STARTANIMATION, so this
							// chains an animation from the current index to the newest request.
							if (TotalTabLayout.this.mCurrentTabIndex != TotalTabLayout.this.mLastAnimIndex) {
								Message message = Message.obtain();
								message.arg1 = TotalTabLayout.this.mCurrentTabIndex;
								message.arg2 = TotalTabLayout.this.mLastAnimIndex;
								TotalTabLayout.this.animationHandler
										.sendMessage(message);
							}
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						public void onAnimationStart(Animation animation) {
						}
					});
			
			// Fill-after keeps the indicator drawn at toXDelta after the animation, since its
			// layout position stays at the left edge.
			localTranslateAnimation.setFillEnabled(true);
			// 保持动画最终停留位置
			localTranslateAnimation.setFillAfter(true);
			localTranslateAnimation.setDuration(350);
			
			if(mAnimImage !=null)
			mAnimImage.startAnimation(localTranslateAnimation);
		
			// Updated immediately, before the animation ends, so getcurrentIndex already reports
			// the target.
			this.mCurrentTabIndex = index;
		}
	}
	/**
	 * 滑块移动到当前选中tab的小动画
	 */
	public void layoutAnimImageOnResume() {
		// With no indicator, a running animation or a first call, it only recolors the labels; the
		// first call also clears mIsLayoutFirst.
		if(mAnimImage!=null&&!mIsAniming&&!mIsLayoutFirst){
			mAnimImage.setVisibility(View.VISIBLE);
			// 判断是否需要动画
			int width = getWidth();
			float perWidth = (float) width / mTabStrArray.length;
			float toXDelta = (perWidth ) / 2 -mAnimImageWidth/2 + perWidth * (this.mCurrentTabIndex);
			// If the indicator is already within 0.01 px of the target, nothing is animated.
			if (Math.abs(mLastToX - toXDelta) < 0.01) {
				return;
			}
			if (mAnimImage != null) {
				RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.mAnimImage
						.getLayoutParams();
				localLayoutParams.leftMargin = 0;
				this.mAnimImage.setLayoutParams(localLayoutParams);
			}

			this.mIsAniming = true;
			TranslateAnimation localTranslateAnimation2 = new TranslateAnimation(
					mLastToX, toXDelta, 0, 0);
			// Updated before the animation runs, so the next comparison uses the target position.
			mLastToX = toXDelta;
			localTranslateAnimation2
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation paramAnonymousAnimation) {
							// 将所有tab设置为unselected,在设置唯一的tab selected
							TotalTabLayout.this.mIsAniming = false;
							TotalTabLayout.this.setAllUnSelected();
							TotalTabLayout.this.setTabSelectPadding(TotalTabLayout.this.mCurrentTabIndex, true);
						}
						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
						}
					});

			localTranslateAnimation2.setFillEnabled(true);
			// 保持动画最终停留位置
			localTranslateAnimation2.setFillAfter(true);
			localTranslateAnimation2.setDuration(300);
			mAnimImage.startAnimation(localTranslateAnimation2);
		}else{
			setAllUnSelected();
			setTabSelectPadding(this.mCurrentTabIndex,true);
			mIsLayoutFirst = false;
		}
		
	}
	
	public void destroy(){
		// Drops the view and context references; afterwards setAllUnSelected returns early because
		// mTabArray is null.
		mTabLayout = null;
		if(mTabArray!=null){
			for(int i = 0;i<mTabArray.length;i++){
				
				mTabArray[i]= null;
			}
			mTabArray = null;
		}
		mContext = null;
		mAnimImage = null;
		mRelLayout = null;
	}
}

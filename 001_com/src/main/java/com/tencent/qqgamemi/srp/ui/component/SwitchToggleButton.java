/*
 * A two-option switch built from an inflated layout with two labels and a sliding mark button.
 * Tapping a label, or dragging the mark sideways, calls moveTo, which animates the mark's
 * translationX between the left and right edges and updates curIndex. While a slide runs,
 * mIsAniming makes moveTo ignore further requests. The listener set by setOnSlideSelect hears of
 * the new index when the slide starts, and the mark takes that label's text when it ends. The
 * constructor's attributes set the texts, colors, text size and background.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * 两个TAB的切换控件，也可以作为开关使用
 */
public class SwitchToggleButton extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Bounds every index to 0..1, both in the drag clamp and in the size of mButtonColors.
	 */
	private static final int TOTALL_COUNT = 2;
	
	//滑动几个像素就排斥其他情况，为了不跟点击冲突 
	private static final int SLIDE_DISTANCE = 50;
	
	//滑动动画的时间
	private static final int SLIDE_DURATION = 300;
	
	private static final int DEFAULT_COLOR = 0xFF000000;
	
	//标记色，默认是绿色
	private static final int DEFAULT_MARK_TEXT_COLOR = 0xFF7BC760;
	
	/**
	 * The constructor multiplies this by density and then treats the result as sp, e.g. density 2
	 * gives (int) 10 sp, which is 20 px at font scale 1.
	 */
	private static final float DEFAULT_SIZE = 5;
	
	//布局xml id
	private View rootView;
	
	//选中后显示的图片
	private Button animImg;
	
	//屏幕尺寸相关
	private DisplayMetrics dm = new DisplayMetrics();
	
	//是否在动画过程中
	private boolean mIsAniming;
	
	/**
	 * Updated at the start of moveTo, before the slide finishes, so it already names the target
	 * during the animation.
	 */
	private int curIndex = 0;
	
	//切换摇摆的前一个点，在滑动切屏的时候，用来判断是左滑还是右滑 
	float fromX = 0;
	
	/**
	 * Optional; it is only called from onAnimationStart, so a request that moveTo rejects never
	 * reaches it.
	 */
	private SlideSelect mSlideSelect;
	
	//用于整个控件的延迟布局
	private Handler handler = new Handler(Looper.getMainLooper());
	
	//默认的按钮名字 
	private String[] mButtomNames = { "高清", "标清" };
	
	//默认选中滑块的名字
	private String mMarkName = mButtomNames[0];
	
	//按钮的文字颜色
	private int[] mButtonColors = new int[TOTALL_COUNT];
	
	//选中滑块上的文字颜色
	private int mMarkTextColor = 0xFF000000;
	
	//字体尺寸 
	private float mTextSize = DEFAULT_SIZE;

	//背景
	private int mBackground = R.drawable.chatplug_dialog_black_bg;
	
	//整个控件的树形结构如下  
	//<RelativeLayout>
	//	<TextView></TextView>
	//	<TextView></TextView>
	//	<button></button>
	//</RelativeLayout>
	//前两个TextView分别是两个按钮的名称，button就是会左右滑动的那个动画文字 
	public SwitchToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchToggleButton);
		// Attributes are read by position 0..7. Position 0 sets both the left label and the mark
		// text, and position 2 then overrides only the mark text.
		String mString = mTypedArray.getString(0);
		
		//根据attr.xml里面的flags，依次来设置相应的属性。。
		if (!TextUtils.isEmpty(mString)) {
			mButtomNames[0] = mString;
			mMarkName = mString;
		}
		mString = mTypedArray
				.getString(1);
		if (!TextUtils.isEmpty(mString)) {
			mButtomNames[1] = mString;
		}
		mString = mTypedArray.getString(2);
		if (!TextUtils.isEmpty(mString)) {
			mMarkName = mString;
		}
		mButtonColors[0] = mTypedArray.getColor(3, DEFAULT_COLOR);
		mButtonColors[1] = mTypedArray.getColor(4, DEFAULT_COLOR);
		mMarkTextColor = mTypedArray.getColor(5, DEFAULT_MARK_TEXT_COLOR);
		DisplayMetrics resMetrics = context.getResources().getDisplayMetrics();
		// The fallback is computed even when the attribute is present, and the result is a pixel
		// value, later applied with COMPLEX_UNIT_PX.
		mTextSize = mTypedArray.getDimension(6, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				(int) (resMetrics.density * DEFAULT_SIZE), resMetrics));
		mBackground = mTypedArray.getResourceId(7, R.drawable.chatplug_dialog_black_bg);
		initUI(context);
		//设置左边按钮文字
		((TextView) rootView.findViewById(R.id.switch_1)).setText(mButtomNames[0]);
		((TextView) rootView.findViewById(R.id.switch_1)).setTextColor(mButtonColors[0]);
		((TextView) rootView.findViewById(R.id.switch_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		//设置右边按钮文字
		if (!TextUtils.isEmpty(mButtomNames[1])){
			((TextView) rootView.findViewById(R.id.switch_2)).setText(mButtomNames[1]);
		}
		((TextView) rootView.findViewById(R.id.switch_2)).setTextColor(mButtonColors[1]);
		((TextView) rootView.findViewById(R.id.switch_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		//设置动画文字
		if (!TextUtils.isEmpty(mMarkName)) {
			((Button) rootView.findViewById(R.id.animation_image)).setText(mMarkName);
		}
		//字体颜色设置
		((Button) rootView.findViewById(R.id.animation_image)).setTextColor(mMarkTextColor);
		//字体大小设置
		((Button) rootView.findViewById(R.id.animation_image)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		//控件的背景
		rootView.setBackgroundResource(mBackground);
		
		// Recycled only after all eight reads, since the TypedArray can't be used afterwards.
		mTypedArray.recycle();
	}

	/**
	 * 设置初始状态
	 */
	public void setCurIndex(final int curIndex){
		// getXposition reads view widths, which are zero before layout, so the move is posted 100
		// ms later on the main looper. It always starts from the left edge, and it is dropped if
		// curIndex already equals the target or a slide is running.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				moveTo(0, curIndex);
			}
		}, 100);
	}
	
	public SwitchToggleButton(Context context) {
		super(context);
		initUI(context);
	}

	/**
	 * 从布局文件初始化整个控件
	 * @param mContext
	 */
	@SuppressWarnings("deprecation")
	private void initUI(Context mContext) {
		//获取屏幕的尺寸
		@SuppressWarnings("deprecation")
		WindowManager wMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// dm is only read by getPixFromDip.
		wMgr.getDefaultDisplay().getMetrics(dm);

		//inflate 数节点xml
		rootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switch_toggle_layout,this);
		
		//整个控件左右滑动的抽象
		animImg = ((Button) rootView.findViewById(R.id.animation_image));
		// Always returns true, so the mark consumes every touch and clicks on it never reach a
		// listener. fromX is set on ACTION_DOWN and again after each step, in screen coordinates,
		// because the mark itself moves under the finger.
		animImg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//记录点击的位置
					fromX = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					//判断是左滑还是右滑，计算滑动距离
					float distance = event.getRawX() - fromX;
					
					//还没有到达设定值，直接返回
					if(mIsAniming || Math.abs(distance) <= SLIDE_DISTANCE)
						return true;
					
					//记录当前滑动到那个按钮前，是设置滑块位置的指针
					int i = 0;
					// Clamped to 0..1, e.g. dragging left while on 0 gives 0 again, and moveTo
					// then returns at once.
					if(distance < 0) {
						i = curIndex - 1 < 0 ? 0 : curIndex - 1;
					}else {
						i = curIndex + 1 > (TOTALL_COUNT - 1) ? (TOTALL_COUNT - 1) : curIndex + 1;
					}
					moveTo(curIndex, i);
					// Resetting the origin means another 50 px of travel is needed before the next
					// step.
					fromX = event.getRawX();
					break;
				}
				return true;
			}
		});
		//绑定两个文字的click事件
		rootView.findViewById(R.id.switch_1).setOnClickListener(this);
		// Both labels are routed to onClick, which maps them to index 0 or 1.
		rootView.findViewById(R.id.switch_2).setOnClickListener(this);
	}

	/**
	 * Truncates toward zero, e.g. density 1.5 and 3 dip give 4 px.
	 */
	public int getPixFromDip(float aDipValue) {
		return (int) (dm.density * aDipValue);
	}

	/**
	 * 指针指向 
	 * @param curIndex2 之前指向的item 
	 * @param toIndex2 将要切换到的item 
	 */
	private void moveTo(int curIndex2, final int toIndex2) {
		if (this.curIndex == toIndex2 || mIsAniming) {
			return;
		}

		// Set before the animation starts, so onAnimationStart and onAnimationEnd read the new
		// index.
		this.curIndex = toIndex2;
		mIsAniming = true;
		//左右两个选择item的位置
		float fromX = getXposition(curIndex2);
		float toX = getXposition(toIndex2);
		
		//移动滑块的操作 
		if (animImg != null) {
			// Animates only translationX, so the mark's layout position stays at the left and the
			// offset alone moves it.
			ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(animImg,
					"translationX",
					new float[] { fromX, toX });
			mObjectAnimator.setTarget(animImg);
			mObjectAnimator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing the flag here is what lets the next click or drag move the mark.
					mIsAniming = false;
					String animImgText = "";
					if (curIndex < mButtomNames.length) {
						animImgText = mButtomNames[curIndex];
					}
					animImg.setText(animImgText);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (mSlideSelect != null) {
						mSlideSelect.onSelect(curIndex);
					}
				}});
			mObjectAnimator.setDuration(SLIDE_DURATION)
					.start();
		}
	}
	
	/**
	 * 按钮的左右排列也是，指针向左就是按钮1，向右就是按钮2，两个TextView没有父子关系，都是平级的
	 * @param index
	 * @return
	 */
	private float getXposition(int index) {
		// Index 0 is the left edge; any other index right-aligns the mark, e.g. a 200 px root with
		// a 100 px mark gives 100.
		return index == 0 ? 0
				: this.rootView.getWidth() - animImg.getWidth();  
	}

	/**
	 * 两个TextView的点击事件
	 */
	@Override
	public void onClick(View v) {
		// An unknown view id falls through with 0, so it selects the left option.
		int i = 0;
		switch (v.getId()) {
		case R.id.switch_1:
			i = 0;
			break;
		case R.id.switch_2:
			i = 1;
			break;
		default:
			break;
		}
		moveTo(curIndex, i);
	}

	public void setOnSlideSelect(SlideSelect mSlideSelect) {
		this.mSlideSelect = mSlideSelect;
	}

	/**
	 * 通过回调接口，这样可以判断选择了第几个tab，用于后续的逻辑添加
	 */
	public interface SlideSelect {
		public void onSelect(int index);
	}
}

/*
 * Header or footer view for a pull-to-refresh list, showing a main label, an optional sub label
 * and an indicator image. The owner drives it through its states: reset or pullToRefresh show the
 * pull label and image, releaseToRefresh swaps in the release ones, refreshing spins the loading
 * image without end, and onPullY rotates the image in step with the pull distance. Labels come
 * from string resources chosen by Mode. Colors, background and image come from the styled
 * attributes. Every main label is parsed as Html before display.
 */
package com.tencent.qqgamemi.srp.ui.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

/***
 * 
 * SDK Base拉一拉刷新库特有的Layout布局
 * 
 */

@SuppressWarnings("deprecation")
public class LoadingLayout extends FrameLayout {

	/** 头部 */
	public static final int HEADER = 0;
	/** 底部 */
	public static final int FOOTER = 1;

	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 600;

	/** 头部标题 */
	private final TextView mHeaderText;
	/** 头部副标题 */
	private final TextView mSubHeaderText;
	/**
	 * The frame around the header image, sized by updateImageSize to the largest of the three
	 * drawables.
	 */
	private final View mHeaderImageFrame;
	private final ImageView mHeaderImage;

	/**
	 * One matrix is shared by onPullY and resetImageRotation. It takes effect only because the
	 * image uses ScaleType.MATRIX.
	 */
	private final Matrix mHeaderImageMatrix;

	/** 下拉刷新 */
	private String mPullLabel;
	/** 刷新ing */
	private String mRefreshingLabel;
	/** 松开刷新 */
	private String mReleaseLabel;

	/** loading时的图片 */
	private Drawable mLoadingDrawable;
	/** 下拉图片 */
	private Drawable mPullDrawable;
	/** 释放时的图片 */
	private Drawable mReleaseDrawable;

	/** 头部的位置,默认是头主体 */
	private int position = HEADER;

	/**
	 * Half the intrinsic size of the shown image, set by updatePullSize before each pull rotation.
	 */
	private float mRotationPivotX, mRotationPivotY;

	/** 刷新时副布局是否可见，默认是可见的 */
	private boolean mSubVisibleWhenRefreshing = true;

	/** 这个是否开启下拉动画 */
	private boolean mPullAnimationEnabled = true;

	private final Animation mRotateAnimation;

	/** 占位布局 */
	private View mSpaceView;

	/**
	 * 构造布局,控件的初始化操作
	 * 
	 * 
	 */
	@SuppressLint("NewApi")
	public LoadingLayout(Context context, final PullToRefreshBase.Mode mode,
			TypedArray attrs) {
		super(context);
		// Inflating with this as the root attaches the header to this FrameLayout, so the lookups
		// below search this view's own tree.
		Context platfromContext = context;

		LayoutInflater inflater = LayoutInflater.from(platfromContext);
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.chatplug_lib_pull_to_refresh_header, this);
		mHeaderText = (TextView) header
				.findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) header
				.findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImageFrame = header
				.findViewById(R.id.pull_to_refresh_image_frame);
		mHeaderImage = (ImageView) header
				.findViewById(R.id.pull_to_refresh_image);

		// MATRIX scale type lets setImageMatrix control drawing, which onPullY uses to rotate the
		// image without an Animation.
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

		final Interpolator interpolator = new LinearInterpolator();
		// A linear turn from 0 to 360 degrees around the view's centre, repeated until reset calls
		// clearAnimation.
		mRotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		
		// PULL_UP_TO_REFRESH gets the from-bottom strings; every other mode uses the top strings.
		switch (mode) {
		case PULL_UP_TO_REFRESH:
			mPullLabel = platfromContext
					.getString(R.string.chatplug_pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = platfromContext
					.getString(R.string.chatplug_pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = platfromContext
					.getString(R.string.chatplug_pull_to_refresh_from_bottom_release_label);
			break;
		default:
			mPullLabel = platfromContext
					.getString(R.string.chatplug_pull_to_refresh_pull_label);
			mRefreshingLabel = platfromContext
					.getString(R.string.chatplug_pull_to_refresh_refreshing_label);
			mReleaseLabel = platfromContext
					.getString(R.string.chatplug_pull_to_refresh_release_label);
			break;
		}

		// 获取文字颜色
		if (attrs.hasValue(R.styleable.chatplug_PullToRefresh_chatplug_ptrHeaderTextColor)) {
			ColorStateList colors = attrs
					.getColorStateList(R.styleable.chatplug_PullToRefresh_chatplug_ptrHeaderTextColor);
			setTextColor(colors != null ? colors : ColorStateList.valueOf(Color.BLACK));
		}
		// 获取副标题字体颜色
		if (attrs.hasValue(R.styleable.chatplug_PullToRefresh_chatplug_ptrHeaderSubTextColor)) {
			ColorStateList colors = attrs
					.getColorStateList(R.styleable.chatplug_PullToRefresh_chatplug_ptrHeaderSubTextColor);
			setSubTextColor(colors != null ? colors : ColorStateList.valueOf(Color.BLACK));
		}

		// 获取背景图片
		if (attrs.hasValue(R.styleable.chatplug_PullToRefresh_chatplug_ptrHeaderBackground)) {
			Drawable background = attrs
					.getDrawable(R.styleable.chatplug_PullToRefresh_chatplug_ptrHeaderBackground);
			if (null != background) {
				setBackgroundDrawable(background);
			}
		}

		// 获取自定义下拉图片
		Drawable imageDrawable = null;
		if (attrs.hasValue(R.styleable.chatplug_PullToRefresh_chatplug_ptrDrawable)) {
			imageDrawable = attrs
					.getDrawable(R.styleable.chatplug_PullToRefresh_chatplug_ptrDrawable);
		}

		// Without a ptrDrawable attribute, chatplug_lib_default_ptr serves as the loading, pull
		// and release image alike.
		if (null == imageDrawable) {
			imageDrawable = platfromContext.getResources().getDrawable(
					R.drawable.chatplug_lib_default_ptr);
		}
		setLoadingDrawable(imageDrawable);
		setPullDrawable(imageDrawable);
		setReleaseDrawable(imageDrawable);
		// reset runs last, so the view starts in the pull state with the labels and drawables just
		// set.
		reset();
	}

	/**
	 * 添加一个占位布局
	 * 
	 * @param v
	 *            :占位布局对象
	 * @param lp
	 */
	public void addSpaceView(View v, LinearLayout.LayoutParams lp) {
		// Index 0 puts the space view before the existing children of head_root.
		mSpaceView = v;
		// 现在只有头部功能
		((LinearLayout) findViewById(R.id.head_root)).addView(v, 0, lp);
	}

	/**
	 * 获取占位布局
	 * 
	 * @return
	 */
	public View getSpaceView() {
		return mSpaceView;
	}

	/**
	 * 显示/隐藏 拉一拉刷新布局
	 * 
	 * @param visibility
	 *            {@link View#VISIBLE} 等
	 */
	@Override
	public void setVisibility(int visibility) {
		// For the header, only the inner pull_to_refresh_header view changes and this
		// FrameLayout's own visibility is left alone. A footer hides itself.
		if (HEADER == position) {
			// 头部的话
			findViewById(R.id.pull_to_refresh_header)
					.setVisibility(visibility);
		} else {
			super.setVisibility(visibility);
		}

	}

	/**
	 * 复位默认效果
	 */
	public void reset() {
		mHeaderText.setText(wrapHtmlLabel(mPullLabel));
		mHeaderImage.setImageDrawable(mPullDrawable);

		mHeaderImage.setVisibility(View.VISIBLE);
		// Stops any refreshing spin before the pull rotation matrix is cleared.
		mHeaderImage.clearAnimation();

		resetImageRotation();

		// The sub label shows only when it has text, which undoes a hide done by refreshing.
		if (TextUtils.isEmpty(mSubHeaderText.getText())) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	/** 切换为松开刷新 */
	public void releaseToRefresh() {
		mHeaderText.setText(wrapHtmlLabel(mReleaseLabel));
		mHeaderImage.setImageDrawable(mReleaseDrawable);
	}

	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
		mHeaderText.setText(wrapHtmlLabel(pullLabel));
	}

	/** 正在刷新的效果 */
	public void refreshing() {
		mHeaderText.setText(wrapHtmlLabel(mRefreshingLabel));
		mHeaderImage.setImageDrawable(mLoadingDrawable);

		mHeaderImage.startAnimation(mRotateAnimation);

		// After setSubVisibleWhenRefreshing(false), the sub label is hidden here and comes back
		// only through reset or setSubHeaderText.
		if (!mSubVisibleWhenRefreshing)
			mSubHeaderText.setVisibility(View.GONE);
	}

	public void setSubVisibleWhenRefreshing(boolean visible) {
		mSubVisibleWhenRefreshing = visible;
	}

	/** 设置正在刷新的文字 */
	public void setRefreshingLabel(String refreshingLabel) {
		// Takes effect on the next refreshing call; the visible text is not changed now.
		mRefreshingLabel = refreshingLabel;
	}

	/** 设置释放刷新时的文字显示 */
	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	/** 下拉刷新时的效果 */
	public void pullToRefresh() {
		mHeaderText.setText(wrapHtmlLabel(mPullLabel));
		mHeaderImage.setImageDrawable(mPullDrawable);
	}

	/** 设置大小 */
	public void setTextSize(float size) {
		mHeaderText.setTextSize(size);
	}

	/** 设置头部标题颜色 */
	public void setTextColor(ColorStateList color) {
		mHeaderText.setTextColor(color);
	}
	/** 设置头部标题颜色 */
	public void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	/** 设置头部副布局的文字的大小 */
	public void setSubTextSize(float size) {
		mSubHeaderText.setTextSize(size);
	}

	/** 设置子布局的字体的颜色 */
	public void setSubTextColor(ColorStateList color) {
		mSubHeaderText.setTextColor(color);
	}
	/** 设置子布局的字体的颜色 */
	public void setSubTextColor(int color) {
		setSubTextColor(ColorStateList.valueOf(color));
	}

	/** 设置子布局的内容 */
	public void setSubHeaderText(CharSequence label) {
		// Null or empty text hides the sub label; any other text shows it.
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	/** loading加载时的背景图片 */
	public void setLoadingDrawable(Drawable imageDrawable) {
		// Set Drawable, and save width/height
		mLoadingDrawable = imageDrawable;
		// The loading image is only stored here, not displayed, until refreshing runs.
		updateImageSize();
	}

	/** 设置下拉图片 */
	public void setPullDrawable(Drawable drawable) {
		mPullDrawable = drawable;
		// The pull image is displayed at once, unlike the loading and release images.
		mHeaderImage.setImageDrawable(drawable);
		updateImageSize();
	}

	/** 释放时的图片 */
	public void setReleaseDrawable(Drawable drawable) {
		mReleaseDrawable = drawable;
		updateImageSize();
	}

	/** 下拉刷新时的动画的开启和关闭 */
	public void setPullAnimationEnabled(boolean enabled) {
		mPullAnimationEnabled = enabled;
	}

	/** 下拉时的效果 */
	public void onPullY(float scaleOfLayout) {
		if (!mPullAnimationEnabled) {
			return;
		}
		// The pivot is recomputed from whichever image is shown, since the pull, release and
		// loading drawables may differ in size.
		updatePullSize(mHeaderImage.getDrawable());
		// scaleOfLayout maps linearly to degrees. A value of 1.0 gives a quarter turn, 0.5 gives
		// 45 degrees, and values above 1 turn past 90.
		final float angle = scaleOfLayout * 90f;
		mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
	}

	/** 恢复图片的旋转效果 */
	private void resetImageRotation() {
		mHeaderImageMatrix.reset();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
	}

	/** 将文字按Html解析 */
	@SuppressLint("NewApi")
	private CharSequence wrapHtmlLabel(String label) {
		// In the layout editor the plain label is returned without Html parsing.
		if (isInEditMode()) {
			return label;
		}

		try {
			// Any parse failure falls back to the raw label text.
			return Html.fromHtml(label);
		} catch (Exception e) {
			return label;
		}
	}

	/** 按最大的图片更新图片框大小 */
	private void updateImageSize() {
		ViewGroup.LayoutParams layoutParams = mHeaderImageFrame.getLayoutParams();
		// Before the frame has layout params there is nothing to resize, so the call is skipped.
		if (null == layoutParams) {
			return;
		}

		int width = 0, height = 0;
		// This takes the largest intrinsic width and height over the three drawables. For example,
		// loading 40x40 and pull 60x30 give a 60x40 frame. A drawable without an intrinsic size
		// reports -1, which never beats the starting 0.
		for (Drawable drawable : new Drawable[] { mLoadingDrawable,
				mPullDrawable, mReleaseDrawable }) {
			if (null != drawable) {
				width = Math.max(width, drawable.getIntrinsicWidth());
				height = Math.max(height, drawable.getIntrinsicHeight());
			}
		}

		// A result of 0, when no drawable has a positive size, becomes WRAP_CONTENT.
		if (width == 0) {
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		if (height == 0) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		layoutParams.width = width;
		layoutParams.height = height;

		mHeaderImageFrame.setLayoutParams(layoutParams);
	}

	/** 以图片中心作为旋转中心 */
	private void updatePullSize(Drawable drawable) {
		if (null == drawable) {
			return;
		}

		// The pivot is the drawable's centre in image coordinates, so a 48x48 image gives (24,
		// 24). A null image keeps the previous pivot.
		mRotationPivotX = drawable.getIntrinsicWidth() / 2f;
		mRotationPivotY = drawable.getIntrinsicHeight() / 2f;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * The position only decides which view setVisibility toggles; HEADER is the default.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}

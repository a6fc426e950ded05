/*
 * Overlay view with a centered arrow that slides in and out at the top or bottom edge, chosen by
 * pull mode, and can turn the arrow by half a turn. It listens to its own slide animations: any
 * slide start makes it visible, a finished slide-out sets it GONE, and a finished slide-in leaves
 * it VISIBLE. isShowing checks the running animation before visibility, so a slide in progress
 * counts by its direction. Both rotations fill after, so the arrow keeps its last angle until its
 * animation is cleared.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.widget.pulltorefresh.PullToRefreshBase;

public class PullToRefreshIndicator extends FrameLayout implements AnimationListener {

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ImageView arrowImage;
    private Context context;

    private final Animation rotateUpAnimation;
    private final Animation rotateDownAnimation;

    public PullToRefreshIndicator(Context context, PullToRefreshBase.Mode mode) {
        super(context);

        this.context = context;
        
        arrowImage = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The same padding goes on all four margins, keeping the arrow centered with equal space
        // around it.
        int padding = getResources().getDimensionPixelSize(
                R.dimen.chatplug_indicator_internal_padding);
        lp.rightMargin = padding;
        lp.leftMargin = padding;
        lp.bottomMargin = padding;
        lp.topMargin = padding;
        addView(arrowImage, lp);

        int slideInAnimResId, slideOutAnimResId;
        // Only PULL_UP_TO_REFRESH gets the bottom-edge animations and background with an up arrow;
        // every other mode value falls to the top-edge set with a down arrow.
        switch (mode) {
            case PULL_UP_TO_REFRESH:
                slideInAnimResId = R.anim.chatplug_lib_comm_slide_in_from_bottom;
                slideOutAnimResId = R.anim.chatplug_lib_comm_slide_out_to_bottom;
                setBackgroundResource(R.drawable.chatplug_lib_shape_indicator_bottom);
                arrowImage.setImageResource(R.drawable.chatplug_lib_arrow_up);
                break;
            default:
                slideInAnimResId = R.anim.chatplug_lib_comm_slide_in_from_top;
                slideOutAnimResId = R.anim.chatplug_lib_comm_slide_out_to_top;
                setBackgroundResource(R.drawable.chatplug_lib_shape_indicator_top);
                arrowImage.setImageResource(R.drawable.chatplug_lib_arrow_down);
                break;
        }

        slideInAnimation = AnimationUtils.loadAnimation(this.context, slideInAnimResId);
        // Registering this view as listener is what drives the visibility changes in
        // onAnimationStart and onAnimationEnd.
        slideInAnimation.setAnimationListener(this);

        slideOutAnimation = AnimationUtils.loadAnimation(this.context, slideOutAnimResId);
        slideOutAnimation.setAnimationListener(this);

        final Interpolator interpolator = new LinearInterpolator();
        // Pivot 0.5f relative to self is the arrow's center; 0 to -180 degrees over 150 ms turns
        // it half a turn, and fillAfter holds it there.
        rotateUpAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(interpolator);
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);

        // The exact reverse of rotateUpAnimation, so running it after that one brings the arrow
        // back to its drawn angle.
        rotateDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(interpolator);
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);
    }

    public final boolean isShowing() {
        Animation currentAnim = getAnimation();
        // While the slide-out runs the view is still VISIBLE, yet this reports false, so a caller
        // sees the hide as already taken effect.
        if (null != currentAnim) {
            return slideInAnimation == currentAnim;
        }

        return getVisibility() == VISIBLE;
    }

    public void hide() {
        startAnimation(slideOutAnimation);
    }

    public void show() {
        // Drops any held rotation so the arrow reappears at its drawn angle rather than a leftover
        // turned one.
        arrowImage.clearAnimation();
        startAnimation(slideInAnimation);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation
     * .Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the two slide animations have this view as listener; the arrow rotations never
        // reach this method.
        if (animation == slideOutAnimation) {
            arrowImage.clearAnimation();
            setVisibility(GONE);
        } else if (animation == slideInAnimation) {
            setVisibility(VISIBLE);
        }
        // Detaching the finished animation makes isShowing fall back to the visibility just set.
        clearAnimation();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation
     * .Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do Nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation
     * .Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // Visible from the first frame so a slide-in is seen while it moves; for a slide-out the
        // view is usually already visible.
        setVisibility(VISIBLE);
    }

    public void rotateArrowUp() {
        arrowImage.startAnimation(rotateUpAnimation);
    }
    
    public void rotateArrowDown() {
        arrowImage.startAnimation(rotateDownAnimation);
    }

}

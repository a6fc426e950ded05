/*
 * Provides a three-slot switch in which an inflated indicator image slides to the chosen slot.
 * Slot changes come from taps on the three switch views, from horizontal drags on the indicator,
 * or from setCurIndex. All of them go through moveTo, which updates curIndex, animates
 * translationX over 350 ms and calls the SlideSelect listener when the animation ends. Requests
 * that arrive while an animation runs, or that target the current slot, are dropped.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.qqgamemi.plugin.dpsrp.R;

public class SwitchMoveLayout extends RelativeLayout implements View.OnClickListener {

    public static final int TOTALL_COUNT = 3;
    public static final int COMMON_WITH = 72;
    public static final int SLIDE_DISTANCE = 50;

    public interface SlideSelect {
        void onSelect(int index);
    }

    /**
     * Filled from the default display in initUI; getPixFromDip uses it for the slot width.
     */
    DisplayMetrics dm = new DisplayMetrics();
    private int curIndex = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean mIsAniming;
    private SlideSelect mSlideSelect;
    /**
     * Raw X of the touch-down, reset after each accepted drag step so that one long drag can move
     * several slots.
     */
    float fromX = 0;

    public void setCurIndex(final int curIndex) {
        // The 100 ms delay runs the move after a layout pass in most cases, since getXposition
        // needs a non-zero width. The animation always starts from slot 0, and setting the slot
        // already held does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTo(0, curIndex);
            }
        }, 100);
    }

    private ImageView animImg;
    View rootView;

    public SwitchMoveLayout(Context context) {
        super(context);
        initUI(context);
    }

    public SwitchMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public SwitchMoveLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    private void initUI(Context mContext) {
        WindowManager wMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wMgr.getDefaultDisplay().getMetrics(dm);

        rootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.move_layout, this);
        animImg = (ImageView) rootView.findViewById(R.id.animation_image);
        animImg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen X, so a drag is measured the same way even while the image
                        // moves under the finger.
                        fromX = event.getRawX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float distance = event.getRawX() - fromX;
                        // A drag must pass 50 raw pixels. Dragging left lowers the index and
                        // dragging right raises it, clamped to 0..2.
                        if (!mIsAniming && Math.abs(distance) > SLIDE_DISTANCE) {
                            int nextIndex;
                            if (distance < 0) {
                                if ((curIndex - 1) < 0) {
                                    nextIndex = 0;
                                } else {
                                    nextIndex = curIndex - 1;
                                }
                            } else {
                                if ((curIndex + 1) > (TOTALL_COUNT - 1)) {
                                    nextIndex = TOTALL_COUNT - 1;
                                } else {
                                    nextIndex = curIndex + 1;
                                }
                            }
                            moveTo(curIndex, nextIndex);
                            fromX = event.getRawX();
                        }
                        break;
                    }
                }
                // Consuming every event keeps ACTION_MOVE events flowing to this listener for the
                // whole gesture.
                return true;
            }

        });
        rootView.findViewById(R.id.switch_1).setOnClickListener(this);
        rootView.findViewById(R.id.switch_2).setOnClickListener(this);
        rootView.findViewById(R.id.switch_3).setOnClickListener(this);
    }

    public int getPixFromDip(float aDipValue) {
        return (int) (dm.density * aDipValue);
    }

    private void moveTo(int fromIndex, int toIndex) {
        // curIndex changes before the animation runs, so onAnimationEnd reports the new slot and a
        // second request for it is ignored.
        if (curIndex == toIndex || mIsAniming) return;
        curIndex = toIndex;
        mIsAniming = true;
        float fromX = getXposition(fromIndex);
        float toX = getXposition(toIndex);

        if (animImg != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImg, "translationX", fromX, toX);
            animator.setTarget(animImg);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAniming = false;
                    if (mSlideSelect != null) {
                        mSlideSelect.onSelect(curIndex);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.setDuration(350).start();
        }
    }

    private float getXposition(int index) {
        // Gap between three slots of 72 dip each. Example: width 600 px, paddingLeft 20 and
        // density 2 give (600 - 40 - 432) / 2 = 64, so slots 0, 1 and 2 sit at 0, 208 and 416 px.
        float distance = ((float) (this.getWidth() - getPaddingLeft() * 2 - getPixFromDip(COMMON_WITH) * 3)) / 2.0f;
        float po = (float) (index * (getPixFromDip(COMMON_WITH) + distance));
        // A view narrower than the three slots gives a negative gap; positions below zero are
        // clamped to 0.
        if (po < 0) {
            po = 0;
        }
        return po;
    }

    @Override
    public void onClick(View v) {
        // A click from any other view id falls back to slot 0.
        int index = 0;
        switch (v.getId()) {
            case R.id.switch_1: {
                index = 0;
                break;
            }
            case R.id.switch_2: {
                index = 1;
                break;
            }
            case R.id.switch_3: {
                index = 2;
                break;
            }
        }
        moveTo(curIndex, index);
    }

    public void setOnSlideSelect(SlideSelect slideselect) {
        mSlideSelect = slideselect;
    }

}

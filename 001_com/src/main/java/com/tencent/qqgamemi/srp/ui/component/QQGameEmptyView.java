/*
 * Shows an empty-state icon and message that swap places with a content view. The view starts
 * GONE. While auto switch is on and a content view is set, setVisibility hides the content when
 * this view becomes VISIBLE and shows the content for any other value. make adds a new empty view
 * to the given view's parent and registers that view as its content.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

public class QQGameEmptyView extends FrameLayout {
    private ImageView mEmptyIcon;
    private TextView mEmptyMsg;
    private boolean mAutoSwitch = true;
    private View mContentView;

    public QQGameEmptyView(Context context) {
        super(context);
        init();
    }

    public QQGameEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        View rtnView = inflate(getContext(), R.layout.widget_default_empty_view, null);
        addView(rtnView, params);
        mEmptyIcon = (ImageView) findViewById(R.id.empty_icon);
        mEmptyMsg = (TextView) findViewById(R.id.empty_msg);
        // mContentView is still null here, so this call leaves any content view alone.
        setVisibility(View.GONE);
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    public void setIcon(int resourceId) {
        mEmptyIcon.setImageResource(resourceId);
    }

    public void setMessage(int msgId) {
        mEmptyMsg.setText(msgId);
    }

    public void setMessage(String msg) {
        mEmptyMsg.setText(msg);
    }

    public void setAutoSwitch(boolean isAutoSwitch) {
        mAutoSwitch = isAutoSwitch;
    }

    public boolean isAutoSwitch() {
        return mAutoSwitch;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE counts as not visible, so it shows the content just as GONE does.
        if (visibility == View.VISIBLE) {
            if (isAutoSwitch() && null != mContentView) {
                mContentView.setVisibility(View.GONE);
            }
        } else {
            if (isAutoSwitch() && null != mContentView) {
                mContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null when view is null or its parent is not a ViewGroup.
     */
    public static QQGameEmptyView make(View view) {
        QQGameEmptyView emptyView = null;
        if (null != view) {
            ViewParent vp = view.getParent();
            if (null != vp && vp instanceof ViewGroup) {
                emptyView = new QQGameEmptyView(view.getContext());
                ViewGroup parent = (ViewGroup) vp;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // getLayoutParams gives the object the content view holds, so the content view's
                // own params become MATCH_PARENT too.
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                parent.addView(emptyView, params);
                // Registered after addView, so adding the still-GONE empty view does not toggle
                // the content.
                emptyView.setContentView(view);
            }
        }
        return emptyView;
    }

}

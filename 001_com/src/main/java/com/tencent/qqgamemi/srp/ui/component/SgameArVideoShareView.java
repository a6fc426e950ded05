/*
 * A share panel whose channel buttons are text views with a 30dp top icon and size-12 text, and
 * whose channel list is chosen by the app's channel mode. createChannelView inflates each button,
 * decorates it from ChannelInfo, attaches a click handler, then passes it to setupChannelView for
 * a 1dp icon gap. A click goes to the inherited shareListener and records the share type with
 * ShareTracker. setEnabled stores a flag that the click handler checks and dims the panel to half
 * opacity.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.tracking.ShareTracker;

public class SgameArVideoShareView extends com.tencent.qqgamemi.srp.ui.component.ShareView {
    public SgameArVideoShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getShareViewLayoutId() {
        return R.layout.layout_ar_share_channel_text_view;
    }

    @Override
    protected com.tencent.qqgamemi.srp.ui.component.fontview.StrokedFontTextView createChannelView(int id) {
        // Inflated without a parent, and applyLayoutParams below is empty, so the button keeps no
        // parent layout params.
        com.tencent.qqgamemi.srp.ui.component.fontview.StrokedFontTextView button = (com.tencent.qqgamemi.srp.ui.component.fontview.StrokedFontTextView) LayoutInflater.from(context)
                .inflate(getShareViewLayoutId(), null, false);
        String identify = null;
        // With no ChannelInfo for the id, the button still gets an id, styling and a click
        // handler, but no icon or text.
        com.tencent.qqgamemi.srp.ui.component.ShareView.ChannelInfo info = com.tencent.qqgamemi.srp.ui.component.ShareView.ChannelInfo.find(id);
        if (info != null) {
            identify = info.identify;

            int resId = useNormalIcon() ? info.normalResID : info.largeResID;
            Drawable image = getResources().getDrawable(resId);
            // Converts 30dp to pixels; for example, at density 3.0 the icon bounds become 90 by
            // 90.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            image.setBounds(0, 0, size, size);
            button.setCompoundDrawables(null, image, null, null);
        }
        // The click handler compares view ids, so lastShareType holds this mapped id, not the raw
        // channel id.
        button.setId(getChannelViewId(id));
        button.setTextSize(getContentTextSize());
        button.setTextColor(getResources().getColor(R.color.share_type_txt_color));
        button.setGravity(Gravity.CENTER);
        if (identify != null)
            button.setText(identify);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (shareListener == null)
                    return;
                boolean skip = false;
                int type = paramView.getId();
                // A repeat click on the same button within 1000 ms is dropped: with lastShareTime
                // at 10,000 and now at 10,600, the gap is 600, so skip is true. Clicks on a
                // different button are never skipped.
                if (lastShareType > 0
                        && type == lastShareType) {
                    // 上次分享时间小于1s，就认为是误操作
                    long now = System.currentTimeMillis();
                    skip = (now - lastShareTime) < 1000;

                    if (skip)
                        LogUtil.info("SgameArVideoShareView", "share onclick ignore, type=" + paramView.getId() +
                                ",lasttype=" + lastShareType);
                    else
                        LogUtil.info("SgameArVideoShareView", "share onclick success, type=" + paramView.getId() +
                                ",lasttype=" + lastShareType);
                }
                // 禁用时不响应分享
                if (!skip && enabled) {
                    // Only accepted clicks update the time, so ignored repeats do not extend the 1
                    // s window.
                    lastShareType = type;
                    lastShareTime = System.currentTimeMillis();
                    if (shareListener != null) {
                        ShareTracker.getInstance().setShareType(lastShareType);
                        shareListener.onShare(paramView);
                    }
                }
            }
        });

        setupChannelView(button);
        return button;
    }

    @Override
    protected boolean useNormalIcon() {
        return true;
    }

    @Override
    protected float getContentTextSize() {
        return 12.0f;
    }

    @Override
    public void initChannels() {
        // Mode 1 uses the primary list and any other value uses the secondary one. A null or empty
        // configured array falls back to the built-in default.
        int used = com.tencent.qqgamemi.srp.common.AppState.getInstance().getChannelMode();
        if (used == 1) {
            int[] arr = PluginConfig.getInstance().getPrimaryShareChannels();
            if (arr != null && arr.length > 0)
                addChannels(0, arr);
            else
                addChannels(0, PRIMARY_CHANNELS);
        } else {
            int[] arr = PluginConfig.getInstance().getSecondaryShareChannels();
            if (arr != null && arr.length > 0)
                addChannels(0, arr);
            else
                addChannels(0, SECONDARY_CHANNELS);
        }
    }

    @Override
    protected void applyLayoutParams(com.tencent.qqgamemi.srp.ui.component.fontview.StrokedFontTextView button, LinearLayout.LayoutParams param) {

    }

    @Override
    protected void setupChannelView(com.tencent.qqgamemi.srp.ui.component.fontview.StrokedFontTextView button) {
        super.setupChannelView(button);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        button.setCompoundDrawablePadding(size);
    }

    /**
     * Kept separately from View's own enabled state because the click listener reads this field.
     */
    private boolean enabled = true;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        this.enabled = enabled;

        // 半透效果
        setAlpha(enabled ? 1f : 0.5f);
    }
}

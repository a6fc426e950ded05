/*
 * Binds each video row of a large-panel list, reusing the upload and share handling of
 * VideoUploadShareAdapter and adding an empty state. newHolder looks up the content layout, the
 * empty layout and its toast text in the large-panel item layout. bindHolder runs the parent
 * binding first, then shows either the content or the empty layout depending on whether the row's
 * video has a URL.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;

public class MomentLargePanelAdapter extends VideoUploadShareAdapter<MomentLargePanelAdapter.ViewHolder>{
    /**
     * Kept from the constructor so bindHolder can read string resources for the empty-state text.
     */
    private Context context4;
    public static class ViewHolder extends VideoUploadShareAdapter.ViewHolder {

        private LinearLayout contentLayout;
        private LinearLayout emptyLayout;
        private TextView emptyToastText;
    }

    public MomentLargePanelAdapter(Context context) {
        super(context);
        context4 = context ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.moment_generate_list_item_large_panel;
    }

    @Override
    protected ViewHolder newHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        holder.emptyLayout = (LinearLayout) view.findViewById(R.id.content_no_layout);
        holder.emptyToastText = (TextView)view.findViewById(R.id.txt_toast);
        return holder;
    }

    @Override
    protected void bindHolder(ViewHolder holder, int i) {
        super.bindHolder(holder, i);
        VideoItem videoItem = getVideoItem(i);
        if(videoItem != null) {
            // A null or empty videoUrl counts as no video. When getVideoItem returns null, both
            // layouts keep whatever visibility they already had.
            if(TextUtils.isEmpty(videoItem.videoUrl)) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                String toastText = "";
                // Type 0 selects empty_allvideo_toast; any other value, such as 1, selects
                // empty_smallvideo_toast.
                if(videoItem.videoType == 0) {
                    toastText = context4.getResources().getString(R.string.empty_allvideo_toast);
                }else {
                    toastText = context4.getResources().getString(R.string.empty_smallvideo_toast);
                }
                holder.emptyToastText.setText(toastText);
            }else {
                // Both visibilities are set in each branch, so a holder reused from an empty row
                // does not keep its empty layout showing.
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.emptyLayout.setVisibility(View.GONE);
            }
        }
        
    }

    @Override
    protected void onItemShared(VideoItem video, int uploadId) {
        // nothing to do in large panel

    }

    @Override
    protected void onItemSaved(VideoItem video, int uploadId) {
        // nothing to do in large panel
    }
    
}

/*
 * Adapter for the small share panel's moment-video list, built on AbsMomentVideoUploadListAdapter.
 * createViewHolder finds a content layout, an empty-state layout and its toast text.
 * bindViewHolder runs the base binding, then shows either the content or the empty placeholder,
 * depending on whether the item's video path is empty.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;

public class MomentVideoShareSmallPanelAdapter extends
		AbsMomentVideoUploadListAdapter<MomentVideoShareSmallPanelAdapter.ViewHolder> {
	
	private Context mContext;

	public MomentVideoShareSmallPanelAdapter(Context context) {
		super(context);
		mContext = context;
	}

	public static class ViewHolder extends AbsMomentVideoUploadListAdapter.ViewHolder {
		private LinearLayout mContentLayout;
		private LinearLayout mEmptyLayout;
		private TextView mEmptyToast;
	}

	@Override
	protected ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mContentLayout = (LinearLayout) convertView
				.findViewById(R.id.content_layout);
		holder.mEmptyLayout = (LinearLayout) convertView
				.findViewById(R.id.content_no_layout);
		holder.mEmptyToast = (TextView) convertView
				.findViewById(R.id.txt_toast);
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, int position) {
		
		super.bindViewHolder(holder, position);
		VideoItem item = getItem(position);
		if (item == null) {
			return;
		}

		if (TextUtils.isEmpty(item.videoPath)) {
			holder.mContentLayout.setVisibility(View.GONE);
			holder.mEmptyLayout.setVisibility(View.VISIBLE);
			
			String emptydesc;
			if (item.priority == 0) {
				emptydesc = mContext.getResources().getString(R.string.empty_allvideo_toast);
			} else {
				emptydesc = mContext.getResources().getString(R.string.empty_smallvideo_toast);
			}
			
			holder.mEmptyToast.setText(emptydesc);
		} else {
			holder.mContentLayout.setVisibility(View.VISIBLE);
			holder.mEmptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.moment_generate_list_item_small_panel;
	}

	@Override
	protected void onSaveBtnClicked(VideoItem item, int position) {
	}

	@Override
	protected void onShareBtnClicked(VideoItem item, int position) {
	}
}

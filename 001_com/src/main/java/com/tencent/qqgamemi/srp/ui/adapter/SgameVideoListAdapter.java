/*
 * Binds rows of a video list and adds a label image to each row. The label is chosen from
 * substrings of the video's description, or, for a non-local video with no text match, from a
 * query through AppHelper. createViewHolder finds each row's views and wires the cover click.
 * bindViewHolder works out a drawable id, where -1 means none, and shows or hides the label image
 * to match.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.qqgamemi.plugin.AppHelper;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.ui.component.ShareView;
import com.tencent.qqgamemi.srp.util.DeviceUtil;

public class SgameVideoListAdapter  extends VideoListAdapter2<SgameVideoListAdapter.ViewHolder> {
	
	private String TAG = "SgameVideoListAdapter";
	
	public SgameVideoListAdapter(Context cxt) {
		super(cxt);
	}
	
	@Override
	protected ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.videoCover = (AsyncMarkImageView) convertView.findViewById(R.id.video_cover);
		holder.recordTimeText = (TextView) convertView.findViewById(R.id.txt_record_time);
		holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
		holder.totalSizeText = (TextView) convertView.findViewById(R.id.txt_total_size);
		holder.dateTimeText = (TextView) convertView.findViewById(R.id.txt_date_time);
		holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
		holder.shareButton = (Button) convertView.findViewById(R.id.btn_share);
		holder.uploadStatusText = (TextView) convertView.findViewById(R.id.txt_upload_statu);
		holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.upload_progress);
		holder.lineDriver = convertView.findViewById(R.id.line_driver);
		holder.shareView = (ShareView) convertView.findViewById(R.id.shareView);
		holder.contentBar = convertView.findViewById(R.id.content_bar);
		holder.labelImage = (ImageView) convertView.findViewById(R.id.label_new_moment_video);
		holder.shareView.init();
		holder.videoCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list position is read from a view tag. A cover clicked before that tag is
				// set is ignored.
				Object tag = v.getTag(R.id.tag_List_position);
				if(tag == null) return;
				int position = (Integer)tag;
				VideoInfo videoInfo = videoList.get(position);
				onItemClick(videoInfo);
				// After reporting the click, any VideoCache entry for the video's local URL is
				// removed.
				if (VideoCache.isCached(videoInfo.localSourceUrl)) {
					VideoCache.remove(videoInfo.localSourceUrl);
				}
			}
		});
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, VideoInfo item) {
		boolean isLocalVideo = DeviceUtil.isLocalFile(item.localSourceUrl);
		int labelResId = findLabelResId(item.fileDesc, isLocalVideo);
		//查询超神信息
		if (!isLocalVideo && labelResId == -1) {
			labelResId = findCsLabelResId(item.localSourceUrl);
		}
		
		if (labelResId == -1) {
			holder.labelImage.setVisibility(View.GONE);
		} else {
			holder.labelImage.setImageResource(labelResId);
			holder.labelImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pairs each drawable with the substring that selects it in a description. Declaration order
	 * matters because findLabelResId keeps the last match.
	 */
	enum Label {

		CS(R.drawable.cs, "超神"), 
		MVP(R.drawable.mvp, "MVP"), 
		TRIPLE(R.drawable.triple, "三杀"), 
		QUATARY(R.drawable.quatary, "四杀"), 
		PENTA(R.drawable.penta, "五杀");

		String value;
		int resId;

		Label(int id, String str) {
			this.value = str;
			this.resId = id;
		}
	}
	
	/**
	 * Returns -1 for empty text. The loop does not stop early, so a description containing both
	 * the MVP and PENTA strings yields PENTA. Local videos skip MVP and CS, and remote videos skip
	 * CS.
	 */
	private int findLabelResId(String desc, boolean isLocalVideo) {
		int rn = -1;
		if (!TextUtils.isEmpty(desc)) {
			for (Label l : Label.values()) {
				if (isLocalVideo) {
					if (l == Label.MVP || l == Label.CS) {
						continue;
					}
				} else {
					if (l == Label.CS) {
						continue;
					}
				}
				if (desc.contains(l.value)) {
					rn = l.resId;
				}
			}
		}
		
		return rn;
	}
	
	/**
	 * Any non-empty query result selects the CS drawable.
	 */
	private int findCsLabelResId(String id) {
		String retStr = AppHelper.instance.queryCsLabel(id);
		return TextUtils.isEmpty(retStr) ? -1 : Label.CS.resId;
	}

	

	@Override
	int getLayoutResId() {
		return R.layout.video_list_item;
	}
	
	/**
	 * Adds only the label image to the base holder's views.
	 */
	public static class ViewHolder extends BaseViewHolder{
		private ImageView labelImage;
	}

}

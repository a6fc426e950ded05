/*
 * Supplies the row layout, view holder and per-row binding for a video list panel, on top of
 * VideoUploadShareAdapter. createViewHolder finds a content area, an empty-state area and a
 * message text in each inflated row. bindViewHolder runs the superclass binding first, then shows
 * one of the two areas depending on whether the row's VideoItem has a path.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;

public class LargePanelAdapter extends VideoUploadShareAdapter<LargePanelAdapter.LargePanelViewHolder>
{
  /**
   * Kept so bindViewHolder can load the empty-state message strings from resources.
   */
  private Context context3;

  public LargePanelAdapter(Context paramContext)
  {
    super(paramContext);
    this.context3 = paramContext;
  }

  @Override
  protected int getItemLayout()
  {
    return R.layout.moment_generate_list_item_large_panel;
  }

  @Override
  protected LargePanelViewHolder createViewHolder(View paramView)
  {
    LargePanelViewHolder localLargePanelViewHolder = new LargePanelViewHolder();
    localLargePanelViewHolder.contentLayout = ((LinearLayout)paramView.findViewById(R.id.content_layout));
    localLargePanelViewHolder.emptyLayout = ((LinearLayout)paramView.findViewById(R.id.content_no_layout));
    localLargePanelViewHolder.toastText = ((TextView)paramView.findViewById(R.id.txt_toast));
    return localLargePanelViewHolder;
  }

  @Override
  protected void bindViewHolder(LargePanelViewHolder paramLargePanelViewHolder, int paramInt)
  {
    super.bindViewHolder(paramLargePanelViewHolder, paramInt);
    VideoItem localVideoItem = getVideoItem(paramInt);
    // When getVideoItem returns null, neither area's visibility is touched and the row keeps
    // whatever state its holder had before.
    if (localVideoItem != null)
    {
      // A null or "" path means there is no video, so the content area is hidden and the empty
      // area with its message is shown instead.
      if (TextUtils.isEmpty(localVideoItem.path))
      {
        paramLargePanelViewHolder.contentLayout.setVisibility(View.GONE);
        paramLargePanelViewHolder.emptyLayout.setVisibility(View.VISIBLE);
        String localObject;
        // Type 0 selects the all-videos message; every other type value falls through to the
        // small-video message.
        if (localVideoItem.type == 0)
          localObject = this.context3.getResources().getString(R.string.empty_allvideo_toast);
        else
          localObject = this.context3.getResources().getString(R.string.empty_smallvideo_toast);
        paramLargePanelViewHolder.toastText.setText(localObject);
      }
      else
      {
        // Both areas are set on every bind, so a holder that last showed the empty state is
        // switched back to content.
        paramLargePanelViewHolder.contentLayout.setVisibility(View.VISIBLE);
        paramLargePanelViewHolder.emptyLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Left empty, so this panel does no per-video work when a video is bound or finished.
   */
  @Override
  protected void bindVideo(VideoItem paramVideoItem, int paramInt)
  {
  }

  @Override
  protected void finishVideo(VideoItem paramVideoItem, int paramInt)
  {
  }

  public static class LargePanelViewHolder extends VideoUploadShareAdapter.ViewHolder
  {
    /**
     * Filled once in createViewHolder from the row's views and read on each bind.
     */
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView toastText;
  }
}

/*
 * Binds rows of the small video panel on top of VideoUploadShareAdapter, using its own row layout.
 * createViewHolder looks up a content area, an empty-state area and a message text in each row.
 * bindViewHolder calls the superclass binding, then shows the content area when the row's
 * VideoItem has a path and the empty area with a message when it has none.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.moment.VideoItem;

public class SmallPanelAdapter extends VideoUploadShareAdapter<SmallPanelAdapter.SmallPanelViewHolder>
{
  /**
   * Held so the empty-state messages can be read from resources during binding.
   */
  private Context context4;

  public SmallPanelAdapter(Context paramContext)
  {
    super(paramContext);
    this.context4 = paramContext;
  }

  @Override
  protected int getItemLayout()
  {
    return R.layout.moment_generate_list_item_small_panel;
  }

  @Override
  protected SmallPanelViewHolder createViewHolder(View paramView)
  {
    SmallPanelViewHolder localSmallPanelViewHolder = new SmallPanelViewHolder();
    localSmallPanelViewHolder.contentLayout = ((LinearLayout)paramView.findViewById(R.id.content_layout));
    localSmallPanelViewHolder.emptyLayout = ((LinearLayout)paramView.findViewById(R.id.content_no_layout));
    localSmallPanelViewHolder.toastText = ((TextView)paramView.findViewById(R.id.txt_toast));
    return localSmallPanelViewHolder;
  }

  @Override
  protected void bindViewHolder(SmallPanelViewHolder paramSmallPanelViewHolder, int paramInt)
  {
    super.bindViewHolder(paramSmallPanelViewHolder, paramInt);
    VideoItem localVideoItem = getVideoItem(paramInt);
    // A null item leaves the row's current visibility unchanged, since nothing in this branch
    // runs.
    if (localVideoItem != null)
    {
      // Both null and "" paths count as no video: content is hidden and the empty area shown.
      if (TextUtils.isEmpty(localVideoItem.path))
      {
        paramSmallPanelViewHolder.contentLayout.setVisibility(View.GONE);
        paramSmallPanelViewHolder.emptyLayout.setVisibility(View.VISIBLE);
        String localObject;
        // Only type 0 gets the all-videos text; any other type shows the small-video text.
        if (localVideoItem.type == 0)
          localObject = this.context4.getResources().getString(R.string.empty_allvideo_toast);
        else
          localObject = this.context4.getResources().getString(R.string.empty_smallvideo_toast);
        paramSmallPanelViewHolder.toastText.setText(localObject);
      }
      else
      {
        // Visibility is reset here as well, so a holder that showed the empty area before returns
        // to the content view.
        paramSmallPanelViewHolder.contentLayout.setVisibility(View.VISIBLE);
        paramSmallPanelViewHolder.emptyLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Empty on purpose for this panel: binding or finishing a video triggers nothing.
   */
  @Override
  protected void bindVideo(VideoItem paramVideoItem, int paramInt)
  {
  }

  @Override
  protected void finishVideo(VideoItem paramVideoItem, int paramInt)
  {
  }

  public static class SmallPanelViewHolder extends VideoUploadShareAdapter.ViewHolder
  {
    /**
     * Looked up once in createViewHolder and used by every later bind of the same row.
     */
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView toastText;
  }
}

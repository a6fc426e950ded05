/*
 * Builds a horizontal row of clickable cells from a SwipeMenu's items and reports which cell was
 * tapped. The constructor adds one cell per item in iteration order, giving each cell its
 * zero-based index as view id. onClick passes that id to the listener as the item index, but only
 * while the state from setLayout reports enabled.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

import java.util.Iterator;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener
{
    private SwipeMenuListView listView;
    private SwipeMenu menu;
    private OnSwipeItemClickListener onItemClickListener;
    private SwipeMenuState state;

    /**
     * 所在的位置
     */
    private int position;

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView)
    {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;
        int i = 0;

        Iterator<SwipeMenuItem> itr = menu.getMenuItems().iterator();

        while (itr.hasNext()) {
            SwipeMenuItem item = itr.next();
            // The counter gives ids 0, 1, 2 for a three-item menu, matching the index later passed
            // to onItemClick.
            addItem(item, i++);
        }
    }

    private void addItem(SwipeMenuItem item, int id)
    {
        // Each cell takes the item's own width and fills the row's height.
        LayoutParams params = new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);

        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(params);
        parent.setBackgroundDrawable(item.getBackground());
        parent.setOnClickListener(this);
        addView(parent);

        // The icon lands above the title because the cell stacks vertically; an item with neither
        // still yields an empty, clickable cell.
        if (item.getIcon() != null) {
            parent.addView(createIcon(item));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitle(item));
        }

    }

    private ImageView createIcon(SwipeMenuItem item)
    {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return iv;
    }

    private TextView createTitle(SwipeMenuItem item)
    {
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(item.getTitleSize());
        title.setTextColor(item.getTitleColor());
        return title;
    }

    @Override
    public void onClick(View v)
    {

        // state is read without a null check, so setLayout must be called before a click arrives
        // while a listener is set.
        if (onItemClickListener != null && state.isEnabled()) {
            // v.getId() is the cell index from addItem, so tapping the second cell reports 1.
            onItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener()
    {
        return onItemClickListener;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void setLayout(SwipeMenuState state)
    {
        this.state = state;
    }

    public static interface OnSwipeItemClickListener
    {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

}

package com.tencent.qqgamemi.srp.ui.component.listview.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps each row of an adapter in a SwipeMenuLayout with a menu from createMenu; a click on a menu
 * cell reaches onMenuItemClick with the row's position.
 */
public class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

    private final ListAdapter mAdapter;
    private final Context mContext;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        mAdapter = adapter;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            layout.closeMenu();
            mAdapter.getView(position, layout.getContentView(), parent);
        } else {
            View contentView = mAdapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(mContext);
            createMenu(menu);
            SwipeMenuView menuView = new SwipeMenuView(menu, (SwipeMenuListView) parent);
            menuView.setOnSwipeItemClickListener(this);
            layout = new SwipeMenuLayout(contentView, menuView);
        }
        layout.getMenuView().setPosition(position);
        if (mAdapter instanceof BaseSwipListAdapter) {
            layout.setSwipEnable(((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position));
        }
        return layout;
    }

    public void createMenu(SwipeMenu menu) {
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        onMenuItemClick(new SwipeMenuViewHolder(view.getPosition()), menu, index);
    }

    public void onMenuItemClick(SwipeMenuViewHolder holder, SwipeMenu menu, int index) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }
}

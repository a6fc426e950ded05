/*
 * Maps a sectioned data source onto a flat list. Subclasses supply counts, items and views.
 * getCount, getItem, getItemViewType, getViewTypeCount and getView first make sure the position
 * map exists, then look up the flat position in it. The map is a SparseArray keyed by flat
 * position; it stores each row's section, its position within the section (-1 for a header) and
 * its view type. Content view types are shifted above the largest header type, so the two ranges
 * never overlap.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens sections into one list: each section gives a header row followed by its content rows.
 * The mapping is built on first use and rebuilt in notifyDataSetChanged or notifyDataSetInvalidated.
 */
public abstract class SectionListAdapter extends BaseAdapter {
    /**
     * Holds the view type with the header offset already applied for content rows.
     */
    private static final class PositionInfo {
        public static final int SECTION_POSITION_HEADER = -1;

        int section;

        int position;

        int viewType;

        public PositionInfo(int section, int position, int viewType) {
            this.section = section;
            this.position = position;
            this.viewType = viewType;
        }
    }

    private SparseArray<PositionInfo> mPositionInfos;
    private int mTotalItemCount;
    /**
     * 2 before the first build (one header type, one content type); recomputed on every rebuild.
     */
    private int mTotalViewTypeCount = 2;

    protected abstract int getSectionCount();

    protected abstract int getContentCountInSection(int section);

    /**
     * Called only for content rows, with position in 0..getContentCountInSection(section)-1.
     */
    public abstract Object getItem(int section, int position);

    /**
     * The largest header type over all sections sets the offset added to every content type.
     */
    public int getSectionHeaderViewType(int section) {
        return 0; // 默认为0
    }

    /**
     * Local to the content range; the header offset is added later, so 0 here does not clash with
     * header type 0.
     */
    public int getContentViewTypeInSection(int section, int position) {
        return 0; // 默认为0
    }

    protected abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    protected abstract View getContentViewInSection(int section, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Builds the map on first use.
        initPositionInfo();
        return mTotalItemCount;
    }

    @Override
    public Object getItem(int position) {
        initPositionInfo();

        PositionInfo pointInfo = mPositionInfos.get(position);
        // Positions missing from the map and header rows both return null.
        if (pointInfo == null || pointInfo.position == PositionInfo.SECTION_POSITION_HEADER) {
            return null; // 头默认控件
        }

        return getItem(pointInfo.section, pointInfo.position);
    }

    @Override
    public long getItemId(int position) {
        // The flat position is the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        initPositionInfo();

        PositionInfo positionInfo = mPositionInfos.get(position);
        if (positionInfo == null) {
            // Positions missing from the map get type 0.
            return 0;
        }
        return positionInfo.viewType;
    }

    @Override
    public int getViewTypeCount() {
        initPositionInfo();
        return mTotalViewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        initPositionInfo();

        // position must be in 0..getCount()-1; SparseArray.get returns null for any other key.
        PositionInfo pointInfo = mPositionInfos.get(position);

        if (pointInfo.position == PositionInfo.SECTION_POSITION_HEADER) {
            return getSectionHeaderView(pointInfo.section, convertView, parent);
        } else {
            return getContentViewInSection(pointInfo.section, pointInfo.position, convertView, parent);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before notifying means the list reads counts and types from the new map.
        updatePositionInfo();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updatePositionInfo();
        super.notifyDataSetInvalidated();
    }

    /**
     * Builds only on the first call; later data changes need a notify method to rebuild.
     */
    private void initPositionInfo() {
        if (mPositionInfos == null) {
            mPositionInfos = new SparseArray<PositionInfo>();
            updatePositionInfo();
        }
    }

    private void updatePositionInfo() {
        // Creates the array when a notify method comes first; when called from initPositionInfo
        // the array already exists, so this does not recurse.
        initPositionInfo();

        mPositionInfos.clear();

        // 取得section header 的最大 viewType
        int maxSectionHeaderViewType = 0;
        // This first pass finds the header offset before any content type is computed.
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            maxSectionHeaderViewType = Math.max(getSectionHeaderViewType(section), maxSectionHeaderViewType);
        }

        int maxSectionContentViewType = 0;
        int totalItemCount = 0;
        for (int section = 0; section < sectionCount; section++) {
            int headerViewType = getSectionHeaderViewType(section);
            mPositionInfos.put(totalItemCount, new PositionInfo(section, PositionInfo.SECTION_POSITION_HEADER,
                    headerViewType));
            totalItemCount++;

            int sectionContentCount = getContentCountInSection(section);
            for (int position = 0; position < sectionContentCount; position++) {
                int viewType = getContentViewTypeInSection(section, position);
                // E.g. header types 0 and 1 give a max of 1, so content type 0 becomes 2 and
                // content type 2 becomes 4.
                int realViewType = maxSectionHeaderViewType + 1 + viewType; // section
                                                                            // header
                                                                            // viewType
                                                                            // offset
                maxSectionContentViewType = Math.max(realViewType, maxSectionContentViewType);
                mPositionInfos.put(totalItemCount, new PositionInfo(section, position, realViewType));
                totalItemCount++;
            }
        }

        mTotalItemCount = totalItemCount;
        // With those numbers the count is 1 + 1 + 4 + 1 = 7, above every type in the map; with no
        // sections it is 0 + 1 + 0 + 1 = 2.
        mTotalViewTypeCount = maxSectionHeaderViewType + 1 + maxSectionContentViewType + 1;
    }
}

/*
 * Flattens sectioned data into one list adapter. Subclasses report the section count, the items
 * per section and each item and view. A SparseArray maps each flat position to a (section, index)
 * pair. The map is built on first access and rebuilt on each notifyDataSetChanged or
 * notifyDataSetInvalidated. Each section gets its own view type, so recycled views are reused only
 * within their section.
 */
package com.tencent.qqgamemi.srp.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSectionAdapter extends BaseAdapter {
	public static String TAG = "BaseSectionAdapter";

	/**
	 * Total item count; it is valid only after the map has been built.
	 */
	private int allCount = 0;
	private int viewTypeCount = 0;
	/**
	 * Stays null until first access; after that only the notify methods rebuild it, so subclass
	 * data changes show only once notify is called.
	 */
	private SparseArray<PositionInfo> positionInfos = null;

	protected abstract int getSectionCount();

	public abstract int getContentCountInSection(int section);

	public abstract Object getItem(int section, int position);

	protected abstract View getContentViewInSection(int section, int position, View convertView,
                                                    ViewGroup parent);

	private void initPositionWrapper() {
		if (null == positionInfos) {
		    positionInfos = new SparseArray<PositionInfo>();
			updatePositionWrapper();
		}
	}
	
	/**
	 * Example: section counts 2, 0 and 3 map positions 0–1 to (0,0),(0,1) and positions 2–4 to
	 * (2,0)…(2,2), giving allCount 5. An empty section adds no entries.
	 */
	private void updatePositionWrapper() {
	    if (positionInfos == null) {
	        initPositionWrapper();
	    } else {
	        positionInfos.clear();
	        int count = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                int contentCount = getContentCountInSection(i);
                for (int j = 0; j < contentCount; j++) {
                    positionInfos.put(count, new PositionInfo(i, j));
                    count++;
                }
            }
            allCount = count;
	    }
	}

	@Override
	public int getCount() {
		initPositionWrapper();
		return allCount;
	}

	@Override
	public Object getItem(int position) {
	    initPositionWrapper();
		PositionInfo info = positionInfos.get(position);
		return getItem(info.section, info.position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		initPositionWrapper();
		PositionInfo info = positionInfos.get(position);
		return getContentViewInSection(info.section, info.position, convertView, parent);
	}
	
	@Override
	public int getViewTypeCount() {
	    // One view type per section known at first call (at least one); list views cache this count.
	    if (viewTypeCount == 0) {
	        viewTypeCount = Math.max(1, getSectionCount());
	    }
	    return viewTypeCount;
	}
	
	@Override
	public int getItemViewType(int position) {
	    initPositionWrapper();
        PositionInfo info = positionInfos.get(position);
        // Sections at or past the count fixed on the first call get IGNORE_ITEM_VIEW_TYPE. For
        // example, with 3 sections at first and a 4th added later, section 3's views are not
        // recycled.
        return info.section < getViewTypeCount() ? info.section : IGNORE_ITEM_VIEW_TYPE;
	}

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before observers are told, so the list's next getCount sees the new total.
        updatePositionWrapper();
        super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated() {
        updatePositionWrapper();
        super.notifyDataSetInvalidated();
    }

    public PositionInfo getPositionInfo(int postion) {
        initPositionWrapper();
        // Returns null when there are no items at all; otherwise the SparseArray lookup gives null
        // for an unmapped position.
        return (positionInfos.size() == 0)? null:positionInfos.get(postion);
	}

	static class PositionInfo {
		int section;
		int position;
		
		public PositionInfo(int s, int p) {
			this.section = s;
			this.position = p;
		}
		
		@Override
		public String toString() {
			return "PositionInfo{" +
					"section=" + section +
					", position=" + position +
					'}';
		}
	}

}

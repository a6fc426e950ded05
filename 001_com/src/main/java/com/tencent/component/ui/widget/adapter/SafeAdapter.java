/*
 * Base adapter holding a list of items for subclasses to render, with getCount, getItem and
 * isEnabled guarding against a missing list or an out-of-range position. setDatas stores a copy
 * without null elements and swaps it in on the main thread, posting the swap through a main-looper
 * handler when called elsewhere, so the list and its change notice move together on that thread.
 */
package com.tencent.component.ui.widget.adapter;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.tencent.component.annotation.PluginApi;

import java.util.ArrayList;
import java.util.List;

@PluginApi(since = 4)
public abstract class SafeAdapter<T> extends BaseAdapter {
	/**
	 * Null until setDatas receives a non-null list; a null list counts as empty.
	 */
	private List<T> mDatas;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	@PluginApi(since = 4)
	public SafeAdapter() {
	}

	@PluginApi(since = 4)
	public boolean isEnabled(int position) {
		// Positions at or past the end report disabled instead of reaching BaseAdapter.
		if (this.mDatas == null || position >= this.mDatas.size()) {
			return false;
		}
		return super.isEnabled(position);
	}

	@PluginApi(since = 4)
	public List<T> getDatas() {
		return this.mDatas;
	}

	@PluginApi(since = 4)
	public void setDatas(List<T> datas) {
		// Example: [a, null, b] becomes a new list [a, b]; the caller's list is not kept, so later
		// edits to it do not show here.
		List tempDatas = null;
		if (datas != null) {
			tempDatas = new ArrayList();
			for (T object : datas) {
				if (object != null) {
					tempDatas.add(object);
				}
			}
		}

		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.mDatas = tempDatas;
			notifyDataSetChangedInternal();
		} else {
			// Off the main thread the swap happens later, so getDatas returns the old list until
			// the posted task runs.
			final List<T> list = tempDatas;
			this.mUIHandler.post(new Runnable() {
				public void run() {
					SafeAdapter.this.mDatas = list;
					SafeAdapter.this.notifyDataSetChangedInternal();
				}
			});
		}
	}

	private void notifyDataSetChangedInternal() {
		super.notifyDataSetChanged();
	}

	@PluginApi(since = 4)
	public void notifyDataSetChanged() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyDataSetChangedInternal();
		} else {
			this.mUIHandler.post(new Runnable() {
				public void run() {
					SafeAdapter.this.notifyDataSetChangedInternal();
				}
			});
		}
	}

	@PluginApi(since = 4)
	public int getCount() {
		return this.mDatas == null ? 0 : this.mDatas.size();
	}

	@PluginApi(since = 4)
	public T getItem(int position) {
		// Returns null for a missing list or a position at or past the size.
		if ((this.mDatas != null) && (this.mDatas.size() > position)) {
			return this.mDatas.get(position);
		}
		return null;
	}

	@PluginApi(since = 4)
	public long getItemId(int position) {
		return position;
	}
}

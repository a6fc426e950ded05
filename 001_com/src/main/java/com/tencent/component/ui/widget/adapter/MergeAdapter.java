/*
 * Presents several list adapters as one list by laying their items end to end in the order they
 * were added. Each position lookup walks the children, subtracting each child's count until the
 * position falls inside one, then delegates with that local position. One observer is registered
 * on every child and turns any child change into a change notice for the merged adapter. Change
 * notices and removals requested off the main thread are posted to a main-looper handler, so
 * observers hear of them on that thread.
 */
package com.tencent.component.ui.widget.adapter;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.tencent.component.annotation.PluginApi;

import java.util.ArrayList;

@PluginApi(since = 4)
public class MergeAdapter extends BaseAdapter {
	/**
	 * Child adapters in display order; add accepts only ListAdapter, so isEnabled can cast each
	 * entry.
	 */
	private final ArrayList<Adapter> adapterList;
	/**
	 * Bound to the main looper; runs the work that other threads post.
	 */
	private Handler mUIHandler;

	/**
	 * A single instance shared by every child, so unregistering it in remove detaches exactly what
	 * add registered.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			MergeAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			MergeAdapter.this.notifyDataSetChanged();
		}

	};

	@PluginApi(since = 4)
	public MergeAdapter() {
		this.adapterList = new ArrayList();
		this.mUIHandler = new Handler(Looper.getMainLooper());
	}

	@PluginApi(since = 4)
	public void add(ListAdapter adapter) {
		// A null or already present adapter is ignored, so add never registers the observer twice
		// on one adapter.
		if ((adapter != null) && (!this.adapterList.contains(adapter))) {
			this.adapterList.add(adapter);
			registerDataSetObserverForAdapter(adapter);
		}
	}

	@PluginApi(since = 4)
	protected void registerDataSetObserverForAdapter(ListAdapter adapter) {
		adapter.registerDataSetObserver(this.mDataSetObserver);
	}

	@PluginApi(since = 4)
	public void remove(final ListAdapter adapter) {
		if (adapter == null) {
			return;
		}

		// On the main thread the child is detached and dropped at once; elsewhere the same work is
		// posted, so the adapter stays in the list until the handler runs it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			try {
				adapter.unregisterDataSetObserver(this.mDataSetObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.adapterList.remove(adapter);
			notifyDataSetChanged();
		} else
			this.mUIHandler.post(new Runnable() {
				public void run() {
					MergeAdapter.this.adapterList.remove(adapter);
					try {
						adapter.unregisterDataSetObserver(MergeAdapter.this.mDataSetObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MergeAdapter.this.notifyDataSetChanged();
				}
			});
	}

	private void notifyDataSetChangedInternal() {
		// Goes straight to BaseAdapter, skipping the thread check in the public override.
		super.notifyDataSetChanged();
	}

	@PluginApi(since = 4)
	public void notifyDataSetChanged() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyDataSetChangedInternal();
		} else {
			this.mUIHandler.post(new Runnable() {
				public void run() {
					MergeAdapter.this.notifyDataSetChangedInternal();
				}
			});
		}
	}

	@PluginApi(since = 4)
	public int getCount() {
		// Sum of all child counts; 0 when no adapter has been added.
		return getCount(this.adapterList);
	}

	@PluginApi(since = 4)
	public Object getItem(int position) {
		Object result = null;

		int len = this.adapterList.size();
		for (int i = 0; i < len; ++i) {
			Adapter adapter = this.adapterList.get(i);

			int size = adapter.getCount();

			// Example: children of sizes 3 and 5, position 4: 4 is not below 3, so position
			// becomes 1 and the second child's item 1 is returned. A position past the total
			// leaves result null.
			if (position < size) {
				result = adapter.getItem(position);
				break;
			}
			position = Math.max(position - size, 0);
		}
		return result;
	}

	@PluginApi(since = 4)
	public long getItemId(int position) {
		// The merged position itself is the id, so ids change when an earlier child changes size;
		// hasStableIds reports false.
		return position;
	}

	@PluginApi(since = 4)
	public boolean isEmpty() {
		return (getCount() == 0);
	}

	@PluginApi(since = 4)
	public boolean hasStableIds() {
		return false;
	}

	@PluginApi(since = 4)
	public boolean areAllItemsEnabled() {
		return false;
	}

	public int getItemViewType(int position) {
		// view types of later adapters are shifted by the type counts of the adapters before them
		int typeOffset = 0;
		int result = -1;

		int len = this.adapterList.size();
		for (int i = 0; i < len; ++i) {
			Adapter adapter = this.adapterList.get(i);

			int size = adapter.getCount();

			if (position < size) {
				int type = adapter.getItemViewType(position);

				// A negative type from the child, such as the ignore type, is passed through
				// without the offset.
				if (type < 0) {
					result = type;
					break;
				}

				// Example: a first child with 3 items and 2 types, position 4 maps to the second
				// child's position 1; if that returns type 0 the result is 2. A position past the
				// total gives -1.
				result = typeOffset + type;
				break;
			}

			position = Math.max(position - size, 0);
			typeOffset += adapter.getViewTypeCount();
		}

		return result;
	}

	public int getViewTypeCount() {
		// The sum is 0 with no children; at least 1 is returned because ListView needs a positive
		// type count.
		return Math.max(getViewTypeCount(this.adapterList), 1);
	}

	@PluginApi(since = 4)
	public boolean isEnabled(int position) {
		boolean result = false;

		int len = this.adapterList.size();
		for (int i = 0; i < len; ++i) {
			ListAdapter adapter = (ListAdapter) this.adapterList.get(i);

			int size = adapter.getCount();

			if (position < size) {
				result = adapter.isEnabled(position);
				break;
			}
			position = Math.max(position - size, 0);
		}

		// Positions past the total report disabled.
		return result;
	}

	@PluginApi(since = 4)
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		int len = this.adapterList.size();
		for (int i = 0; i < len; ++i) {
			Adapter adapter = this.adapterList.get(i);

			int size = adapter.getCount();

			if (position < size) {
				// The convertView is passed to the child unchanged; the shifted view types keep a
				// recycled view going back to a child that made that type.
				result = adapter.getView(position, convertView, parent);
				break;
			}

			position = Math.max(position - size, 0);
		}

		// Null when the position is past the total.
		return result;
	}

	/**
	 * Sums one per-adapter value over any adapter list; the instance methods use these on
	 * adapterList.
	 */
	public static int getCount(ArrayList<Adapter> list) {
		int result = 0;
		int len = list.size();

		for (int i = 0; i < len; ++i) {
			Adapter adapter = list.get(i);
			result += adapter.getCount();
		}
		return result;
	}

	public static int getViewTypeCount(ArrayList<Adapter> list) {
		int result = 0;
		int len = list.size();

		for (int i = 0; i < len; ++i) {
			Adapter adapter = list.get(i);
			result += adapter.getViewTypeCount();
		}
		return result;
	}
}

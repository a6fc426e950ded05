/*
 * Presents one flat list made of fixed header rows, then the wrapped adapter's rows, then fixed
 * footer rows. Each position-based method subtracts the header count, asks the wrapped adapter if
 * the rest falls inside its count, and otherwise indexes the footers with what is left. With 2
 * headers, 3 wrapped rows and 1 footer, getCount is 6, position 1 is header 1, position 4 is
 * wrapped row 2 and position 5 is footer 0. The header and footer lists are handed out directly by
 * their getters, and no method here adds to them.
 */
package com.tencent.component.ui.widget.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class HeaderFooterListAdapter<T extends ListAdapter> implements Filterable, WrapperListAdapter
{
    /**
     * Package-visible and returned as-is by getHeaders, so callers fill these lists in place; row
     * order on screen is list order.
     */
    ArrayList<FixedViewInfo> headers = new ArrayList<FixedViewInfo>();
    ArrayList<FixedViewInfo> footers = new ArrayList<FixedViewInfo>();
    private T wrappedAdapter;
    /**
     * Fixed once by the adapter constructor; the no-argument constructor leaves it false, so
     * getFilter then returns null.
     */
    private boolean wrappedFilterable;
    private DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Only consulted by areAllItemsEnabled; each row's own enabled flag comes from its
     * FixedViewInfo.selectable.
     */
    boolean fixedViewsSelectable;
    private boolean emptyIncludesFixed;

    public HeaderFooterListAdapter()
    {
    }

    public HeaderFooterListAdapter(T adapter)
    {
        this.wrappedAdapter = adapter;
        this.wrappedFilterable = adapter instanceof Filterable;
    }

    public int headerCount()
    {
        return this.headers.size();
    }

    public int footerCount()
    {
        return this.footers.size();
    }

    public boolean isEmpty()
    {
        // A missing wrapped adapter counts as empty. Fixed rows only count when emptyIncludesFixed
        // is set: then one header alone makes the list non-empty.
        boolean empty = false;
        ListAdapter adapter = this.wrappedAdapter;
        boolean adapterEmpty;
        if ((adapter == null) || (adapter.isEmpty()))
            adapterEmpty = true;
        else
            adapterEmpty = false;
        if (this.emptyIncludesFixed)
        {
            if ((adapterEmpty) && (headerCount() + footerCount() == 0))
                empty = true;
            return empty;
        }
        return adapterEmpty;
    }

    public int getCount()
    {
        if (this.wrappedAdapter != null)
            return footerCount() + headerCount() + this.wrappedAdapter.getCount();
        return footerCount() + headerCount();
    }

    public boolean areAllItemsEnabled()
    {
        // With no wrapped adapter this answers true whatever the fixed rows' selectable flags say.
        return (this.wrappedAdapter == null) || ((this.fixedViewsSelectable) && (this.wrappedAdapter.areAllItemsEnabled()));
    }

    public boolean isEnabled(int position)
    {
        int numHeaders = headerCount();
        boolean enabled;
        if (position < numHeaders)
        {
            enabled = this.headers.get(position).selectable;
        }
        else
        {
            int adapterPosition = position - numHeaders;
            int adapterCount = 0;
            if (this.wrappedAdapter != null)
            {
                adapterCount = this.wrappedAdapter.getCount();
                if (adapterPosition < adapterCount)
                    return this.wrappedAdapter.isEnabled(adapterPosition);
            }
            // Past the wrapped rows the remainder indexes footers; with 2 headers, 3 wrapped rows
            // and position 5, the index is 5 - 2 - 3 = 0.
            enabled = this.footers.get(adapterPosition - adapterCount).selectable;
        }
        return enabled;
    }

    public Object getItem(int position)
    {
        int numHeaders = headerCount();
        Object item;
        if (position < numHeaders)
        {
            item = this.headers.get(position).data;
        }
        else
        {
            int adapterPosition = position - numHeaders;
            int adapterCount = 0;
            if (this.wrappedAdapter != null)
            {
                adapterCount = this.wrappedAdapter.getCount();
                if (adapterPosition < adapterCount)
                    return this.wrappedAdapter.getItem(adapterPosition);
            }
            item = this.footers.get(adapterPosition - adapterCount).data;
        }
        return item;
    }

    public long getItemId(int position)
    {
        int numHeaders = headerCount();
        if ((this.wrappedAdapter != null) && (position >= numHeaders))
        {
            int adapterPosition = position - numHeaders;
            if (adapterPosition < this.wrappedAdapter.getCount())
            {
                return this.wrappedAdapter.getItemId(adapterPosition);
            }
        }
        // Header and footer rows, and every row when there is no wrapped adapter, share the id -1.
        return -1L;
    }

    public boolean hasStableIds()
    {
        boolean stable = false;
        if (this.wrappedAdapter != null)
            stable = this.wrappedAdapter.hasStableIds();
        return stable;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        int numHeaders = headerCount();
        View view;
        if (position < numHeaders)
        {
            view = this.headers.get(position).view;
        }
        else
        {
            int adapterPosition = position - numHeaders;
            int adapterCount = 0;
            if (this.wrappedAdapter != null)
            {
                adapterCount = this.wrappedAdapter.getCount();
                if (adapterPosition < adapterCount)
                    return this.wrappedAdapter.getView(adapterPosition, convertView, parent);
            }
            view = this.footers.get(adapterPosition - adapterCount).view;
        }
        return view;
    }

    public int getItemViewType(int position)
    {
        int viewType;
        int numHeaders = headerCount();
        int offset;
        // Wrapped rows keep the wrapped adapter's own type, so its recycling pools stay as they
        // are.
        if ((this.wrappedAdapter != null) && (position >= numHeaders))
        {
            offset = position - numHeaders;
            if (offset < this.wrappedAdapter.getCount())
            {
                offset = this.wrappedAdapter.getItemViewType(offset);
                return offset;
            }
        }
        FixedViewInfo info = null;
        if (position < numHeaders)
        {
            info = this.headers.get(position);
        }
        else
        {
            int adapterPosition = position - numHeaders;
            int adapterCount;
            if (this.wrappedAdapter == null)
                adapterCount = 0;
            else
                adapterCount = this.wrappedAdapter.getCount();
            offset = adapterPosition - adapterCount;
            // The range check leaves info null for a position past the last footer, which then
            // gets the header-or-footer type.
            if ((offset >= 0) && (offset < footerCount()))
                info = this.footers.get(offset);
        }
        // A non-recyclable fixed view gets ITEM_VIEW_TYPE_IGNORE so the list never hands it to
        // another row; the others share the header-or-footer type.
        if ((info != null) && (!info.isRecyclable))
            viewType = AdapterView.ITEM_VIEW_TYPE_IGNORE;
        else
            viewType = AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        return viewType;
    }

    public int getViewTypeCount()
    {
        // Fixed rows use special negative types outside this count, so only the wrapped adapter's
        // types are counted, or 1 without one.
        if (this.wrappedAdapter != null)
            return this.wrappedAdapter.getViewTypeCount();
        return 1;
    }

    public void registerDataSetObserver(DataSetObserver observer)
    {
        // The observer goes both to the local observable and straight to the wrapped adapter, so
        // it hears the wrapped adapter's changes directly; unregister mirrors both steps.
        this.dataSetObservable.registerObserver(observer);
        if (this.wrappedAdapter != null)
            this.wrappedAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        this.dataSetObservable.unregisterObserver(observer);
        if (this.wrappedAdapter != null)
            this.wrappedAdapter.unregisterDataSetObserver(observer);
    }

    public Filter getFilter()
    {
        if (this.wrappedFilterable)
            return ((Filterable)this.wrappedAdapter).getFilter();
        return null;
    }

    public T getWrappedAdapter()
    {
        return this.wrappedAdapter;
    }

    public ArrayList<HeaderFooterListAdapter<T>.FixedViewInfo> getHeaders()
    {
        return this.headers;
    }

    public ArrayList<HeaderFooterListAdapter<T>.FixedViewInfo> getFooters()
    {
        return this.footers;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing adapter, as in adapter.new
     * FixedViewInfo().
     */
    public class FixedViewInfo
    {
        public View view;
        /**
         * Returned by getItem for this row.
         */
        public Object data;
        /**
         * False makes getItemViewType report ITEM_VIEW_TYPE_IGNORE for this row.
         */
        public boolean isRecyclable;
        public boolean selectable;

        public FixedViewInfo()
        {
        }
    }
}

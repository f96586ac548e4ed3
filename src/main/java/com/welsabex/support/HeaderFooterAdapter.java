/*
 * Adapts a list to RecyclerView with header views first, data items next and footer views last,
 * all counted in getItemCount. Header and footer views live in sparse arrays keyed by view type,
 * so getItemViewType returns that key and onCreateViewHolder maps it back to the stored view.
 * Every other type and position is shifted past the headers and handed to the abstract data
 * methods.
 */
package com.welsabex.support;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter<Model> extends BaseHolderAdapter<Model, ItemViewHolder> {

    private int headerTypeBase = -100000;
    private int footerTypeBase = -200000;

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public HeaderFooterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getDataCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // keyAt walks keys in ascending order, so headers appear sorted by their type key
            // rather than by insertion order.
            return headerViews.keyAt(position);
        }
        if (isFooterPosition(position)) {
            // Footer index is the position minus the first footer position; with 2 headers, 5
            // items and 1 footer, position 7 maps to footer 0 and position 3 to data item 1.
            return footerViews.keyAt(position - getItemCount() + getFooterViewCount());
        }
        return getDataViewType(position - getHeaderItemCount());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Data view types must differ from the header and footer keys, or the stored view is
        // returned instead of a new data holder.
        View header = headerViews.get(viewType);
        if (header != null) return new ItemViewHolder(header);
        View footer = footerViews.get(viewType);
        if (footer != null) return new ItemViewHolder(footer);
        return createDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Full span makes a header or footer cross every column of a staggered grid; nothing
            // is bound because these views come ready-made.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        bindDataViewHolder(holder, position - getHeaderItemCount());
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderViewCount();
    }

    public boolean isFooterPosition(int position) {
        return position >= getItemCount() - getFooterViewCount();
    }

    public int getHeaderItemCount() {
        return getHeaderViewCount();
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    public abstract int getDataViewType(int position);

    public abstract ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(ItemViewHolder holder, int position);
}

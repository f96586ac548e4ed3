package com.welsabex.support;

import android.view.View;

/** One row of a BaseListAdapter: its layout, its views and how an item is shown in them. */
public abstract class BaseViewHolder<T> {
    public abstract int getLayoutId();

    public abstract void initViews(View itemView);

    public abstract void bind(T item, int position);
}

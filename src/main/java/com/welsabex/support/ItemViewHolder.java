/*
 * Suits an adapter that caches no child views; callers find views through itemView.
 */
package com.welsabex.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that only keeps its item view.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}

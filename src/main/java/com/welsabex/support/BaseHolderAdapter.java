package com.welsabex.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of models; subclasses create and bind the holders.
 */
public abstract class BaseHolderAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    private final List<M> data = new ArrayList<>();

    public BaseHolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the models and redraws the list.
     */
    public void setData(List<M> models) {
        data.clear();
        data.addAll(models);
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return data.get(position);
    }

    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }
}

package com.welsabex.support;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A RecyclerView adapter over a list of items, each row shown by a BaseViewHolder. */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.Holder<T>> {
    protected final Context context;
    private List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /** Makes the holder of a new row; arg is the parent view group. */
    @NonNull
    public abstract BaseViewHolder<T> onCreateViewHolder(Object arg);

    public List<T> getData() {
        return items;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public Holder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<T> holder = onCreateViewHolder((Object) parent);
        View view = LayoutInflater.from(context).inflate(holder.getLayoutId(), parent, false);
        holder.initViews(view);
        return new Holder<>(view, holder);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder<T> holder, int position) {
        holder.holder.bind(items.get(position), position);
    }

    public static class Holder<T> extends RecyclerView.ViewHolder {
        final BaseViewHolder<T> holder;

        Holder(View itemView, BaseViewHolder<T> holder) {
            super(itemView);
            this.holder = holder;
        }
    }
}

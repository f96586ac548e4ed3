/*
 * Adapts a list of labels to CheckedTextView rows and keeps the index of the one checked row.
 * select moves the check mark and redraws. An index outside the list, such as -1, leaves every row
 * unchecked.
 */
package com.welsabex.baseui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.welsabex.baseui.R;

import java.util.List;

/**
 * The rows of a DialogBuilder item list; the selected row is checked.
 */
public class ChoiceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<CharSequence> items;
    private int checkedItem;

    public ChoiceListAdapter(Context context, List<CharSequence> items, int checkedItem) {
        this.context = context;
        // The list is kept rather than copied, so later changes to it show after the next
        // notifyDataSetChanged.
        this.items = items;
        this.checkedItem = checkedItem;
    }

    public void select(int position) {
        checkedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to CheckedTextView, so baseui_item_dialog_list must have
        // a CheckedTextView at its root.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : View.inflate(context, R.layout.baseui_item_dialog_list, null));
        view.setText(items.get(position));
        view.setChecked(position == checkedItem);
        return view;
    }
}

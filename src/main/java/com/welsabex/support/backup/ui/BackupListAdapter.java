/*
 * Shows backup entries as rows, each with an optional comment, a formatted creation time, and
 * either a restore action or a checkbox. A mode flag shared by every row holder decides which of
 * the last two a row shows. Outside edit mode, a row tap reports a restore request to the
 * ItemListener. Inside it, a tap toggles the row's checkbox, and each change is written to the
 * item's checked field and reported. Leaving edit mode clears checked on every item before the
 * rows are redrawn.
 */
package com.welsabex.support.backup.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welsabex.support.BackupItem;
import com.welsabex.support.BaseListAdapter;
import com.welsabex.support.BaseViewHolder;
import com.welsabex.support.CreateTimeRecord;
import com.welsabex.support.R;
import com.welsabex.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class BackupListAdapter extends BaseListAdapter<BackupItem> {
    public BackupListAdapter(Context context, ItemListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Receives restore and check callbacks, and row taps call it directly, so the constructor must
     * be given a non-null listener.
     */
    ItemListener listener;

    interface ItemListener {
        void onItemRestore(BackupItem item, int position);
        void onItemChecked(BackupItem item, int position, boolean checked);
    }

    @NonNull
    @Override
    public BaseViewHolder<BackupItem> onCreateViewHolder(Object arg) {
        return new ItemHolder();
    }

    /**
     * Each ItemHolder reads this at bind time, so a change only shows on rows once
     * notifyDataSetChanged rebinds them.
     */
    boolean editMode;
    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }
    
    public void exitEditMode() {
        editMode = false;
        // Checks are cleared here so that a later enterEditMode starts with nothing selected.
        List<BackupItem> data = getData();
        if (data != null) {
            for (BackupItem it : data) {
                it.checked = false;
            }
        }
        notifyDataSetChanged();
    }
    
    class ItemHolder extends BaseViewHolder<BackupItem> {
        @Override public int getLayoutId() {
            return R.layout.pw_backup_list_item;
        }

        TextView commentView, createTimeView, restoreView;
        CheckBox checkBox;
        View itemView;
        View bottomLine;
        @Override public void initViews(View itemView) {
            this.itemView = itemView;
            bottomLine = itemView.findViewById(R.id.bottom_line);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            restoreView = (TextView) itemView.findViewById(R.id.tv_restore);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

        @Override public void bind(final BackupItem item, final int position) {
            // Only the last row hides its divider: with 3 items, position 2 gets INVISIBLE, which
            // keeps its space in the layout.
            bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            commentView.setText(item.comment);
            commentView.setVisibility(TextUtils.isEmpty(item.comment) ? View.GONE : View.VISIBLE);
            CreateTimeRecord createTimeRecord = item.getCreateTimeRecord();
            // A missing record gives an empty time field, so a recycled row never keeps the time
            // of the item it showed before.
            if (createTimeRecord == null) {
                createTimeView.setText("");
            } else {
                createTimeView.setText(DateUtils.format(new Date(createTimeRecord.createTime)));
            }
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);                
                // The old listener is detached before setChecked, or restoring the state of a
                // recycled row would fire it and write into, and report, the previous item.
                checkBox.setOnCheckedChangeListener(null);                
                checkBox.setChecked(item.checked);                
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.checked = isChecked;
                        listener.onItemChecked(item, position, isChecked);
                    }
                });
                restoreView.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle goes through the checked-change listener set above, so tapping
                        // the row updates and reports the item just like tapping the box.
                        checkBox.toggle();
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);                
                // Detaching first lets the reset to false leave the item's checked field
                // untouched.
                checkBox.setOnCheckedChangeListener(null);                
                checkBox.setChecked(false);                
                restoreView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemRestore(item, position);
                    }
                });
            }
        }
    }
}

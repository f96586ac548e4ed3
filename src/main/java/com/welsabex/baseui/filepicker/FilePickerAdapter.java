/*
 * Binds File items into rows of the picker item layout, each with a folder or file icon and a
 * name, and hands a tapped file to the OnPickListener given at construction. Row children are
 * found once and then kept in the row's own tags. setShowName rebinds every row to switch between
 * the full name and the name without its extension.
 */
package com.welsabex.baseui.filepicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsabex.baseui.R;
import com.welsabex.support.BaseHolderAdapter;
import com.welsabex.support.SimpleViewHolder;
import com.welsabex.utils.FileUtils;

import java.io.File;

class FilePickerAdapter extends BaseHolderAdapter<File, SimpleViewHolder> {
    private boolean showFileName = true;
    private FilePicker.OnPickListener pickListener;

    FilePickerAdapter(Context context, FilePicker.OnPickListener pickListener) {
        super(context);
        this.pickListener = pickListener;
    }

    /**
     * Looks up a child once, stores it in the row's tag under the same id, and returns that tag on
     * later binds; the cast is unchecked, so the caller's type must match the view.
     */
    private static <T> T findCachedView(View view, int id) {
        T result = (T) view.getTag(id);
        if (result == null) {
            result = (T) view.findViewById(id);
            view.setTag(id, result);
        }
        return result;
    }

    public void setShowName(boolean showName) {
        this.showFileName = showName;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.baseui_item_filepicker, parent, false);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        final File file = getItem(position);
        ImageView imgIcon = (ImageView) findCachedView(holder.itemView, R.id.img_icon);
        TextView tvName = (TextView) findCachedView(holder.itemView, R.id.tv_name);
        if (showFileName)
            tvName.setText(file.getName());
        else
            tvName.setText(FileUtils.getFileNameWithoutExtension(file));
        if (file.isDirectory())
            imgIcon.setImageResource(R.drawable.baseui_folder);
        else
            imgIcon.setImageResource(R.drawable.baseui_file);
        // A new listener on each bind captures this row's current file, so a recycled row reports
        // the file it shows now, not one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickListener.onPick(file);
            }
        });
    }
}

/*
 * Wraps a FilePicker view in a styled dialog sized to 85% of the screen, with close, back and
 * choose controls and a line showing the current directory. The picker reports each directory
 * change, and the dialog formats it into that line. Choosing dismisses the dialog and passes the
 * picker's current directory to the listener. Every show reloads the picker.
 */
package com.welsabex.baseui.filepicker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welsabex.baseui.R;
import com.welsabex.baseui.widget.dialog.StyledDialog;
import com.welsabex.utils.UiUtils;

import java.io.File;

public class FilePickerDialog extends StyledDialog {

    private TextView titleView;
    public FilePicker filePicker;
    private TextView dirView, chooseView;
    private FilePicker.OnPickListener chooseListener;

    public FilePickerDialog(Context context) {
        super(context, R.style.WelsaBex_BaseDialogTheme);
        setContentView(R.layout.baseui_filepicker);
        // Width follows the short side and height the long side, so a 1080x1920 screen gives a
        // 918x1632 dialog.
        setDialogSize((int) (UiUtils.getScreenSize().shortSide * .85f), (int) (UiUtils.getScreenSize().longSide * .85f));
        filePicker = (FilePicker) findViewById(R.id.file_picker);
        // The empty listener makes the title bar clickable, so taps on it stop there.
        findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dirView = (TextView) findViewById(R.id.tv_dir);
        filePicker.setOnDirChangedListener(new FilePicker.OnDirChangedListener() {
            @Override
            public void onDirChanged(File dir) {
                showDirectory(dir);
            }
        });
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePicker.goBack();
            }
        });
        chooseView = (TextView) findViewById(R.id.tv_choose);
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; with no listener set, choosing only
                // dismisses.
                dismiss();
                if (chooseListener != null)
                    chooseListener.onPick(filePicker.getDir());
            }
        });
        // Hidden but still taking its space, since it is INVISIBLE rather than GONE.
        chooseView.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);

        showDirectory(filePicker.getDir());
    }

    private void showDirectory(File dir) {
        String s = FilePicker.formatPath(dir.getAbsolutePath());
        dirView.setText(s);
    }

    @Override
    public void show() {
        super.show();
        filePicker.reload();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}

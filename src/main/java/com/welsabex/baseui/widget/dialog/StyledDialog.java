/*
 * Wraps Dialog with a themed constructor and a way to resize its window. It meets DialogLifecycle
 * through Dialog's own dismiss.
 */
package com.welsabex.baseui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * A Dialog in the library's dialog theme whose window size is set in pixels.
 */
public class StyledDialog extends Dialog implements DialogLifecycle {

    public StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Sets the window's width and height (pixels or a LayoutParams constant). */
    public void setSize(int width, int height) {
        Window window = getWindow();
        // getWindow can return null, and the size change is then dropped.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        // setAttributes must be called for the changed width and height to reach the window.
        window.setAttributes(lp);
    }

    /**
     * Does exactly what setSize does.
     */
    public void setDialogSize(int width, int height) {
        setSize(width, height);
    }
}

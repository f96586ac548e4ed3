/*
 * Declares the callback run when a dialog button is clicked.
 */
package com.welsabex.baseui.widget.dialog;

import android.view.View;

/**
 * A dialog button's click. Returning true keeps the dialog open; false lets it be dismissed.
 */
public interface ButtonClickListener {
    boolean onClick(View v);
}

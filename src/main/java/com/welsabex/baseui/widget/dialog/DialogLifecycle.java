package com.welsabex.baseui.widget.dialog;

/**
 * A dialog or a popup acting as one, which a DialogView's buttons close.
 */
public interface DialogLifecycle {

    void dismiss();
}

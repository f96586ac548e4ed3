/*
 * Declares the single close operation shared by the dialog windows that implement it.
 */
package com.welsabex.baseui.widget.dialog;

/**
 * What the dialog builder's views need of the window that shows them, a StyledDialog or a
 * DialogPopup: to close it.
 */
public interface DialogLifecycle {
    void dismiss();
}

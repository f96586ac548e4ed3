/*
 * No-argument callback that DialogBuilder runs when a built dialog or popup is dismissed.
 */
package com.welsabex.baseui.widget.dialog;

public interface DismissListener {
    void onDismiss();
}

/*
 * Shows and dismisses dialogs so that window exceptions never reach the caller. Before showing,
 * safeShowDialog walks the dialog's context chain to its Activity and refuses when that activity
 * is finishing or destroyed. Exceptions from show or dismiss are swallowed and reported as false
 * or ignored, and showDialog is only an alias.
 */
package com.welsabex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {
    /** Shows the dialog unless its activity is finishing or destroyed; returns whether it showed. */
    public static boolean safeShowDialog(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        // A dialog's context is often a wrapper around the activity, so the chain is unwrapped
        // rather than cast. When no activity is found, the lifecycle check is skipped and show is
        // still attempted.
        Activity activity = findActivity(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return false;
        }
        try {
            dialog.show();
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    public static boolean showDialog(Dialog dialog) {
        return safeShowDialog(dialog);
    }

    /** Dismisses a showing dialog; a null dialog or a gone window is ignored. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private static Activity findActivity(Context context) {
        // Activity is tested before unwrapping because Activity is itself a ContextWrapper. The
        // loop ends with null at the first base context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

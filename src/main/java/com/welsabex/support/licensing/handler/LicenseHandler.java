/*
 * Keeps one screen's copy of the licence user, taken from LicenseManager2.getUserInfo and replaced
 * only by a successful refresh. refresh may show a non-cancelable progress dialog, asks
 * LicenseManager2.loadUser, closes the dialog on both outcomes and then calls back. showError and
 * showErrorDialog tell the user about failures.
 */
package com.welsabex.support.licensing.handler;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.support.ConfigListener;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.R;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.DialogUtils;

/**
 * A screen's view of the licence user: refreshes it from the licence server (with a progress
 * dialog on request) and shows errors.
 */
public class LicenseHandler {
    private final Activity activity;
    private UserInfo userInfo;

    public LicenseHandler(Activity activity) {
        this.activity = activity;
        // Taken at construction, so getUserInfo has a value before any refresh runs.
        this.userInfo = LicenseManager2.getUserInfo();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void refresh(boolean force, boolean showLoading, final RefreshCallback callback) {
        // With showLoading false the dialog is null, and both listener paths still pass it to
        // dismissDialog.
        final ProgressDialog dialog = showLoading ? new ProgressDialog(activity) : null;
        if (dialog != null) {
            dialog.setMessage(activity.getString(R.string.pw_wait));
            // Not cancelable, so the user cannot close it before loadUser answers.
            dialog.setCancelable(false);
            DialogUtils.safeShowDialog(dialog);
        }
        final UserInfo before = userInfo;
        LicenseManager2.loadUser(force, new ConfigListener() {
            @Override
            public void onLoaded(UserInfo user) {
                DialogUtils.dismissDialog(dialog);
                userInfo = user;
                // fromCache compares references: it is true only when loadUser hands back the very
                // object held when refresh began.
                callback.onRefreshed(LicenseHandler.this, true, user == before, 0);
            }

            @Override
            public void onError(int code) {
                DialogUtils.dismissDialog(dialog);
                // userInfo is left as it was, so a failed refresh keeps the last known user.
                callback.onRefreshed(LicenseHandler.this, false, false, code);
            }
        });
    }

    /** Shows the message (or the network error) with a retry button. */
    public void showError(String message, ButtonClickListener retry) {
        // retry is attached to the negative button, and the positive button shows the cancel text
        // with no listener; a null message falls back to the network error text.
        new DialogBuilder(activity)
                .setMessage(message == null ? activity.getString(R.string.pw_network_error) : message)
                .setPositiveButton(R.string.pw_cancel, null)
                .setNegativeButton(R.string.pw_retry, retry)
                .show();
    }

    public static void showErrorDialog(Activity activity, String message) {
        new DialogBuilder(activity).setMessage(message).setPositiveButton(R.string.pw_ok).show();
    }
}

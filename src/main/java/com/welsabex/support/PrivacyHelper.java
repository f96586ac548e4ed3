/*
 * Shows the first-start privacy dialog and records consent. Only the accept path writes the flag,
 * so shouldShowPrivacy stays true after a rejection and the dialog comes back on the next check.
 */
package com.welsabex.support;

import android.app.Activity;
import android.view.View;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.utils.AppUtils;

/**
 * The privacy consent asked at first start. Acceptance is kept where BaseApplication.hasAcceptedPrivacy
 * reads it (prefs "privacy", key "privacy_accepted").
 */
public class PrivacyHelper {
    private static final String PREFS = "privacy";
    private static final String KEY = "privacy_accepted";

    /** The dialog is shown until the user has accepted once. */
    public static boolean shouldShowPrivacy() {
        return !BaseApplication.instance.hasAcceptedPrivacy();
    }

    /** Accepting is recorded before accept runs; rejecting records nothing. */
    public static void showPrivacyDialog(Activity activity, ButtonClickListener reject, final ButtonClickListener accept) {
        // Neither the back key nor an outside touch can dismiss the dialog, so the user must press
        // one of the two buttons.
        new DialogBuilder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.pw_privacy)
                .setContentView(View.inflate(activity, R.layout.pw_dialog_privacy, null))
                .setPositiveButton(R.string.pw_privacy_reject, reject)
                .setNegativeButton(R.string.pw_privacy_accept, new ButtonClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        // commit writes synchronously, so the flag is stored before accept's
                        // handler runs and any hasAcceptedPrivacy check it makes sees true.
                        AppUtils.getSharedPreferences(PREFS).edit().putBoolean(KEY, true).commit();
                        // Its boolean result goes back unchanged to the dialog's click handling.
                        return accept.onClick(view);
                    }
                })
                .show();
    }
}

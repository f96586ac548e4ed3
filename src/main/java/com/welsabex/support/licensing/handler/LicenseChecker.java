/*
 * Wraps LicenseManager2.loadUser so that every finished load replaces the held License before the
 * callback runs. check records the current user first, so the callback can tell whether the load
 * handed back that same object. Callers read getLicense from inside or after the callback.
 */
package com.welsabex.support.licensing.handler;

import android.content.Context;

import com.welsabex.support.ConfigListener;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.licensing.model.UserInfo;

/**
 * Asks the licence server for the licence (through LicenseManager2) and reports it.
 */
public class LicenseChecker {
    private final Context context;
    /**
     * Starts from no user, so getLicense never returns null, even before the first check finishes.
     */
    private License license = new License(null);

    public LicenseChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /** force asks the server even when a valid user is held; notify is kept for the callers' form. */
    public void check(boolean force, boolean notify, final LicenseCheckCallback callback) {
        final UserInfo before = LicenseManager2.getCurrentUser();
        LicenseManager2.loadUser(force, new ConfigListener() {
            @Override
            public void onLoaded(UserInfo user) {
                license = new License(user);
                // cache compares references: it is true only when loadUser returns the very object
                // that getCurrentUser gave before the call, not merely an equal one.
                callback.onResult(LicenseChecker.this, true, user == before, 0);
            }

            @Override
            public void onError(int code) {
                // A failed load drops the previous licence rather than keeping it.
                license = new License(null);
                callback.onResult(LicenseChecker.this, false, false, code);
            }
        });
    }

    public License getLicense() {
        return license;
    }

    /** The licence a check found. */
    public static class License {
        /** The licence is held on this install (its local id). */
        public final boolean activated;
        private final UserInfo user;

        License(UserInfo user) {
            this.user = user;
            this.activated = LicenseManager2.isLicensed(user)
                    && LicenseManager2.getLocalId().equals(user.localId);
        }

        /**
         * Unlike activated, this does not compare the local id, so a licence held on another
         * install counts as valid but not activated.
         */
        public boolean isValid() {
            return LicenseManager2.isLicensed(user);
        }
    }
}

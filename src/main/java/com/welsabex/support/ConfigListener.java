package com.welsabex.support;

import com.welsabex.support.licensing.model.UserInfo;

/**
 * Hears how loading the licence user from the server ends. Each method is optional.
 */
public abstract class ConfigListener {
    /** The user was loaded (or was already held). */
    public void onLoaded(UserInfo user) {
    }

    /** Loading failed with the server's code, or -1 when no answer came. */
    public void onError(int code) {
    }

    /** A load brought the user (it may be the same as before). */
    public void onUserChanged(UserInfo user) {
    }

    /** The user's status differs from the one held before. */
    public void onStatusChanged(int status) {
    }
}

/*
 * Holds one process-wide user and a listener list. loadUser posts the app id and a per-install id
 * to the licence server. On success it replaces the held user, sets UserSession.uid and tells the
 * registered listeners, then the one-shot listener; on failure it reports an error code to both.
 * Refresh, reset, the payment hooks and addConfigListener with load all force a new request. The
 * predicates build on isValid, and dataMillis is read as an end time in epoch milliseconds.
 */
package com.welsabex.support;

import android.text.TextUtils;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.UserSession;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licence state. The licence user comes only from the licence server (ApiUrls.LICENSE_URL)
 * and is held in memory only, so no preference, key or date on the device can make the app
 * licensed: the app is licensed only while the server's user holds an unexpired licence.
 */
public class LicenseManager2 {
    private static final String LOCAL_ID_KEY = "pw_lid";

    /**
     * volatile so a user set in the response callback is seen by readers on other threads; it
     * stays null until the first successful load.
     */
    private static volatile UserInfo currentUser;
    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    /** The id the server knows this app by: its package name. */
    public static String getAppId() {
        return AppUtils.getPackageName();
    }

    /** This install's id, made once and kept. */
    public static String getLocalId() {
        String id = PrefsHelper.getString(LOCAL_ID_KEY, null);
        // A missing or empty stored id is replaced by a random UUID with its dashes removed (32
        // hex characters) and stored, so later calls return the same id.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefsHelper.putString(LOCAL_ID_KEY, id);
        }
        return id;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static UserInfo getUserInfo() {
        return currentUser;
    }

    /** A user the server gave that is not blocked. */
    public static boolean isValid(UserInfo user) {
        // A userId of 0 or below counts as no user, so an unset id fails every check built on this
        // one.
        return user != null && user.userId > 0 && !user.isBlocked();
    }

    public static boolean isUserValid(UserInfo user) {
        return isValid(user);
    }

    /** A valid user with an order tied to a local id. */
    public static boolean isOrderValid(UserInfo user) {
        return isValid(user) && !TextUtils.isEmpty(user.localId);
    }

    /** A valid user who has no licence yet. */
    public static boolean isPayable(UserInfo user) {
        return isValid(user) && !isLicensed(user);
    }

    /** The server's licence: a valid user whose licence (dataMillis, its end) has not ended. */
    public static boolean isLicensed(UserInfo user) {
        // A dataMillis of 0 or below means no end time and counts as unlicensed; a dataMillis one
        // hour after now is licensed, one hour before now is expired.
        return isValid(user) && user.dataMillis > 0 && !isExpired(user);
    }

    public static boolean isLicenseValid() {
        return isLicensed(currentUser);
    }

    public static boolean isExpired(UserInfo user) {
        return user != null && user.dataMillis > 0 && user.dataMillis < System.currentTimeMillis();
    }

    /** The held user is blocked. */
    public static boolean isLocked() {
        UserInfo user = currentUser;
        return user != null && user.isBlocked();
    }

    /** Loads the user at start. */
    public static void loadLicense() {
        loadUser(false, null);
    }

    /**
     * Asks the licence server for this install's user, unless a valid one is held and force is
     * false. The listener (may be null) and the registered listeners hear the outcome.
     */
    public static void loadUser(boolean force, final ConfigListener listener) {
        final UserInfo held = currentUser;
        // A valid held user skips the request: only the given listener hears about it, through
        // onLoaded, and the registered listeners are not told.
        if (!force && isValid(held)) {
            if (listener != null) {
                listener.onLoaded(held);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("lid", getLocalId());
        new GsonApiRequest<UserInfo>("POST", ApiUrls.LICENSE_URL, params, null) {
            @Override
            protected void onResponse(HttpResponse<UserInfo> response, ResponseStatus result) {
                // A failed status and missing data both count as errors with the response's code,
                // and the held user is kept.
                if (!result.isSuccess() || response.data == null) {
                    notifyError(listener, response.code);
                    return;
                }
                UserInfo user = response.data;
                // The new user is stored before any listener runs, so getCurrentUser inside a
                // callback already returns it.
                currentUser = user;
                UserSession.uid = String.valueOf(user.userId);
                for (ConfigListener l : listeners) {
                    l.onUserChanged(user);
                    // onStatusChanged fires on a load with no held user or when the status
                    // differs; onUserChanged fires on every successful load.
                    if (held == null || held.status != user.status) {
                        l.onStatusChanged(user.status);
                    }
                }
                if (listener != null) {
                    listener.onLoaded(user);
                }
            }

            @Override
            protected void onFailure(Exception e) {
                notifyError(listener, -1);
            }
        }.execute();
    }

    private static void notifyError(ConfigListener listener, int code) {
        for (ConfigListener l : listeners) {
            l.onError(code);
        }
        if (listener != null) {
            listener.onError(code);
        }
    }

    /** Registers a listener of the loads; load asks the server now. */
    public static void addConfigListener(boolean load, ConfigListener listener) {
        listeners.add(listener);
        if (load) {
            loadUser(true, null);
        }
    }

    /** The licence changed on the server (transfer): asks for the user again. */
    public static void refreshLicense() {
        loadUser(true, null);
    }

    /** The held user is dropped (recovery) and asked for again. */
    public static void resetLicense() {
        // Clearing first makes the next load capture no held user, so listeners get
        // onStatusChanged, and isLicenseValid stays false until the response arrives.
        currentUser = null;
        loadUser(true, null);
    }

    public static void onPaySuccess() {
        refreshLicense();
    }

    public static void onPaymentFinished() {
        refreshLicense();
    }
}

/*
 * Holds every server address as a static field derived from one base address. The static block
 * reads the saved base from shared preferences when the class is first used, so
 * AppUtils.getApplication() must already return the application by then. setBaseUrl saves a new
 * base and rebuilds all the fields, so code that copied a field earlier keeps the old address.
 * requiresAuth compares a URL against the current fields.
 */
package com.welsabex.http;

import android.content.SharedPreferences;
import android.content.Context;

import com.welsabex.utils.AppUtils;

/**
 * The maker's API addresses. Their base address is a setting: the preference "api_base" (file
 * "pw_api"), by default the string resource api_base_url; {@link #setBaseUrl(String)} changes it.
 * Web pages live under {@link #BASE_URL}, the API under {@link #getApiUrl()}.
 */
public class ApiUrls {
    private static final String PREFS = "pw_api", KEY = "api_base";

    private static String base;
    public static String BASE_URL, SESSION_URL, LICENSE_URL, CHECK_DEVICE, TRANSFER, TRY_RECOVERY, CONTACT_VERIFY, FIND_CONTACT,
            VERSION_URL, appsUrl, H5_PAY_URL, QR_PAY_URL, QR_PAY_URL_ALT, APAY_URL, QR_PAY_CONTACT_URL,
            QR_PAY_CONTACT_URL_ALT, WECHAT_PAY_CONTACT_URL, APAY_CONTACT_URL, LIST_BACKUP_URL,
            GET_BACKUP_URL, DELETE_BACKUP_URL;
    /** Support-screen addresses: backup upload, analytics events, the WeChat account's settings. */
    public static String UPLOAD_BACKUP_URL, STATS_URL, GZH_CONFIG_URL;

    static {
        Context app = AppUtils.getApplication();
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        setUrls(sp.getString(KEY, app.getString(R.string.api_base_url)));
    }

    /** Points every address at the server at baseUrl (e.g. "http://127.0.0.1:8790") and keeps it. */
    public static void setBaseUrl(String baseUrl) {
        // apply writes in the background, but the fields change at once through setUrls below.
        AppUtils.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY, baseUrl).apply();
        setUrls(baseUrl);
    }

    private static void setUrls(String baseUrl) {
        // One trailing slash is dropped so that joins never double it: a base of "host/" gives
        // "host/web" and "host/api". A base of "host//" keeps one slash.
        base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        BASE_URL = base + "/web";
        // base must be assigned first, because getApiUrl builds from it.
        String api = getApiUrl();
        SESSION_URL = api + "/session";
        LICENSE_URL = api + "/license/user";
        CHECK_DEVICE = api + "/license/check_device";
        TRANSFER = api + "/license/transfer";
        TRY_RECOVERY = api + "/recovery/try";
        CONTACT_VERIFY = api + "/recovery/verify";
        FIND_CONTACT = api + "/recovery/find_contact";
        VERSION_URL = api + "/app/version";
        appsUrl = api + "/app/list";
        H5_PAY_URL = api + "/pay/h5";
        QR_PAY_URL = api + "/pay/qr";
        QR_PAY_URL_ALT = api + "/pay/qr_alt";
        APAY_URL = api + "/pay/apay";
        QR_PAY_CONTACT_URL = api + "/pay/contact/qr";
        QR_PAY_CONTACT_URL_ALT = api + "/pay/contact/qr_alt";
        WECHAT_PAY_CONTACT_URL = api + "/pay/contact/wechat";
        APAY_CONTACT_URL = api + "/pay/contact/apay";
        LIST_BACKUP_URL = api + "/backup/list";
        GET_BACKUP_URL = api + "/backup/get";
        DELETE_BACKUP_URL = api + "/backup/delete";
        UPLOAD_BACKUP_URL = api + "/backup/upload";
        STATS_URL = api + "/stats";
        GZH_CONFIG_URL = api + "/app/gzh";
    }

    /** The web pages' base address. */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getApiUrl() {
        return base + "/api";
    }

    /**
     * API calls carry the session's common parameters and a signature, except the public ones:
     * the session handshake, the version and the app list.
     */
    public static boolean requiresAuth(String url) {
        // The checks are prefix matches, and a null URL never needs auth. For example, base +
        // "/api/app/version" is exempt, while base + "/api/backup/list" needs auth.
        return url != null && url.startsWith(getApiUrl()) && !url.startsWith(SESSION_URL)
                && !url.startsWith(VERSION_URL) && !url.startsWith(appsUrl);
    }
}

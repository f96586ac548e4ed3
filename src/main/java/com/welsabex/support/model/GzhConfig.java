/*
 * getConfig reads the stored JSON and parses it with Json.fromJson. It returns a fresh default
 * instance when nothing is stored, the text is empty, parsing throws, or parsing yields null, so a
 * caller with no stored settings gets null strings and false flags.
 */
package com.welsabex.support.model;

import android.text.TextUtils;

import com.welsabex.http.Json;
import com.welsabex.support.PrefsHelper;

/**
 * The WeChat official account's settings from the server, kept in the preferences (key "gzhcfg")
 * as JSON. Without them the account has no name and offers no update route.
 */
public class GzhConfig {
    public static final String PREF_KEY = "gzhcfg";

    public String name;
    public String intro;
    /** The QR code's content. */
    public String qr;
    public String icon;
    /** What to search for in WeChat to find the account. */
    public String search;
    public boolean oneKey;
    /** Updates may go through the account. */
    public boolean update;

    public static GzhConfig getConfig() {
        String json = PrefsHelper.getString(PREF_KEY, null);
        // Covers both a missing key, read as null, and an empty stored string.
        if (!TextUtils.isEmpty(json)) {
            try {
                GzhConfig config = Json.fromJson(json, GzhConfig.class);
                if (config != null) {
                    return config;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // Every failure path ends here, so getConfig never returns null.
        return new GzhConfig();
    }
}

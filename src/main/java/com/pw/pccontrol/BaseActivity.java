/*
 * Gives every screen the application singleton and its shared preferences and editor. They are
 * read when the screen object is built, which Android does only after the application's onCreate
 * has set them.
 */
package com.pw.pccontrol;

import android.content.SharedPreferences;

/**
 * Base of the app's screens: the application and its "watch_setting" preferences.
 */
public class BaseActivity extends com.welsabex.baseui.BaseActivity {
    protected WpApplication app = WpApplication.getInstance();
    protected SharedPreferences prefs = app.prefs;
    protected SharedPreferences.Editor editor = app.editor;

    public WpApplication getApp() {
        return app;
    }
}

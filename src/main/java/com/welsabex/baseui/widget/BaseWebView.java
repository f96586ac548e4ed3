/*
 * Provides a WebView whose constructor turns on JavaScript and DOM storage, so every layout that
 * inflates it gets both settings.
 */
package com.welsabex.baseui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** A WebView set up for the app's pages: JavaScript and DOM storage on. */
public class BaseWebView extends WebView {
    /**
     * Only the two-argument constructor exists, so it is made from XML or with an explicit
     * AttributeSet.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}

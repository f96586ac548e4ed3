/*
 * Shows one web page in a WebView, launched with a URL, an optional title, a flag that registers
 * the activity with ActivityLifecycleTracker, and an optional fallback URL. onCreate reads these
 * extras, inflates the layout, and wires a chrome client that feeds progress and page titles, a
 * web client that handles errors and WeChat pay links, and a download listener, then loads the
 * URL. When a load fails, the fallback URL is loaded and shouldClearHistory is set, so that back
 * history is cleared once the fallback page finishes. Progress is animated by a runnable that
 * steps the bar one point every 5 ms toward the latest reported value.
 */
package com.welsabex.support.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welsabex.baseui.widget.BaseWebView;
import com.welsabex.support.ActivityLifecycleTracker;
import com.welsabex.support.R;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.UiUtils;

/**
 * 一般的WebView页面
 */
public class CommonWebActivity extends WPengBaseActivity {

    /**
     * Each shorter overload passes defaults down to the five-argument start: a null title, a false
     * flag and a null fallback URL.
     */
    public static void start(Context context, String url) {
        start(context, url, null);
    }

    public static void start(Context context, String url, String title) {
        start(context, url, title, false);
    }

    public static void start(Context context, String url, String title, boolean disableKillLifecycle) {
        start(context, url, title, disableKillLifecycle, null);
    }

    /**
     * url2 is stored as the "defaultUrl" extra, which becomes the fallback page loaded when the
     * main URL fails.
     */
    public static void start(Context context, String url, String title, boolean disableKillLifecycle, String url2) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("disableAutoKill", disableKillLifecycle);
        intent.putExtra("defaultUrl", url2);

        ActivityUtils.openActivity(context, intent);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's own history first. After a fallback page has cleared
        // history, back leaves the activity instead of returning to the failed page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getMenuResId() {
        return R.menu.activity_base_web;
    }


    private ProgressBar progressBar;
    private BaseWebView webView;

    private String url;
    private String title;
    private String defaultUrl;
    /**
     * Uses three states: null when no fallback is pending, true from an error until the fallback
     * page finishes, then null again.
     */
    private Boolean shouldClearHistory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        defaultUrl = getIntent().getStringExtra("defaultUrl");
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // The extra defaults to false, so only launchers that pass true hand this activity to
        // ActivityLifecycleTracker.
        boolean disableAutoKill = getIntent().getBooleanExtra("disableAutoKill", false);
        if (disableAutoKill) {
            ActivityLifecycleTracker.trackActivity(this);
        }

        // If inflating the layout throws, the activity finishes and shows a toast. The return
        // skips the findViewById calls and the listener setup, leaving webView null, which
        // onDestroy and loadUrl check for.
        try {
            setContentView(R.layout.pw_activity_base_web);
        } catch (Exception e) {
            e.getMessage();
            finish();
            UiUtils.showShortToastFormat(R.string.pw_webview_error);
            return;
        }

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                String s = "[ConsoleMsg][" + message.messageLevel().name() + "] "
                        + message.message() + "\n" + "source: " + message.sourceId() + ":" + message.lineNumber();

                return super.onConsoleMessage(message);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                String s = "onPageFinished " + url;
                super.onPageFinished(view, url);
                updateTitle(view.getTitle());

                // For example, loading A fails with defaultUrl D, so the flag becomes true and D
                // loads. When D finishes and the finished URL equals D exactly, history is cleared
                // and the flag reset, so later navigation keeps its history.
                if (Boolean.TRUE.equals(shouldClearHistory)) {
                    // 加载默认页面，清除浏览记录
                    if (url.equals(defaultUrl)) {
                        shouldClearHistory = null;
                        view.clearHistory();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 加载默认页面，修复容错
                String s = "onReceivedError " + errorCode + ": " + description + " ----- " + failingUrl;
                // The inequality check keeps a failing fallback page from reloading itself in a
                // loop. With no defaultUrl, the error is left as the WebView shows it.
                if (!TextUtils.isEmpty(defaultUrl) && !defaultUrl.equals(failingUrl)) {
                    shouldClearHistory = true;
                    loadUrl(defaultUrl);
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                String s = "shouldInterceptRequest " + url;
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String s = "shouldOverrideUrlLoading " + url;
                if (url.startsWith("weixin://wap/pay?")){
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The getters of WebResourceError exist only from API 23, so the message is built
                // only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String s = "onReceivedError "
                            + error.getErrorCode() + ": " + error.getDescription()
                            + " ----- " + request.getUrl();
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                String s = "onDownloadStart " + url;
                // Downloads are not handled in the WebView; the URL goes to
                // ActivityUtils.openDownloadUrl.
                ActivityUtils.openDownloadUrl(url);
            }
        });
        loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy and then set to null, so later
        // loadUrl calls are ignored.
        if (null != webView) {
            ViewParent parent =  webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            webView.reload();
        } else if (item.getItemId() == R.id.action_browser) {
            // The check uses the last URL stored by loadUrl, while the browser is opened with the
            // WebView's original URL for the current page.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                ActivityUtils.openInBrowser(CommonWebActivity.this, webView.getOriginalUrl());
            }
        } else if (item.getItemId() == R.id.action_close) {
            finish();
        }

        return super.onMenuItemClick(item);
    }

    /*====================== 下面是工具代码 ======================*/
    public void setProgressVisible(boolean visible) {
        // The counters and the bar are also reset here, so the next load animates from zero.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        maxProgress = 0;
        progress = 0;
        progressBar.setProgress(0);
    }

    public void loadUrl(String url) {
        String s = "loadUrl " + url;
        // Empty URLs, and calls made after destroy or after a failed layout, do nothing. The
        // stored url feeds the browser menu check.
        if (null != webView && !TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    /*====================== 进度相关 ======================*/
    private int progress = 0;
    private int maxProgress = 0;
    public void updateProgress(int progress) {
        // Reports at or below the animated value are ignored. For example, with the bar at 40, a
        // report of 30 is dropped, while a report of 70 sets maxProgress to 70.
        if (this.progress >= progress) {
            return;
        }

        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        maxProgress = progress;
        // Removing before posting keeps a single chain of progressRunnable running, rather than
        // one extra chain per report.
        AppUtils.removeRunOnMainThread(progressRunnable);
        AppUtils.runOnMainThread(progressRunnable);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds one and reposts itself after 5 ms until progress passes maxProgress,
            // or until the activity is finishing or stopped. Once the counter passes 100,
            // setProgressVisible(false) hides the bar and zeroes both counters.
            if (!isFinishing() && !isStopped() && progress <= maxProgress) {
                progress++;
                if (progress <= 100) {
                    progressBar.setProgress(progress);
                } else {
                    setProgressVisible(false);
                }
                AppUtils.runOnMainThreadDelayed(this, 5L);
            }
        }
    };
}

/*
 * Hosts a web checkout page for a license purchase and reports the outcome to a caller across
 * activity creation. start stores the caller's PayCallback in CallbackRegistry and passes only its
 * index in the Intent, and onCreate fetches it back. onCreate loads the payment URL into the
 * WebView and starts two main-thread loops: one asks AppContext.runCheck about the order, and one
 * animates dots. The WebView client hands non-web links to other apps and sets hasLaunchedApp,
 * which stops automatic reloads and changes the screen on resume. Every confirmed payment goes
 * through markPaid, and onDestroy reports the result unless the screen is only being recreated.
 */
package com.welsabex.support.licensing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welsabex.baseui.widget.BaseWebView;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.support.licensing.model.H5PayDto;
import com.welsabex.support.ActivityLifecycleTracker;
import com.welsabex.support.AppContext;
import com.welsabex.support.LicenseManager2;
import com.welsabex.utils.CallbackRegistry;
import com.welsabex.utils.AppUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class H5PayActivity extends WPengBaseActivity {

    @Override protected Drawable getBackIcon() { return ContextCompat.getDrawable(this, R.drawable.baseui_ic_toolbar_close_dark); }
    @Override protected CharSequence getToolbarTitle() { return ""; }
    @Override protected boolean isToolbarOverlay() { return true; }


    /**
     * Gets isSuccess true with an empty message after payment, or false with the cancel or finish
     * text.
     */
    public interface PayCallback {
        void onPayResult(boolean isSuccess, String errorMsg);
    }

    private BaseWebView webView;
    private H5PayDto payDto;
    private PayCallback payCallback;

    /**
     * Set only by markPaid, and read by both loops and by onDestroy.
     */
    private boolean payFinished = false;
    /**
     * Time of the latest loadPayUrl call; pollPayStatus uses it to skip a reload that would come
     * within 8 seconds of the last load.
     */
    private long startTime;
    /**
     * Set after a page link opened another app, and saved in instance state so a recreated screen
     * does not reload the URL and keeps the launched-app layout.
     */
    private boolean hasLaunchedApp;
    /**
     * True once payDto.url has been loaded, which lets later loadPayUrl calls reload the checkout
     * page instead of loading the URL again.
     */
    private boolean urlLoaded;
    /**
     * Set only by the exit button in the back dialog; it makes onDestroy report the cancel text.
     */
    private boolean exitRequested;

    private TextView waitText, openAppButton;
    private TextView titleText;


    /**
     * The anonymous callback must unregister itself by an index that is known only after register
     * returns, so the index goes into an effectively final AtomicInteger that the callback reads
     * later. The wrapper forwards only when a caller callback was given, so a null callback is
     * still registered and removed.
     */
    public static void start(Activity context, boolean useAlipay, H5PayDto payDto, PayCallback callback) {
        AtomicInteger callbackIndex = new AtomicInteger();
        callbackIndex.set(CallbackRegistry.register(new PayCallback() {
            @Override
            public void onPayResult(boolean isSuccess, String errorMsg) {
                CallbackRegistry.unregister(callbackIndex.get());
                if (callback != null) {
                    callback.onPayResult(isSuccess, errorMsg);
                }
            }
        }));

        Intent intent = new Intent(context, H5PayActivity.class);
        intent.putExtra("pay_model", payDto);
        intent.putExtra("callback_index", callbackIndex.get());       // 带回引用序号
        intent.putExtra("alipay", useAlipay);
        context.startActivity(intent);
    }

    private boolean restoredFromState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system recreated the activity; restoredFromState cuts the
        // first poll delay in startPolling to 100 ms.
        if (savedInstanceState != null) {
            // 状态恢复，此时轮询延时小
            this.restoredFromState = true;
            hasLaunchedApp = savedInstanceState.getBoolean("has_launch_app");
        }

        setContentView(R.layout.pw_activity_h5_pay);

        getToolbar().setBackgroundColor(0x00000000);
        findViewById(R.id.toolbarLine).setVisibility(View.INVISIBLE);

        waitText = (TextView) findViewById(R.id.tv_wait);
        openAppButton = findViewById(R.id.tv_open_app);
        titleText = findViewById(R.id.tv_title);

        // load model data
        payDto = (H5PayDto) getIntent().getSerializableExtra("pay_model");
        // The index comes from start, and the registry entry is cast back to PayCallback.
        payCallback = (PayCallback) CallbackRegistry.get(getIntent().getIntExtra("callback_index", -1));
        // Without a pay model the screen closes before tracking, polling or WebView setup, but
        // onDestroy still reports a failure to a callback found above.
        if (payDto == null) {
            finish();
            return;
        }

        ActivityLifecycleTracker.trackActivity(this);

        showAmount(payDto);
        startPolling();

        setupWebView();

        // Once another app has been launched, a recreated screen does not load the page again;
        // onResume shows the open-app button instead.
        if (!hasLaunchedApp) {
            openAppButton.setVisibility(View.INVISIBLE);
            titleText.setText(R.string.wpengpay_loading_wechat);

            loadPayUrl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on return from the launched app: the title switches to the waiting-for-result text
        // and a button offers to open the app again.
        if (hasLaunchedApp) {
            openAppButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.wpengpay_loading_result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("has_launch_app", hasLaunchedApp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending poll keeps pollRunnable from running after the activity is gone;
        // the dots loop stops itself by checking isFinishing.
        AppUtils.removeRunOnMainThread(pollRunnable);
        destroyWebView();

        // The message is empty on success. It is the cancel text when the user chose to exit, and
        // the generic finish text otherwise. A screen recreated for a configuration change reports
        // nothing: the new instance takes the callback from the same Intent.
        if (payCallback != null && !isChangingConfigurations()) {
            String errMsg = "";
            if (!payFinished) {
                errMsg = getString(exitRequested ? R.string.wpengpay_error_user_cancel : R.string.wpengpay_error_activity_finish);  // 支付失败，回调信息
            }

            payCallback.onPayResult(payFinished, errMsg);
        }
    }

    /**
     * webView is null only when onCreate returned early for a missing pay model, because
     * setupWebView runs after that check.
     */
    private void destroyWebView() {
        if (webView == null) {
            return;
        }

        webView.destroy();
    }

    @Override
    public void onBackPressed() {

        // The exit button records the choice before finishing so onDestroy reports a cancel; the
        // has-paid button asks the server instead of closing.
        new DialogBuilder(this)
                .setMessage(R.string.wpengpay_exit_pay_msg)
                .setPositiveButton(R.string.wpengpay_exit_pay, v-> {
                    exitRequested = true;
                    finish();
                    return false;
                })
                .setNegativeButton(R.string.wpengpay_has_paid, v->{
                    checkPayResult();
                    return false;
                })
                .show();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_has_paid) {
            checkPayResult();
        }
        else if (v.getId() == R.id.tv_open_app) {
            // When the checkout page is already showing, loadPayUrl reloads it, which gives the
            // page another chance to open the payment app.
            loadPayUrl();
            showToast(R.string.wpengpay_loading_wechat);
        }
    }

    /**
     * Asks AppContext.runCheck about payDto.biz: the first Runnable handles a confirmed payment
     * through markPaid, and the second shows an alert so the user can keep waiting.
     */
    private void checkPayResult() {
        AppContext.runCheck(payDto.biz, new Runnable() {
            @Override
            public void run() {
                markPaid();
            }
        }, new Runnable() {
            @Override
            public void run() {
                showAlert(R.string.wpengpay_no_pay_result);
            }
        });
    }

    /**
     * The flag is set before finish so onDestroy reports success with an empty message.
     */
    private void markPaid() {
        payFinished = true;
        LicenseManager2.onPaymentFinished();
        finish();
    }

    private void showAmount(H5PayDto info) {
        TextView amountText = findViewById(R.id.tv_amount);

        // needPayAmount holds cents; the shown text is String.valueOf of the converted amount.
        String amountStr =  String.valueOf(AppContext.centsToYuan(info.needPayAmount));
        amountText.setText(getString(R.string.wpengpay_format_price, amountStr));
    }

    /**
     * The first check comes 10 seconds after a fresh start, which gives the page time to load and
     * open the payment app, and 100 ms after a restore, when the user has likely already returned
     * from it.
     */
    private void startPolling() {
        if (restoredFromState) {
            AppUtils.runOnMainThreadDelayed(pollRunnable, 100); // 状态恢复时轮询延时小
        }
        else {
            AppUtils.runOnMainThreadDelayed(pollRunnable, 1000 * 10);
        }


            // 等待动画
            AppUtils.runOnMainThreadDelayed(new Runnable() {
                // Each 600 ms tick adds a dot, and after the third dot the builder is reset, so
                // the text cycles through ".", ".." and "...".
                StringBuilder dots = new StringBuilder();

                @Override
                public void run() {
                    // When payment is done or the screen is closing, the text is cleared and the
                    // loop ends by not rescheduling itself.
                    if (payFinished || isInvalid() || isFinishing()) {
                        waitText.setText("");
                        return;
                    }

                    dots.append(".");
                    waitText.setText(dots.toString());

                    if (dots.length() > 2) {
                        dots = new StringBuilder();
                    }

                    AppUtils.runOnMainThreadDelayed(this, 600);
                }
            }, 600);
    }

    private void pollPayStatus() {
        long intervalTime = System.currentTimeMillis() - startTime;

        // With polls 5 seconds apart, a reload at 10 s is skipped at about 15 s and repeated at
        // about 20 s, so automatic reloads come roughly every other poll.
        if (intervalTime < 1000 * 8)
            return;

        if (hasLaunchedApp)   // 轮询不要覆盖了
            return;

        loadPayUrl();
    }

    private void loadPayUrl() {
        // Every call resets startTime, including the one from the open-app button, which pushes
        // the next automatic reload back by 8 seconds.
        startTime = System.currentTimeMillis();
        String currentShowingUrl = webView.getUrl();
        // Once the URL has been loaded and the WebView is on the checkout page, matched by a fixed
        // URL substring, the page is refreshed instead of starting again from payDto.url.
        if (urlLoaded && (currentShowingUrl != null) && currentShowingUrl.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
            webView.getUrl();
            webView.reload(); // Reload if already load the params

            return;
        }

        String loadUrl = payDto.url;
        // Set before loading, so the next call can take the reload branch.
        urlLoaded = true;
        webView.loadUrl(payDto.url);
    }

    /**
     * The loop reschedules itself only from runCheck's not-paid Runnable, 5 seconds later, so each
     * poll waits for the previous check to report. A paid result ends the loop through markPaid.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInvalid() || isFinishing())    // 界面关闭，不用轮询了
                return;

            if (payFinished) {
                finish();
                return;      // 支付完成，不再需要继续轮询
            }

            // This may reload the page before the server check, subject to the 8-second and
            // launched-app guards.
            pollPayStatus();
            AppContext.runCheck(payDto.biz, new Runnable() {
                @Override
                public void run() {
                    markPaid();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    AppUtils.runOnMainThreadDelayed(pollRunnable, 5000);
                }
            });
        }
    };


    private void setupWebView() {
        webView = (BaseWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CharSequence errMsg = error.getDescription();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String errMsg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    errMsg = errorResponse.getReasonPhrase();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                error.toString();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();

                String ttt = scheme + " - ";
                // The parsed Intent gets the browsable category and loses any component and
                // selector, so it resolves through normal link matching rather than a target named
                // in the URL. A parse or launch failure shows the not-found alert.
                if ("intent".equals(scheme)) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }

                        startActivity(intent);
                        hasLaunchedApp = true;
                    }
                    catch (Exception e) {
                        String errMsg = e.getMessage();
                        showAlert(R.string.wpengpay_not_found_pay_app);
                    }
                }
                else if ("tel".equals(scheme)) {
                    // Returning true marks tel links as handled, so nothing loads and nothing is
                    // launched.
                    return true;
                }
                else if ("http".equals(scheme) || "https".equals(scheme)) {
                    // Web links go to the default WebViewClient handling and load inside the
                    // WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                else {
                    try {
                        // Any other scheme is offered to the system as a view action; if no app
                        // can take it, startActivity throws and the alert is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        hasLaunchedApp = true;
                    }
                    catch (Exception e) {
                        String errMsg = e.getMessage();
                        showAlert(R.string.wpengpay_not_found_pay_app);
                    }
                }

                // Returning true for every non-web scheme keeps the WebView from trying to load it
                // itself.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

}

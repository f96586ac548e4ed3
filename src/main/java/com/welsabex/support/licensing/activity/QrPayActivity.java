/*
 * Shows a payment QR code and waits for the payment check to pass. start registers a wrapper
 * callback in CallbackRegistry that unregisters itself before calling the caller's callback, and
 * passes the wrapper's index and the order in the Intent. onCreate draws the code once the view
 * has a width and starts a poll every 5 seconds. A manual "paid" tap runs the same check.
 * paidRunnable sets payFinished and finishes the screen. onDestroy stops polling and reports the
 * outcome, unless the screen is only being recreated.
 */
package com.welsabex.support.licensing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsabex.support.AppContext;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.QrCodeUtil;
import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.support.licensing.model.QrPayDto;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.CallbackRegistry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows an order's payment QR code and polls the payment check (AppContext.runCheck on the order's
 * biz) until it passes, the code times out or the screen closes. The result goes to the registered
 * callback from onDestroy, as in H5PayActivity.
 */
public class QrPayActivity extends WPengBaseActivity {

    public interface PayCallback {
        void onPayResult(boolean success, String error);
    }

    private QrPayDto payDto;
    private PayCallback payCallback;
    private boolean payFinished;
    private boolean expired;
    private long startTime;
    private Bitmap qrBitmap;
    private TextView statusText;

    public static void start(Activity activity, boolean alipay, QrPayDto payDto, final PayCallback callback) {
        // AtomicInteger lets the anonymous callback read its own index, which is only known after
        // register returns.
        final AtomicInteger callbackIndex = new AtomicInteger();
        callbackIndex.set(CallbackRegistry.register(new PayCallback() {
            @Override
            public void onPayResult(boolean success, String error) {
                CallbackRegistry.unregister(callbackIndex.get());
                if (callback != null) {
                    callback.onPayResult(success, error);
                }
            }
        }));
        Intent intent = new Intent(activity, QrPayActivity.class);
        intent.putExtra("pay_model", payDto);
        intent.putExtra("callback_index", callbackIndex.get());
        intent.putExtra("alipay", alipay);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_qr_pay);
        payDto = (QrPayDto) getIntent().getSerializableExtra("pay_model");
        // Null if the registry no longer holds the index; onDestroy then reports nothing.
        payCallback = (PayCallback) CallbackRegistry.get(getIntent().getIntExtra("callback_index", -1));
        if (payDto == null) {
            finish();
            return;
        }
        boolean alipay = getIntent().getBooleanExtra("alipay", false);
        ((TextView) findViewById(R.id.tv_amount)).setText(getString(R.string.wpengpay_format_price,
                String.valueOf(AppContext.centsToYuan(payDto.needPayAmount))));
        ((TextView) findViewById(R.id.tv_tips)).setText(alipay ? R.string.wpengpay_qr_tips_alipay : R.string.wpengpay_qr_tips_wechat);
        statusText = findViewById(R.id.tv_order_status);
        findViewById(R.id.layout_save_qr).setVisibility(payDto.supportSaveQr ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_open_alipay).setVisibility(alipay ? View.VISIBLE : View.GONE);

        final ImageView qrView = findViewById(R.id.img_qr);
        // Posting waits until layout, so getWidth returns the real size when the code is encoded;
        // before layout it would be 0.
        qrView.post(new Runnable() {
            @Override
            public void run() {
                qrBitmap = QrCodeUtil.encodeBlackWhite(payDto.qrContent, qrView.getWidth());
                qrView.setImageBitmap(qrBitmap);
            }
        });
        startTime = System.currentTimeMillis();
        // The first check runs 5 s after the screen opens, and startTime anchors the timeout.
        AppUtils.runOnMainThreadDelayed(pollRunnable, 5000);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_has_paid) {
            // The manual check shares paidRunnable with polling; a miss only shows a toast and
            // leaves polling as it was.
            AppContext.runCheck(payDto.biz, paidRunnable, new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.wpengpay_no_pay_result);
                }
            });
        } else if (v.getId() == R.id.layout_save_qr) {
            // Saving needs the bitmap to be drawn already; insertImage returns null on failure,
            // and then no toast is shown.
            if (qrBitmap != null && MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, "pay_qr", null) != null) {
                showToast(R.string.wpengpay_qr_saved);
            }
        } else if (v.getId() == R.id.tv_open_alipay) {
            Intent intent = ActivityUtils.getLaunchIntent("com.eg.android.AlipayGphone");
            if (intent == null) {
                showToast(R.string.wpengpay_not_found_pay_app);
            } else {
                startActivity(intent);
            }
        }
    }

    /** The payment check passed: the licence is asked for again and the screen closes. */
    private final Runnable paidRunnable = new Runnable() {
        @Override
        public void run() {
            // payFinished is set before finish, so onDestroy reports success and any queued poll
            // returns early.
            payFinished = true;
            LicenseManager2.onPaymentFinished();
            finish();
        }
    };

    /** Checks every 5 s; after timeout seconds (if given) the code is marked expired and polling stops. */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A poll that is already queued when the screen closes or the payment finishes does
            // nothing further.
            if (isActivityDestroyed() || isFinishing() || payFinished) {
                return;
            }
            // timeout is in seconds: with a timeout of 300, the code expires once more than 300000
            // ms have passed since startTime; 0 or less means no limit.
            if (payDto.timeout > 0 && System.currentTimeMillis() - startTime > payDto.timeout * 1000L) {
                expired = true;
                statusText.setText(R.string.wpengpay_qr_timeout);
                return;
            }
            AppContext.runCheck(payDto.biz, paidRunnable, new Runnable() {
                @Override
                public void run() {
                    statusText.setText(R.string.wpengpay_loading_result);
                    // Only a failed check reschedules, so at most one poll is pending, and a
                    // passed check ends polling.
                    AppUtils.runOnMainThreadDelayed(pollRunnable, 5000);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll; the early return at the top of pollRunnable also covers a poll
        // that is already running.
        AppUtils.removeRunOnMainThread(pollRunnable);
        // A configuration change reports nothing: the recreated screen takes the same callback.
        if (payCallback != null && !isChangingConfigurations()) {
            // Success reports an empty error; otherwise expired chooses between the timeout
            // message and the closed-screen message.
            String error = "";
            if (!payFinished) {
                error = getString(expired ? R.string.wpengpay_qr_timeout : R.string.wpengpay_error_activity_finish);
            }
            payCallback.onPayResult(payFinished, error);
        }
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return "";
    }
}

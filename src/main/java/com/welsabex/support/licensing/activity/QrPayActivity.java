package com.welsabex.support.licensing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsabex.support.AppContext;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.QrCodeUtil;
import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.support.licensing.model.QrPayDto;
import com.welsabex.utils.CallbackRegistry;
import com.welsabex.utils.UiUtils;

/**
 * Shows an order's payment QR code and its amount. "Has paid" asks the server whether the payment
 * counts (AppContext.runCheck for the order's business type); on leaving, the caller hears
 * whether it was paid.
 */
public class QrPayActivity extends WPengBaseActivity {

    public interface PayCallback {
        void onPayResult(boolean success, String error);
    }

    private QrPayDto payDto;
    private PayCallback callback;
    private int callbackIndex;
    private boolean paid;

    public static void start(Activity activity, boolean alipay, QrPayDto payDto, PayCallback callback) {
        activity.startActivity(new Intent(activity, QrPayActivity.class)
                .putExtra("pay_model", payDto)
                .putExtra("alipay", alipay)
                .putExtra("callback_index", CallbackRegistry.register(callback)));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_qr_pay);
        payDto = (QrPayDto) getIntent().getSerializableExtra("pay_model");
        callbackIndex = getIntent().getIntExtra("callback_index", -1);
        callback = (PayCallback) CallbackRegistry.get(callbackIndex);
        if (payDto == null || callback == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_amount)).setText(getString(R.string.wpengpay_format_price,
                String.valueOf(AppContext.centsToYuan(payDto.needPayAmount))));
        ((TextView) findViewById(R.id.tv_tips)).setText(getIntent().getBooleanExtra("alipay", false)
                ? R.string.wpengpay_qr_tips_alipay : R.string.wpengpay_qr_tips_wechat);
        ((ImageView) findViewById(R.id.img_qr)).setImageBitmap(
                QrCodeUtil.encodeBlackWhite(payDto.qrContent, UiUtils.dp2px(240)));
        findViewById(R.id.layout_save_qr).setVisibility(View.GONE);
        findViewById(R.id.tv_open_alipay).setVisibility(View.GONE);
        findViewById(R.id.tv_has_paid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.runCheck(payDto.biz, new Runnable() {
                    @Override
                    public void run() {
                        paid = true;
                        LicenseManager2.onPaymentFinished();
                        finish();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        showAlert(R.string.wpengpay_no_pay_result);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && callback != null) {
            CallbackRegistry.unregister(callbackIndex);
            callback.onPayResult(paid, paid ? "" : getString(R.string.wpengpay_error_user_cancel));
        }
    }
}

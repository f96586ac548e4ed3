/*
 * Shows the version name and the licence state, and hides the payment choice once the licence is
 * valid. A purchase starts when a payment button is tapped or when the screen is opened with the
 * purchase extra. buy first refreshes the licence through LicenseHandler, picks a pay type from
 * the user's info, then hands off to AppContext.payWithContact. On success it redraws the state;
 * on failure it shows an error dialog. Every step runs inside a callback, and buy can call itself
 * again as a retry.
 */
package com.welsabex.support.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.welsabex.support.AppContext;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.R;
import com.welsabex.support.licensing.handler.LicenseHandler;
import com.welsabex.support.licensing.handler.RefreshCallback;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;

/**
 * The version and licence screen: shows the app's version and whether it is licensed, and buys
 * the full version with a contact (AppContext.payWithContact) through WeChat or Alipay.
 */
public class WPengVersionActivity extends WPengBaseActivity {

    public static void start(Context context) {
        ActivityUtils.startActivity(context, new Intent(context, WPengVersionActivity.class));
    }

    /** Opens the screen and starts buying at once, through WeChat. */
    public static void startPurchase(Context context) {
        ActivityUtils.startActivity(context, new Intent(context, WPengVersionActivity.class).putExtra("purchase", true));
    }

    private LicenseHandler licenseHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_version_info);
        // Created before any buy call, because both buttons and the purchase extra rely on it.
        licenseHandler = new LicenseHandler(this);
        showState();
        findViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(true);
            }
        });
        findViewById(R.id.tv_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(false);
            }
        });
        findViewById(R.id.layout_user_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserUpgradeActivity.class);
            }
        });
        // Checking savedInstanceState means a recreated screen, for example after rotation, does
        // not start a second purchase, even though the extra is still on the intent.
        if (savedInstanceState == null && getIntent().getBooleanExtra("purchase", false)) {
            buy(true);
        }
    }

    private void showState() {
        ((TextView) findViewById(R.id.tv_version_info)).setText(getString(R.string.pw_version_format,
                AppUtils.getAppVersionName()) + "\n" + getString(LicenseManager2.isLicenseValid()
                ? R.string.wpengpay_licensed : R.string.wpengpay_unlicensed));
        // isLicenseValid is read again here, so when showState runs after a successful payment it
        // hides the payment layout if the licence has become valid.
        findViewById(R.id.layout_pay_types).setVisibility(LicenseManager2.isLicenseValid() ? View.GONE : View.VISIBLE);
    }

    /** Asks the licence server for the user, then pays with a contact. */
    private void buy(final boolean wechat) {
        licenseHandler.refresh(true, true, new RefreshCallback() {
            @Override
            public void onRefreshed(LicenseHandler handler, boolean ok, boolean fromCache, int err) {
                if (!ok) {
                    // If the refresh fails, the error's retry action calls buy again with the same
                    // pay choice; the lambda returns false to showError.
                    handler.showError(null, v -> {
                        buy(wechat);
                        return false;
                    });
                    return;
                }
                UserInfo user = handler.getUserInfo();
                int payType = AppContext.pickPayType(wechat, user);
                // A pay type of 0 means no method is available for this choice and user, so
                // nothing is paid and only a toast is shown.
                if (payType == 0) {
                    showToast(R.string.wpengpay_no_support_paytype);
                    return;
                }
                AppContext.payWithContact(WPengVersionActivity.this, payType, user, (u, success, error) -> {
                    if (success) {
                        showState();
                    } else {
                        LicenseHandler.showErrorDialog(WPengVersionActivity.this, error);
                    }
                });
            }
        });
    }
}

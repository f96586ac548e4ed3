/*
 * Payment screen for upgrading the user's license. A button click picks one of two channels, and
 * startPayment makes sure LicenseHandler holds fresh user info. openPaymentChannel then asks
 * AppContext for a pay type and starts the matching payment flow, whose callback reports the
 * result. paymentHandler is created in onCreate and read by every later step. On recreation the
 * screen refreshes license info and closes itself when that info shows the upgrade already done.
 */
package com.welsabex.support.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.support.AppContext;
import com.welsabex.support.R;
import com.welsabex.support.licensing.handler.LicenseHandler;
import com.welsabex.support.licensing.handler.RefreshCallback;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.Network;
import com.welsabex.utils.UiUtils;

public class UserUpgradeActivity extends WPengBaseActivity {

  private LicenseHandler paymentHandler;

  public void onClick(View view) {
    final int id = view.getId();
    if (id == R.id.tv_wechat) {

      startPayment(true);

    } else if (id == R.id.tv_alipay) {

      startPayment(false);

    }
  }

  final void startPayment(final boolean isWeChat) {
    UserInfo userInfo = paymentHandler.getUserInfo();
    // Info is reused only when it did not come from cache and was fetched at most 300000 ms ago.
    // Info fetched 3 minutes ago is used directly; info fetched 6 minutes ago, or cached info, is
    // refreshed first.
    if (userInfo != null && !userInfo.cached && System.currentTimeMillis() - userInfo.clientTime <= 1000 * 60 * 5) {
      openPaymentChannel(isWeChat, userInfo);
    } else {
      if (!Network.isNetworkAvailable()) {
        showToast(R.string.pw_network_error);
        return;
      }
      // refresh user license info
      paymentHandler.refresh(false, true, new RefreshCallback() {
        @Override
          public void onRefreshed(LicenseHandler licenseHandler, boolean succeed, boolean fromCache, int errorCode) {
          // On failure, the error's retry action calls startPayment again with the same channel,
          // which rechecks freshness and network.
          if (!succeed) {
            licenseHandler.showError(null, new ButtonClickListener() {
              @Override public boolean onClick(View view) {
                startPayment(isWeChat);
                return false;
              }
            });
          } else {
            openPaymentChannel(isWeChat, licenseHandler.getUserInfo());
          }
        }
      });
    }
  }

  final void openPaymentChannel(boolean isWeChat, UserInfo userInfo) {
    int payType = AppContext.pickPayType(isWeChat, userInfo);
    // A pay type of 0 ends here with a long toast, and no payment is started.
    if (payType == 0) {
      showLongToast(R.string.wpengpay_no_support_paytype);
      return;
    }

    AppContext.PayCallback callback = new AppContext.PayCallback() {
      @Override
      public void onPayResult(UserInfo userInfo, boolean succeed, String aliAlipayMessage) {
        if (succeed) {
          // The success message depends on the handler's current info, not on the userInfo passed
          // to the callback. When changeDevice is set, the first message is chosen.
          UserInfo userInfo2 = paymentHandler.getUserInfo();
          if (userInfo2 != null && userInfo2.changeDevice) {
            UiUtils.showLongToastRes(R.string.pw_user_upgrade_success);
          } else {
            UiUtils.showLongToastRes(R.string.pw_user_upgrade_success2);
          }
          finish();
        } else {
          // A cancel is recognised only when the message equals the two strings joined together.
          // Other failures show the error dialog, but only while the activity is neither finishing
          // nor destroyed.
          if ((getString(R.string.wpengpay_error_cause) + getString(R.string.wpengpay_error_user_cancel)).equals(aliAlipayMessage)) {
            // user cancelled
            UiUtils.showShortToastRes(R.string.wpengpay_error_user_cancel);
          } else if (!isFinishing() && !isActivityDestroyed()) {
            LicenseHandler.showErrorDialog(UserUpgradeActivity.this, aliAlipayMessage);
          }
        }
      }
    };

    // Types 6 and 7 go to QR, 9 to H5, and 8 to APay. Any other nonzero type starts nothing and
    // shows no message.
    switch (payType) {
      case 6:
      case 7:
        AppContext.requestQrPay(UserUpgradeActivity.this, payType, callback);
        break;
      case 9:
        AppContext.requestH5Pay(UserUpgradeActivity.this, callback);
        break;

      case 8:
        AppContext.requestAPay(UserUpgradeActivity.this, callback);
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pw_activity_upgrade_change_device);
    getToolbar().setBackgroundColor(Color.TRANSPARENT);
    findViewById(R.id.toolbarLine).setVisibility(View.INVISIBLE);

    paymentHandler = new LicenseHandler(this);
    // This refresh runs only when the activity is recreated from saved state. It closes the screen
    // when the info is blocked and changeDevice is set.
    if (savedInstanceState != null) {
      paymentHandler.refresh(true, true, new RefreshCallback() {
        @Override
        public void onRefreshed(LicenseHandler licenseHandler, boolean succeed, boolean fromCache, int errorCode) {
          if (succeed && licenseHandler.getUserInfo().isBlocked() && licenseHandler.getUserInfo().changeDevice) {
            UiUtils.showShortToastRes(R.string.pw_user_upgrade_success);
            finish();
          }
        }
      });
    }
  }

  @Override
  protected CharSequence getToolbarTitle() {
    return null;
  }

  /**
   * The overlay toolbar, with no title, a transparent background and a hidden line, lets the
   * layout show under it.
   */
  @Override
  protected boolean isToolbarOverlay() {
    return true;
  }

  @Override
  protected Drawable getBackIcon() {
    return ContextCompat.getDrawable(this, R.drawable.baseui_icon_toolbar_back_dark);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}

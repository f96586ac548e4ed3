package com.welsabex.support;

import android.app.ProgressDialog;

import com.welsabex.support.licensing.activity.VerifyContactActivity;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.UiUtils;

class VerifyContactListener implements VerifyContactActivity.VerifyContactListenerCallback {
    final UserInfo userInfo;
    long cachedCid;

    VerifyContactListener(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onVerify(String contact, String smsCode, final VerifyContactActivity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.pw_wait));
        dialog.setCancelable(false);
        DialogUtils.safeShowDialog(dialog);
        if (cachedCid == 0) cachedCid = PrefsHelper.getLong("csmscod1l", 0);
        ContactRecoveryApi.submitContactVerification(userInfo, cachedCid, contact, smsCode, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void notUsed) {
                LicenseManager2.resetLicense();
                AppContext.scheduleRefresh(1);
                dialog.dismiss();
                activity.finish();
                UiUtils.showLongToastFormat(R.string.wpengpay_is_full);
            }

            @Override
            public void onFailure(String message) {
                dialog.dismiss();
                UiUtils.showLongToast(message);
            }
        });
    }

    @Override
    public void onSendCode(String contact, final VerifyContactActivity activity) {
        if (ClickGuard.tryAcquire("sendSmsCode", 1000)) {
            return;
        }
        activity.setLoading(true);
        ContactRecoveryApi.tryRecovery(contact, new RecoveryCallback(this, activity));
    }
}

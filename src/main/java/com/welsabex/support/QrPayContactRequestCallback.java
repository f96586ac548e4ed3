/*
 * Sends the QR payment screen's result to AppContext.finishPay with the user and callback kept on
 * the owning QrPayContactRequest.
 */
package com.welsabex.support;

import com.welsabex.support.licensing.activity.QrPayActivity;

class QrPayContactRequestCallback implements QrPayActivity.PayCallback {
    private final QrPayContactRequest owner;

    QrPayContactRequestCallback(QrPayContactRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onPayResult(boolean success, String error) {
        AppContext.finishPay(success, error, owner.user, owner.callback);
    }
}

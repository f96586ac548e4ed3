/*
 * Passes the H5 payment screen's result to AppContext.finishPay with the user and callback held by
 * the owning H5PayContactRequest.
 */
package com.welsabex.support;

import com.welsabex.support.licensing.activity.H5PayActivity;

class H5PayContactRequestCallback implements H5PayActivity.PayCallback {
    private final H5PayContactRequest owner;

    H5PayContactRequestCallback(H5PayContactRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onPayResult(boolean success, String error) {
        AppContext.finishPay(success, error, owner.user, owner.callback);
    }
}

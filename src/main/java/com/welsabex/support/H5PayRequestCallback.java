/*
 * Forwards the H5 payment screen's result to AppContext.finishPay, using the user and callback
 * stored on the owning H5PayRequest.
 */
package com.welsabex.support;

import com.welsabex.support.licensing.activity.H5PayActivity;

class H5PayRequestCallback implements H5PayActivity.PayCallback {
    private final H5PayRequest owner;

    H5PayRequestCallback(H5PayRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onPayResult(boolean success, String error) {
        AppContext.finishPay(success, error, owner.user, owner.callback);
    }
}

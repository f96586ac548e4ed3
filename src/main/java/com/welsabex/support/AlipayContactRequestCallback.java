/*
 * Bridges the Alipay SDK result to AppContext.finishPay, reusing the user and pay callback stored
 * on the owning request.
 */
package com.welsabex.support;

class AlipayContactRequestCallback implements PayResultCallback {
    private final AlipayContactRequest owner;

    AlipayContactRequestCallback(AlipayContactRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onPayResult(boolean success, String error) {
        AppContext.finishPay(success, error, owner.user, owner.callback);
    }
}

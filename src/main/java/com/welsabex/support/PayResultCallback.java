/*
 * Adapts the general payment callback: onResult passes both arguments unchanged to onPayResult, so
 * implementers write only that method.
 */
package com.welsabex.support;

/** Result of a payment flow; it can also be handed to AlipaySdkLoader, whose results it takes. */
public interface PayResultCallback extends PayCallback {
    void onPayResult(boolean success, String error);

    @Override
    default void onResult(boolean success, String message) {
        onPayResult(success, message);
    }
}

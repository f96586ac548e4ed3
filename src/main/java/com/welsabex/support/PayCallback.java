/*
 * Reports whether a payment succeeded, together with an accompanying message.
 */
package com.welsabex.support;

/** Result of a payment through an outside pay SDK (AlipaySdkLoader). */
public interface PayCallback {
    void onResult(boolean success, String message);
}

/*
 * Single-method callback through which LicenseChecker.check delivers its outcome, passing the
 * checker so getLicense can be read.
 */
package com.welsabex.support.licensing.handler;

/**
 * The end of a licence check: enabled is whether the check could run (an answer came), cache
 * whether the answer is the one held before, type the server's code when it failed.
 */
public interface LicenseCheckCallback {
    void onResult(LicenseChecker checker, boolean enabled, boolean cache, int type);
}

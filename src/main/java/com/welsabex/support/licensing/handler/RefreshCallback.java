/*
 * Single-method callback for LicenseHandler.refresh, which passes the handler back so getUserInfo
 * can be read.
 */
package com.welsabex.support.licensing.handler;

/**
 * The end of a licence refresh: ok, whether it was the user held before, and the server's code
 * when it failed.
 */
public interface RefreshCallback {
    void onRefreshed(LicenseHandler handler, boolean ok, boolean fromCache, int err);
}

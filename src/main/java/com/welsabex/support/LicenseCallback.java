/*
 * Single-method callback through which a UserInfo result is delivered.
 */
package com.welsabex.support;

import com.welsabex.support.licensing.model.UserInfo;

public interface LicenseCallback {
    void onResult(UserInfo userInfo);
}

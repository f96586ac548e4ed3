/*
 * A cache entry under the key "network" whose value is read fresh from the telephony service on
 * every getValue call.
 */
package com.welsabex.support;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Cached under "network": the mobile network operator's name.
 */
public class NetworkCacheItem extends CacheItem {

    private final Context context;

    public NetworkCacheItem(Context context) {
        super("network");
        this.context = context;
    }

    @Override
    public String getValue() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gives null here instead of an operator name.
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }
}

/*
 * Reports online whenever ConnectTestManager's last-seen record holds any entry.
 */
package com.welsabex.support;

public class PcState {
    /** True while some PC answers the probes of ConnectTestManager. */
    public static boolean isOnline() {
        return !ConnectTestManager.getInstance().lastSeenTimes.isEmpty();
    }
}

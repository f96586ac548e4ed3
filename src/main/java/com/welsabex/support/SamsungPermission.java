/*
 * A fixed GenericPermission for Samsung: one auto-run screen and one battery screen, each given as
 * a package/activity component string, with false as the second argument.
 */
package com.welsabex.support;

/** Keep-alive screens of Samsung ROMs (see GenericPermission). */
public class SamsungPermission extends GenericPermission {
    public SamsungPermission() {
        super("samsung", false,
                new String[]{"com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity"},
                new String[]{"com.samsung.android.sm_cn/com.samsung.android.sm.ui.battery.BatteryActivity"});
    }
}

/*
 * Configures the shared keep-alive handling for these ROMs with a true flag. The first screen list
 * holds three alternative component names from different system packages, and the second list
 * holds one.
 */
package com.welsabex.support;

/** Keep-alive screens of OPPO and realme ROMs (see GenericPermission). */
public class OppoPermission extends GenericPermission {
    public OppoPermission() {
        super("oppo", true,
                new String[]{"com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity", "com.coloros.safecenter/com.coloros.safecenter.startupapp.StartupAppListActivity", "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity"},
                new String[]{"com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"});
    }
}

/*
 * Configures the shared keep-alive handling for this ROM with a false flag, one component in the
 * first screen list and an empty second list.
 */
package com.welsabex.support;

/** Keep-alive screens of OnePlus ROMs (see GenericPermission). */
public class OnePlusPermission extends GenericPermission {
    public OnePlusPermission() {
        super("oneplus", false,
                new String[]{"com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"},
                new String[]{});
    }
}

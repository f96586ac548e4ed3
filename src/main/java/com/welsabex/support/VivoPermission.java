/*
 * Passes GenericPermission a key, a true flag and two arrays of component names written as
 * package/activity; GenericPermission decides what each argument means.
 */
package com.welsabex.support;

/** Keep-alive screens of vivo ROMs (see GenericPermission). */
public class VivoPermission extends GenericPermission {
    public VivoPermission() {
        super("vivo", true,
                new String[]{"com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity", "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
                new String[]{"com.iqoo.powersaving/com.iqoo.powersaving.PowerSavingManagerActivity"});
    }
}

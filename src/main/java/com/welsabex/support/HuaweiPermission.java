/*
 * Passes the name "huawei", a true flag, two auto-start screens and one battery screen to
 * GenericPermission, which turns each "package/class" string into a ComponentName.
 */
package com.welsabex.support;

/** Keep-alive screens of Huawei and HONOR ROMs (see GenericPermission). */
public class HuaweiPermission extends GenericPermission {
    public HuaweiPermission() {
        super("huawei", true,
                new String[]{"com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity"},
                new String[]{"com.huawei.systemmanager/com.huawei.systemmanager.power.ui.HwPowerManagerActivity"});
    }
}

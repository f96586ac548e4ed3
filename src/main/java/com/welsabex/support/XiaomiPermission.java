/*
 * Has the same shape as the other GenericPermission subclasses: a key, a true flag and one
 * package/activity component name in each of the two arrays.
 */
package com.welsabex.support;

/** Keep-alive screens of Xiaomi and Redmi ROMs (see GenericPermission). */
public class XiaomiPermission extends GenericPermission {
    public XiaomiPermission() {
        super("xiaomi", true,
                new String[]{"com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"},
                new String[]{"com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity"});
    }
}

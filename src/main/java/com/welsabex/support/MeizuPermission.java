/*
 * Configures the shared keep-alive handling with this ROM's key, a true flag, and one component
 * name in each of the two screen lists that GenericPermission takes.
 */
package com.welsabex.support;

/** Keep-alive screens of Meizu ROMs (see GenericPermission). */
public class MeizuPermission extends GenericPermission {
    public MeizuPermission() {
        super("meizu", true,
                new String[]{"com.meizu.safe/com.meizu.safe.permission.SmartBGActivity"},
                new String[]{"com.meizu.safe/com.meizu.safe.powerui.PowerAppPermissionActivity"});
    }
}

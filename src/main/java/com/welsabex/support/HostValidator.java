package com.welsabex.support;

/**
 * Checks the PC address typed into the add dialog and the PC names shown in the list.
 */
public class HostValidator {

    /** True for a dotted IPv4 address, four numbers 0..255 such as "192.168.1.10". */
    public static boolean isValidHost(String host) {
        return host != null && host.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /** True when a PC has no name (a PC added by address only). */
    public static boolean isEmptyName(String name) {
        return TextHelper.isEmpty(name);
    }
}

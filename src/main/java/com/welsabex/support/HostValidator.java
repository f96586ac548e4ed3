/*
 * Both checks only delegate, the host check to NetworkUtil.isValidIpAddress and the name check to
 * TextHelper.isEmpty, so their exact rules live there.
 */
package com.welsabex.support;

/**
 * Checks the PC address typed into the add dialog and the PC names shown in the list.
 */
public class HostValidator {

    /** True for a dotted IPv4 address, four numbers 0..255 such as "192.168.1.10" (the scanner's check). */
    public static boolean isValidHost(String host) {
        return NetworkUtil.isValidIpAddress(host);
    }

    /** True when a PC has no name (a PC added by address only). */
    public static boolean isEmptyName(String name) {
        return TextHelper.isEmpty(name);
    }
}

/*
 * Public-field holder with no logic; payTime is a boxed Long, so it stays null when unset, unlike
 * the boolean flags.
 */
package com.welsabex.support.licensing.model;

/** The purchase that a payment transaction id names. */
public class FindContactDto {
    public boolean exist;
    public boolean refund;
    public boolean canLogin;
    public String contact;
    public String appPkg;
    public String device;
    public String appName;
    /** Milliseconds. */
    public Long payTime;
    public String payType;
}

/*
 * Two public flags with no logic; both stay false until set.
 */
package com.welsabex.support.licensing.model;

/** The device check's answer: whether the licence must move to this device, or it has paid. */
public class CheckDeviceDto {
    public boolean needTransfer;
    public boolean deviceHasPaid;
}

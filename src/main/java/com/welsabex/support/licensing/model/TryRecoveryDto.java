/*
 * Public-field holder with no logic; both fields stay zero until set.
 */
package com.welsabex.support.licensing.model;

/** A sent verification code's id, and the seconds before another may be asked for. */
public class TryRecoveryDto {
    public long codeId;
    public int repeatLimit;
}

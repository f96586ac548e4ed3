/*
 * Lets an implementation give its verdict later by running one of the two runnables it is given.
 */
package com.welsabex.support;

/**
 * Decides whether a payment counts as done: runs onPass or onFail.
 */
public interface PayChecker {
    void check(Runnable onPass, Runnable onFail);
}

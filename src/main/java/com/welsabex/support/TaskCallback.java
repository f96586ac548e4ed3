package com.welsabex.support;

/** Outcome of an accessibility task or of one of its steps. */
public interface TaskCallback {
    void onSuccess();

    void onFailure();
}

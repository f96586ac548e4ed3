/*
 * Outcome of a remote task: a success flag and a Bundle of returned data, both public and mutable.
 */
package com.welsabex.support.multiprocess;

import android.os.Bundle;
import android.support.annotation.NonNull;

public class RemoteResult {
    public boolean success;
    public Bundle bundle;

    @NonNull
    @Override
    public String toString() {
        return "RemoteResult{" +
                "success=" + success +
                ", bundle=" + bundle +
                '}';
    }

}

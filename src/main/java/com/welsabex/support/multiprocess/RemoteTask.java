/*
 * Base for named tasks that run through RemoteTaskManager, with the name as the key in every call.
 * Subclasses supply handle, and callers use register, then execute with a RemoteCallback or
 * executeSync for a direct RemoteResult.
 */
package com.welsabex.support.multiprocess;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class RemoteTask {

    private final String name;

    public RemoteTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void register() {
        RemoteTaskManager.registerTask(this);
    }

    public void execute(@Nullable Bundle data, @Nullable RemoteCallback onResultCallback) {
        RemoteTaskManager.executeTask(this.getName(), data, onResultCallback);
    }

    @NonNull
    public RemoteResult executeSync(@Nullable Bundle data) {
        return RemoteTaskManager.executeTaskSync(this.getName(), data);
    }

    protected abstract Bundle handle(@Nullable Bundle data);

}

package com.welsabex.support;

import android.view.View;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.support.activity.WPengVersionActivity;

class GoPayClickListener implements ButtonClickListener {
    final RecoveryCallback recoveryCallback;

    GoPayClickListener(RecoveryCallback recoveryCallback) {
        this.recoveryCallback = recoveryCallback;
    }

    @Override
    public boolean onClick(View button) {
        recoveryCallback.activity.finish();
        WPengVersionActivity.start(recoveryCallback.activity);
        return false;
    }
}

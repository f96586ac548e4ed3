package com.welsabex.support;

import android.view.View;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.support.licensing.activity.FindContactActivity;

class FindContactClickListener implements ButtonClickListener {
    final RecoveryCallback recoveryCallback;

    FindContactClickListener(RecoveryCallback recoveryCallback) {
        this.recoveryCallback = recoveryCallback;
    }

    @Override
    public boolean onClick(View button) {
        recoveryCallback.activity.openActivity(FindContactActivity.class);
        return false;
    }
}

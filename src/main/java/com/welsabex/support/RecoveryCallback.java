package com.welsabex.support;

import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.support.licensing.activity.VerifyContactActivity;
import com.welsabex.support.licensing.model.TryRecoveryDto;
import com.welsabex.utils.UiUtils;

class RecoveryCallback implements DataCallback<TryRecoveryDto> {

    final VerifyContactListener listener;
    final VerifyContactActivity activity;

    RecoveryCallback(VerifyContactListener listener, VerifyContactActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSuccess(TryRecoveryDto dto) {
        PrefsHelper.putLong("csmscod1l", listener.cachedCid = dto.codeId);
        activity.setLoading(false);
        activity.startCountdown(dto.repeatLimit);
        UiUtils.showShortToastFormat(R.string.wpengpay_verify_code_sent);
    }

    @Override
    public void onFailure(String message) {
        activity.setLoading(false);
        new DialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.wpengpay_find_contact, new FindContactClickListener(this))
                .setNegativeButton(R.string.wpengpay_go_pay, new GoPayClickListener(this))
                .show();
    }
}

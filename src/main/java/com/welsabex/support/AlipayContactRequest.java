/*
 * Handles the server reply to an Alipay SDK order placed from the contact-input screen. The
 * progress dialog is dismissed first on every outcome. An already-paid status closes the input
 * screen and reports success. A successful reply with data closes the screen and hands the order
 * to AppContext.openAPay, whose result comes back through AlipayContactRequestCallback.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welsabex.http.ResponseStatus;
import com.welsabex.support.licensing.activity.InputContactActivity;
import com.welsabex.support.licensing.model.APaySdkDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.UiUtils;

import java.util.Map;

class AlipayContactRequest extends GsonApiRequest<APaySdkDto> {
    private final ProgressDialog progressDialog;
    private final InputContactActivity activity;
    /**
     * Package-visible so AlipayContactRequestCallback can pass this same user and callback to
     * AppContext.finishPay once the SDK reports.
     */
    final UserInfo user;
    final AppContext.PayCallback callback;
    private final Activity hostActivity;

    public AlipayContactRequest(String method, String url, Map<String, String> params, String sub,
                                ProgressDialog progressDialog, InputContactActivity activity,
                                UserInfo user, AppContext.PayCallback callback, Activity hostActivity) {
        super(method, url, params, sub);
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.user = user;
        this.callback = callback;
        this.hostActivity = hostActivity;
    }

    @Override
    protected void onFailure(Exception e) {
        DialogUtils.dismissDialog(progressDialog);
        e.getMessage();
        ResponseStatus result = ResponseStatus.FAILED;
        UiUtils.showShortToast(result.getMessage());
        AppContext.finishPay(false, result.getMessage(), user, callback);
    }

    @Override
    protected void onResponse(HttpResponse<APaySdkDto> response, ResponseStatus result) {
        DialogUtils.dismissDialog(progressDialog);
        // Already paid counts as success and skips the SDK. Any other status, or a success without
        // data, only shows the message and leaves the input screen open without calling back.
        if (result == ResponseStatus.USER_ALREADY_PAID) {
            activity.finish();
            AppContext.finishPay(true, "", user, callback);
        } else if (result.isSuccess() && response.data != null) {
            activity.finish();
            AppContext.openAPay(hostActivity, response.data, new AlipayContactRequestCallback(this));
        } else {
            UiUtils.showLongToast(result.getMessage());
        }
    }
}

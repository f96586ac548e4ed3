/*
 * Handles the reply to an H5 payment placed after the user entered contact details. The dialog is
 * dismissed on every path. A request failure reports a failed payment through
 * AppContext.finishPay, and an already-paid status closes the input screen and reports success. A
 * reply with a non-empty URL opens H5PayActivity on the host activity, and that screen's outcome
 * returns through H5PayContactRequestCallback.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.welsabex.http.ResponseStatus;
import com.welsabex.support.licensing.activity.H5PayActivity;
import com.welsabex.support.licensing.activity.InputContactActivity;
import com.welsabex.support.licensing.model.H5PayDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.UiUtils;

import java.util.Map;

class H5PayContactRequest extends GsonApiRequest<H5PayDto> {
    private final ProgressDialog progressDialog;
    private final InputContactActivity activity;
    /**
     * Left package-visible for H5PayContactRequestCallback, which forwards them to finishPay.
     */
    final UserInfo user;
    final AppContext.PayCallback callback;
    private final Activity hostActivity;

    public H5PayContactRequest(String method, String url, Map<String, String> params, String sub,
                               ProgressDialog progressDialog,
                               InputContactActivity activity, UserInfo user, AppContext.PayCallback callback,
                               Activity hostActivity) {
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
    protected void onResponse(HttpResponse<H5PayDto> response, ResponseStatus result) {
        DialogUtils.dismissDialog(progressDialog);
        if (result == ResponseStatus.USER_ALREADY_PAID) {
            activity.finish();
            AppContext.finishPay(true, "", user, callback);
        } else if (result.isSuccess() && response.data != null && !TextUtils.isEmpty(response.data.url)) {
            // Contact flows tag the order biz 1, while the direct H5PayRequest uses 2. The payment
            // screen starts on the host activity, and only then is the input screen finished.
            // Other statuses only show the message; the callback is not called and the input
            // screen stays open.
            response.data.biz = 1;
            H5PayActivity.start(hostActivity, false, response.data,
                    new H5PayContactRequestCallback(this));
            activity.finish();
        } else {
            UiUtils.showLongToast(result.getMessage());
        }
    }
}

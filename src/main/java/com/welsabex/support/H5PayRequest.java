/*
 * Handles the reply to a direct H5 payment for the current user, made without contact details.
 * Request failures and the device-change status go through AppContext.notifyResult. The result
 * from H5PayActivity goes through H5PayRequestCallback and so through AppContext.finishPay.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.welsabex.http.ResponseStatus;
import com.welsabex.support.licensing.activity.H5PayActivity;
import com.welsabex.support.licensing.model.H5PayDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.UiUtils;

import java.util.Map;

class H5PayRequest extends GsonApiRequest<H5PayDto> {

    /**
     * Package-visible; user and callback are read by H5PayRequestCallback.
     */
    final ProgressDialog progressDialog;
    final AppContext.PayCallback callback;
    private final Activity activity;
    final UserInfo user;

    H5PayRequest(String method, String url, Map<String, String> params, String sub,
                 ProgressDialog progressDialog, AppContext.PayCallback callback, Activity activity, UserInfo user) {
        super(method, url, params, sub);
        this.progressDialog = progressDialog;
        this.callback = callback;
        this.activity = activity;
        this.user = user;
    }

    @Override
    protected void onFailure(Exception e) {
        DialogUtils.dismissDialog(progressDialog);
        e.getMessage();
        ResponseStatus result = ResponseStatus.FAILED;
        UiUtils.showShortToast(result.getMessage());
        AppContext.notifyResult(false, result.getMessage(), callback);
    }

    @Override
    protected void onResponse(HttpResponse<H5PayDto> response, ResponseStatus result) {
        DialogUtils.dismissDialog(progressDialog);
        // The device-change status counts as success without opening a payment page. Success needs
        // a non-empty URL and tags the order biz 2; anything else only shows the message.
        if (result == ResponseStatus.USER_ALREADY_CAN_CHANGE_DEVICE) {
            AppContext.notifyResult(true, "", callback);
        } else if (result.isSuccess() && response.data != null && !TextUtils.isEmpty(response.data.url)) {
            response.data.biz = 2;
            H5PayActivity.start(activity, false, response.data, new H5PayRequestCallback(this));
        } else {
            UiUtils.showLongToast(result.getMessage());
        }
    }
}

/*
 * Handles the reply to a QR-code payment placed after contact input, for either provider as chosen
 * by alipayType. The progress dialog is dismissed first. A request failure reports a failed
 * payment via AppContext.finishPay, and USER_ALREADY_PAID closes the input screen and reports
 * success. A reply carrying QR content opens QrPayActivity on the host activity, whose result
 * arrives through QrPayContactRequestCallback.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.welsabex.http.ResponseStatus;
import com.welsabex.support.licensing.activity.InputContactActivity;
import com.welsabex.support.licensing.activity.QrPayActivity;
import com.welsabex.support.licensing.model.QrPayDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.UiUtils;

import java.util.Map;

class QrPayContactRequest extends GsonApiRequest<QrPayDto> {
    private final ProgressDialog progressDialog;
    private final InputContactActivity activity;
    /**
     * Package-visible for QrPayContactRequestCallback.
     */
    final UserInfo user;
    final AppContext.PayCallback callback;
    private final Activity hostActivity;
    /**
     * True for AppContext.isAlipayType codes 1, 7 and 8; passed on to QrPayActivity unchanged.
     */
    private final boolean alipayType;

    public QrPayContactRequest(String method, String url, Map<String, String> params, String sub,
                               ProgressDialog progressDialog, InputContactActivity activity,
                               UserInfo user, AppContext.PayCallback callback, Activity hostActivity,
                               boolean alipayType) {
        super(method, url, params, sub);
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.user = user;
        this.callback = callback;
        this.hostActivity = hostActivity;
        this.alipayType = alipayType;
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
    protected void onResponse(HttpResponse<QrPayDto> response, ResponseStatus result) {
        DialogUtils.dismissDialog(progressDialog);
        if (result == ResponseStatus.USER_ALREADY_PAID) {
            activity.finish();
            AppContext.finishPay(true, "", user, callback);
        } else if (result.isSuccess() && response.data != null && !TextUtils.isEmpty(response.data.qrContent)) {
            response.data.biz = 1;
            QrPayActivity.start(hostActivity, alipayType, response.data,
                    new QrPayContactRequestCallback(this));
            activity.finish();
        } else {
            UiUtils.showLongToast(result.getMessage());
        }
    }
}

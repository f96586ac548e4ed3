package com.welsabex.support;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.RequestHelper;
import com.welsabex.support.licensing.activity.VerifyContactActivity;
import com.welsabex.support.licensing.model.FindContactDto;
import com.welsabex.support.licensing.model.TryRecoveryDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactRecoveryApi {

    static void submitContactVerification(@NonNull final UserInfo u,
                                          final long codeId,
                                          @NonNull final String contact,
                                          @NonNull final String code,
                                          @NonNull final DataCallback<Void> callback) {
        if (!LicenseManager2.isOrderValid(u)) {
            callback.onFailure(AppUtils.getString(R.string.wpengpay_error_order_info));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lid", u.localId);
        params.put("cid", String.valueOf(codeId));
        params.put("code", code);
        params.put("contact", contact);
        params.put("dm", DeviceUtils.getDeviceModel());
        params.put("app_id", u.appId);
        addCommonParams(params);
        DeviceInfoHelper.addDeviceParams(params);

        new BaseHttpRequest("POST", ApiUrls.CONTACT_VERIFY, params, null) {
            @Override
            protected void onError(Exception e) {
                e.getMessage();
                callback.onFailure(AppUtils.getString(R.string.pw_network_error));
            }

            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus result) {
                if (result.isSuccess()) {
                    callback.onSuccess(null);
                    return;
                } else {
                    result.getMessage();
                    callback.onFailure(result.getMessage());
                }
            }
        }.execute();
    }

    public static void findContact(@NonNull final String transactionId,
                                   @NonNull final DataCallback<FindContactDto> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("trid", transactionId);
        params.put("dm", DeviceUtils.getDeviceModel());
        params.put("app_id", LicenseManager2.getAppId());
        addCommonParams(params);

        DeviceInfoHelper.addDeviceParams(params);

        new GsonApiRequest<FindContactDto>(ApiUrls.FIND_CONTACT, params) {
            @Override
            protected void onError(Exception e) {
                e.getMessage();
                callback.onFailure(AppUtils.getString(R.string.pw_network_error));
            }

            @Override
            protected void onResponse(HttpResponse<FindContactDto> response, ResponseStatus result) {
                if (result.isSuccess() && response.data != null) {
                    callback.onSuccess(response.data);
                } else {
                    callback.onFailure(result.getMessage());
                }
            }
        }.execute();
    }

    static void tryRecovery(@NonNull final String contact,
                            @NonNull final DataCallback<TryRecoveryDto> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("contact", contact);
        params.put("dm", DeviceUtils.getDeviceModel());
        params.put("did", DeviceUtils.getDid());
        params.put("app_id", LicenseManager2.getAppId());
        addCommonParams(params);
        DeviceInfoHelper.addDeviceParams(params);

        new GsonApiRequest<TryRecoveryDto>("POST", ApiUrls.TRY_RECOVERY, params, null) {
            @Override
            protected void onError(Exception e) {
                e.getMessage();
                callback.onFailure(AppUtils.getString(R.string.pw_network_error));
            }

            @Override
            protected void onResponse(HttpResponse<TryRecoveryDto> response, ResponseStatus result) {
                if (!result.isSuccess() || response.data == null) {
                    result.getMessage();
                    callback.onFailure(result.getMessage());
                } else {
                    callback.onSuccess(response.data);
                }
            }
        }.execute();
    }

    static void addCommonParams(Map<String, String> params) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("aid", DeviceUtils.getAid());
            jo.put("bc", String.valueOf(DeviceUtils.getBc()));
            jo.put("ctf", String.valueOf(DeviceUtils.getCtf()));
            params.put("da", RequestHelper.encode(jo.toString()));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void startContactVerification(Context context, UserInfo userInfo) {
        LicenseManager.resetTransferAllowed();
        VerifyContactActivity.start(context, new VerifyContactListener(userInfo));
    }
}

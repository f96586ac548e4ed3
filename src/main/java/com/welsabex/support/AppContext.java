/*
 * Static entry point for the payment and license-check flows. init must run first: it stores the
 * application, creates the handler used by scheduleRefresh, loads the license and registers the
 * checkers that runCheck looks up. The direct flows (requestH5Pay, requestQrPay, requestAPay) pay
 * for LicenseManager2's current user and report through notifyResult. payWithContact first
 * collects contact details in InputContactActivity, then sends one of three contact requests whose
 * replies end in finishPay. Both reporting paths prefix failure text with a shared cause string
 * and schedule a config refresh.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.Json;
import com.welsabex.http.UserSession;
import com.welsabex.support.licensing.activity.InputContactActivity;
import com.welsabex.support.licensing.activity.QrPayActivity;
import com.welsabex.support.licensing.handler.LicenseCheckCallback;
import com.welsabex.support.licensing.handler.LicenseChecker;
import com.welsabex.support.licensing.model.APaySdkDto;
import com.welsabex.support.licensing.model.ChannelConfig;
import com.welsabex.support.licensing.model.QrPayDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.Network;
import com.welsabex.utils.PackageUtils;
import com.welsabex.utils.ResourceUtils;
import com.welsabex.utils.UiUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AppContext {

    static Application application;
    /**
     * Created in init; scheduleRefresh posts its delayed retries here, so that method needs init
     * to have run.
     */
    static Handler mainHandler;

    /**
     * Checkers keyed by id, filled with ids 1 and 2 by setupCheckers; before init this is empty,
     * so every runCheck fails.
     */
    private static final SparseArray<PayChecker> checkers = new SparseArray<>();

    /**
     * When true, both QR-code requests add hmp=true to their parameters; the H5 and Alipay SDK
     * requests never send it.
     */
    public static boolean hmpMode;

    /**
     * Goes through a float before BigDecimal and rounds half-up to two places, e.g. 1999 cents
     * gives 19.99.
     */
    public static float centsToYuan(int cents) {
        BigDecimal bigDecimal = new BigDecimal(cents * 0.01f);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    // Pay types: 9 WeChat H5, 6 WeChat QR code, 8 Alipay SDK, 7 Alipay QR code, 0 none
    public static int pickPayType(boolean wechat, UserInfo user) {
        // Returns only codes the user supports, or 0 when none fits. For WeChat, H5 (9) wins when
        // QR (6) is unsupported or the com.tencent.mm package is installed, so with both supported
        // and no app the result is 6. For Alipay, QR (7) wins when AlipaySdkLoader reports an SDK
        // error. Otherwise the SDK (8) needs the app package installed, and without it the code
        // falls back to 7, or to 0 if only 8 is supported.
        if (wechat) {
            boolean wechatH5 = user.supportsPayType(9);
            boolean wechatQr = user.supportsPayType(6);
            if (wechatH5 && (!wechatQr || PackageUtils.isAppInstalled("com.tencent.mm"))) {
                return 9;
            }
            if (wechatQr) {
                return 6;
            }
        } else {
            boolean alipaySdk = user.supportsPayType(8);
            boolean alipayQr = user.supportsPayType(7);
            if (alipaySdk) {
                if (alipayQr && AlipaySdkLoader.hasSdkError()) {
                    return 7;
                }
                if (PackageUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                    return 8;
                }
            }
            if (alipayQr) {
                return 7;
            }
        }
        return 0;
    }

    /**
     * An unknown id runs onFail at once on the calling thread; otherwise the checker's own
     * callback chooses which runnable to run.
     */
    public static void runCheck(int id, Runnable onPass, Runnable onFail) {
        PayChecker checker = checkers.get(id);
        if (checker == null) {
            onFail.run();
        } else {
            checker.check(onPass, onFail);
        }
    }

    public interface PayCallback {
        void onPayResult(UserInfo user, boolean success, String error);
    }

    /**
     * Without a current user this fails through notifyResult and shows no dialog. Otherwise a
     * non-cancelable dialog is shown, which H5PayRequest dismisses, and only the user id is
     * posted.
     */
    public static void requestH5Pay(final Activity activity, PayCallback callback) {
        final UserInfo user = LicenseManager2.getCurrentUser();
        if (user == null) {
            notifyResult(false, activity.getString(R.string.wpengpay_error_pay_id), callback);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pw_loading));
        progressDialog.setCancelable(false);
        DialogUtils.safeShowDialog(progressDialog);
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(user.userId));
        new H5PayRequest("POST", ApiUrls.H5_PAY_URL, params, "pay_info", progressDialog, callback, activity, user).execute();
    }

    public static void payWithContact(final Activity activity, int payType,
                                      final UserInfo user, final PayCallback callback) {
        // Wraps the caller's callback, which may be null here, so that every outcome, the early
        // failures below included, is also sent to both statistics reporters with the pay type and
        // device details.
        final PayCallback resultCallback = (user1, success, error) -> {
            if (callback != null) {
                callback.onPayResult(user1, success, error);
            }
            Map<String, String> params = new HashMap<>();
            params.put("ret", String.valueOf(success));
            params.put("type", String.valueOf(payType));
            params.put("pkg", AppUtils.getPackageName());
            params.put("dbrand", Build.BRAND);
            params.put("dmodel", Build.MODEL);
            params.put("os", String.valueOf(Build.VERSION.SDK_INT));
            params.put("vs", String.valueOf(UserSession.versionCode));
            if (success) {
                params.put("err", "success");
            } else {
                // String.valueOf turns a null error into the text null before trimming, so the
                // report never holds a null.
                params.put("err", String.valueOf(error).trim());
            }
            StatisticsManager.report("pay", "client_ret", params);
            StatsReporter.report("pay_client_ret", params);
        };
        if (!LicenseManager2.isPayable(user)) {
            resultCallback.onPayResult(user, false,
                activity.getString(R.string.wpengpay_error_order_info));
            return;
        }
        // The input screen shows both prices. Its callback gets the contact, the cd flag and the
        // screen itself, which the contact requests later finish.
        InputContactActivity.start(activity,
            activity.getString(R.string.wpengpay_input_contact_tips), true,
                user.sellPrice, user.sellPriceCd, new InputContactActivity.ContactCallback() {
                    @Override
                    public void onInput(String contact, boolean cd, InputContactActivity inputContactActivity) {
                        // The network is checked only after input, and a failure here reports
                        // without closing the input screen.
                        if (!Network.isNetworkAvailable()) {
                            resultCallback.onPayResult(user, false,
                                activity.getString(R.string.wpengpay_error_network));
                            return;
                        }
                        // QR codes 7 and 6 share one request that picks its URL by isAlipayType, 9
                        // goes to H5, and every other value, 8 and 0 included, goes to the Alipay
                        // SDK request.
                        if (payType == 7 || payType == 6) {
                            requestQrPayWithContact(inputContactActivity, activity, payType,
                                user, contact, cd, resultCallback);
                        } else if (payType == 9) {
                            requestH5PayWithContact(inputContactActivity, activity,
                                user, contact, cd, resultCallback);
                        } else {
                            requestAPayWithContact(inputContactActivity, activity,
                                user, contact, cd, resultCallback);
                        }
                    }
                });
    }

    /**
     * Success first tells LicenseManager2; a failure with non-empty text gets the cause string put
     * in front of it. The callback must not be null, and the refresh is scheduled only after it
     * returns.
     */
    static void finishPay(boolean success, String error, UserInfo user, PayCallback callback) {
        if (success) {
            LicenseManager2.onPaySuccess();
        } else if (!TextUtils.isEmpty(error)) {
            error = ResourceUtils.getString(R.string.wpengpay_error_cause) + error;
        }
        callback.onPayResult(user, success, error);
        scheduleRefresh(2);
    }

    /**
     * Unlike finishPay, this schedules the refresh before calling back, reports LicenseManager2's
     * current user rather than a passed one, and never calls onPaySuccess. The callback must not
     * be null.
     */
    static void notifyResult(boolean success, String error, PayCallback callback) {
        scheduleRefresh(2);
        if (!success && !TextUtils.isEmpty(error)) {
            error = ResourceUtils.getString(R.string.wpengpay_error_cause) + error;
        }
        callback.onPayResult(LicenseManager2.getCurrentUser(), success, error);
    }

    /**
     * Exact match against comma-separated entries, with no trimming: items a,b with item b is
     * true, but a, b is false because that entry is a space then b. An empty list or item is
     * false.
     */
    private static boolean containsItem(String items, String item) {
        if (TextUtils.isEmpty(items)) {
            return false;
        }
        if (TextUtils.isEmpty(item)) {
            return false;
        }
        String[] split = items.split(",");
        for (String s : split) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same start as requestH5Pay; payType only picks the URL and the alipay flag for
     * QrPayActivity, e.g. 7 uses QR_PAY_URL and 6 uses QR_PAY_URL_ALT.
     */
    public static void requestQrPay(final Activity activity, final int payType, final PayCallback callback) {
        final UserInfo user = LicenseManager2.getCurrentUser();
        if (user == null) {
            notifyResult(false, activity.getString(R.string.wpengpay_error_pay_id), callback);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pw_loading));
        progressDialog.setCancelable(false);
        DialogUtils.safeShowDialog(progressDialog);
        boolean alipay = isAlipayType(payType);
        String url = alipay ? ApiUrls.QR_PAY_URL : ApiUrls.QR_PAY_URL_ALT;
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(user.userId));
        if (hmpMode) {
            params.put("hmp", String.valueOf(true));
        }
        new GsonApiRequest<QrPayDto>("POST", url, params, "pay_info") {
            @Override
            protected void onFailure(Exception e) {
                DialogUtils.dismissDialog(progressDialog);
                e.getMessage();
                ResponseStatus result = ResponseStatus.FAILED;
                UiUtils.showShortToast(result.getMessage());
                notifyResult(false, result.getMessage(), callback);
            }

            @Override
            protected void onResponse(HttpResponse<QrPayDto> response, ResponseStatus result) {
                DialogUtils.dismissDialog(progressDialog);
                // The device-change status counts as success with no QR screen. Success needs
                // non-empty qrContent and tags the order biz 2; other statuses only show the
                // message and leave the callback uncalled.
                if (result == ResponseStatus.USER_ALREADY_CAN_CHANGE_DEVICE) {
                    notifyResult(true, "", callback);
                } else if (result.isSuccess() && response.data != null && !TextUtils.isEmpty(response.data.qrContent)) {
                    response.data.biz = 2;
                    QrPayActivity.start(activity, alipay, response.data,
                        new QrPayActivity.PayCallback() {
                            @Override
                            public void onPayResult(boolean success, String error) {
                                notifyResult(success, error, callback);
                            }
                        });
                } else {
                    UiUtils.showLongToast(result.getMessage());
                }
            }
        }.execute();
    }

    /**
     * The dialog belongs to the input screen, not the host. Parameters are the local id, app id,
     * contact and cd flag plus ContactRecoveryApi's shared ones; QrPayContactRequest handles the
     * reply.
     */
    private static void requestQrPayWithContact(InputContactActivity activity, Activity hostActivity,
                                                int payType, UserInfo user, String contact, boolean cd, PayCallback callback) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pw_loading));
        progressDialog.setCancelable(false);
        DialogUtils.safeShowDialog(progressDialog);
        Map<String, String> params = new HashMap<>();
        params.put("lid", user.localId);
        params.put("app_id", user.appId);
        params.put("contact", contact);
        params.put("cd", String.valueOf(cd));
        if (hmpMode) {
            params.put("hmp", String.valueOf(true));
        }
        ContactRecoveryApi.addCommonParams(params);
        boolean alipay = isAlipayType(payType);
        String url = alipay ? ApiUrls.QR_PAY_CONTACT_URL : ApiUrls.QR_PAY_CONTACT_URL_ALT;
        new QrPayContactRequest("POST", url, params, "pay_info", progressDialog,
                activity, user, callback, hostActivity, alipay).execute();
    }

    /**
     * Same parameters as the QR contact request but never hmp, always sent to the Alipay SDK
     * contact URL.
     */
    private static void requestAPayWithContact(InputContactActivity activity, Activity hostActivity,
                                               UserInfo user, String contact, boolean cd, PayCallback callback) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pw_loading));
        progressDialog.setCancelable(false);
        DialogUtils.safeShowDialog(progressDialog);
        Map<String, String> params = new HashMap<>();
        params.put("lid", user.localId);
        params.put("app_id", user.appId);
        params.put("contact", contact);
        params.put("cd", String.valueOf(cd));
        ContactRecoveryApi.addCommonParams(params);
        new AlipayContactRequest("POST", ApiUrls.APAY_CONTACT_URL, params, "pay_info", progressDialog,
          activity, user, callback, hostActivity).execute();
    }

    /**
     * Same parameters as the Alipay contact request, sent to the WeChat contact URL and answered
     * in H5PayContactRequest.
     */
    private static void requestH5PayWithContact(InputContactActivity activity, Activity hostActivity,
                                                UserInfo user, String contact, boolean cd, PayCallback callback) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pw_loading));
        progressDialog.setCancelable(false);
        DialogUtils.safeShowDialog(progressDialog);
        Map<String, String> params = new HashMap<>();
        params.put("lid", user.localId);
        params.put("app_id", user.appId);
        params.put("contact", contact);
        params.put("cd", String.valueOf(cd));
        ContactRecoveryApi.addCommonParams(params);
        new H5PayContactRequest("POST", ApiUrls.WECHAT_PAY_CONTACT_URL, params, "pay_info", progressDialog,
                activity, user, callback, hostActivity).execute();
    }

    /**
     * Sets the fields scheduleRefresh and runCheck depend on. Calling it again replaces the
     * handler and re-registers ids 1 and 2 under the same keys.
     */
    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
        mainHandler = AppUtils.createMainHandler();
        LicenseManager2.loadLicense();
        setupCheckers();
    }

    private static void setupCheckers() {
        // Passes when the license check reports enabled and the license is valid.
        checkers.put(1, new PayChecker() {
            @Override
            public void check(Runnable onPass, Runnable onFail) {
                LicenseChecker checker = new LicenseChecker(AppUtils.getApplication());
                checker.check(true, true, new LicenseCheckCallback() {
                    @Override
                    public void onResult(LicenseChecker checker, boolean enabled, boolean cache, int type) {
                        if (enabled && checker.getLicense().isValid()) {
                            onPass.run();
                        } else {
                            onFail.run();
                        }
                    }
                });
            }
        });
        // Stricter than checker 1: the license must also be activated, so a valid but unactivated
        // license fails.
        checkers.put(2, new PayChecker() {
            @Override
            public void check(Runnable onPass, Runnable onFail) {
                LicenseChecker checker = new LicenseChecker(AppUtils.getApplication());
                checker.check(true, true, new LicenseCheckCallback() {
                    @Override
                    public void onResult(LicenseChecker checker, boolean enabled, boolean cache, int type) {
                        if (!enabled || !checker.getLicense().isValid() || !checker.getLicense().activated) {
                            onFail.run();
                        } else {
                            onPass.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers a config listener with LicenseManager2, and an invalid user is treated as a status
     * change. Each status change with retries left posts a new registration with one fewer retry
     * after 10 seconds, so a chain started with 2 goes 2, 1, 0 and stops.
     */
    static void scheduleRefresh(final int retries) {
        LicenseManager2.addConfigListener(true, new ConfigListener() {
            @Override
            public void onUserChanged(UserInfo user) {
                if (!LicenseManager2.isUserValid(user)) {
                    onStatusChanged(0);
                }
            }

            @Override
            public void onStatusChanged(int status) {
                if (retries <= 0) {
                    return;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleRefresh(retries - 1);
                    }
                }, 10000L);
            }
        });
    }

    /**
     * Pay is hidden only when the hidepay preference lists this app's signature in channels or its
     * package name in apps. A missing preference, or any exception while parsing or looking up,
     * leaves pay visible.
     */
    public static boolean isPayVisible() {
        String hidePayConfig = Prefs.getString("hidepay", null);
        if (TextUtils.isEmpty(hidePayConfig)) {
            return true;
        }
        try {
            ChannelConfig config = Json.fromJson(hidePayConfig, ChannelConfig.class);
            String signature = SignatureUtils.getSignature(AppUtils.getApplication());
            if (containsItem(config.channels, signature)) {
                return false;
            }
            String packageName = AppUtils.getPackageName();
            if (containsItem(config.apps, packageName)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Codes 1, 7 and 8 count as Alipay; 6, 9 and any other value do not.
     */
    public static boolean isAlipayType(int flag) {
        boolean result = flag == 1 ||
                flag == 7 || flag == 8;
        return result;
    }

    /**
     * Same dialog and status handling as requestQrPay; a successful reply with data goes to
     * openAPay, whose result returns through notifyResult.
     */
    public static void requestAPay(final Activity activity, final PayCallback callback) {
        final UserInfo user = LicenseManager2.getCurrentUser();
        if (user == null) {
            notifyResult(false, activity.getString(R.string.wpengpay_error_pay_id), callback);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pw_loading));
        progressDialog.setCancelable(false);
        DialogUtils.safeShowDialog(progressDialog);
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(user.userId));
        new GsonApiRequest<APaySdkDto>("POST", ApiUrls.APAY_URL, params, "pay_info") {
            @Override
            protected void onFailure(Exception e) {
                DialogUtils.dismissDialog(progressDialog);
                e.getMessage();
                ResponseStatus result = ResponseStatus.FAILED;
                UiUtils.showShortToast(result.getMessage());
                notifyResult(false, result.getMessage(), callback);
            }

            @Override
            protected void onResponse(HttpResponse<APaySdkDto> response, ResponseStatus result) {
                DialogUtils.dismissDialog(progressDialog);
                if (result == ResponseStatus.USER_ALREADY_CAN_CHANGE_DEVICE) {
                    notifyResult(true, "", callback);
                } else if (result.isSuccess() && response.data != null) {
                    openAPay(activity, response.data, new PayResultCallback() {
                        @Override
                        public void onPayResult(boolean success, String error) {
                            notifyResult(success, error, callback);
                        }
                    });
                } else {
                    UiUtils.showLongToast(result.getMessage());
                }
            }
        }.execute();
    }

    /**
     * An empty order string fails at once with the SDK app id error text and never reaches the SDK
     * loader; sdk itself must not be null.
     */
    static void openAPay(Activity activity, APaySdkDto sdk, PayResultCallback callback) {
        if (TextUtils.isEmpty(sdk.order)) {
            callback.onPayResult(false, activity.getString(R.string.wpengpay_error_sdk_app_id));
        } else {
            AlipaySdkLoader.pay(activity, sdk, callback);
        }
    }
}

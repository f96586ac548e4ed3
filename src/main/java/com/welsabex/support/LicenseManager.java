/*
 * Decides whether this device's purchase should be recovered or transferred before the app goes
 * on. checkLicenseThen gets the current user (loading it if the cached one is invalid) and stops
 * early for expired or locked licenses. Otherwise checkDevice asks the server, and the answer
 * leads to a recovery dialog, a transfer confirmation, or straight to the caller's next action.
 * The transfer path collects a contact, posts it with device and license ids, and refreshes the
 * license on success. A shared gate flag is cleared whenever the server or license state shows
 * nothing more is needed, and later checks then skip all of this.
 */
package com.welsabex.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.support.licensing.activity.InputContactActivity;
import com.welsabex.support.licensing.model.CheckDeviceDto;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DesCipher;
import com.welsabex.utils.DeviceUtils;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.Md5Utils;
import com.welsabex.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class LicenseManager {

    /**
     * Memory copy of the device id; once non-empty it short-circuits getDeviceId, skipping prefs
     * and decryption for the life of the process.
     */
    private static String deviceIdCache;

    /**
     * Shared gate for the device check, starting true; this class only ever sets it to false,
     * through resetTransferAllowed, after which checkDevice and checkLicenseThen skip the server.
     */
    private static Setting<Boolean> transferAllowed = new BooleanSetting("cktsfr", true);

    public static void startTransfer(final Context ct, @NonNull final UserInfo user) {

        // The callback receives the input activity, so the progress dialog and the final finish()
        // use that activity rather than ct.
        InputContactActivity.showInputContact(
                ct,
                ct.getString(R.string.wpengpay_input_contact_tips_transfer),
                new InputContactActivity.ContactInputCallback() {
                    @Override
                    public void onInput(String contact, boolean isWarning, final InputContactActivity activity) {

                        final ProgressDialog dialog = new ProgressDialog(activity);
                        dialog.setMessage(activity.getString(R.string.pw_wait));
                        // The user cannot cancel the dialog; both request callbacks dismiss it.
                        dialog.setCancelable(false);
                        DialogUtils.safeShowDialog(dialog);

                        submitTransfer(user, contact, new DataCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                // Success refreshes the license state and schedules an app refresh
                                // before closing the input screen; on error the screen stays open,
                                // so another contact can be submitted.
                                LicenseManager2.refreshLicense();
                                AppContext.scheduleRefresh(1);
                                dialog.dismiss();
                                activity.finish();
                                UiUtils.showLongToastFormat(R.string.wpengpay_is_full);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                dialog.dismiss();
                                UiUtils.showLongToast(errorMessage);
                            }
                        });
                    }
                });
    }

    /**
     * Prefs key for the encrypted device id: an MD5 of the device tag plus a fixed suffix, so the
     * entry name differs per device.
     */
    private static String getCacheFilePath() {
        return Md5Utils.stringMd5(DeviceUtils.getDeviceTag() + "ui");
    }

    /**
     * DES key for that entry, built from the app id and the device tag, so the stored value is
     * bound to both.
     */
    private static String getCacheKey() {
        return LicenseManager2.getAppId() + DeviceUtils.getDeviceTag() + "k";
    }

    private static void submitTransfer(@NonNull UserInfo user, @NonNull String contact, @NonNull final DataCallback<Boolean> callback) {
        // An invalid user fails locally with the order-info message, and no request is made.
        if (!LicenseManager2.isValid(user)) {
            callback.onError(AppUtils.getString(R.string.wpengpay_error_order_info));
            return;
        }

        Map<String, String> params = new HashMap<>();
        // getDeviceId may yield an empty string (API 29 and above) or null, and that value goes
        // into the map as is.
        params.put("oid", getDeviceId());
        params.put("di", DeviceInfoHelper.buildDeviceInfoJson());
        params.put("contact", contact);
        params.put("lid", LicenseManager2.getLocalId());
        params.put("app_id", LicenseManager2.getAppId());
        DeviceInfoHelper.addDeviceParams(params);

        new BaseHttpRequest("POST", ApiUrls.TRANSFER, params, null) {
            @Override
            protected void onFailure(Exception ex) {
                ex.getMessage();
                callback.onError(ex.getMessage());
            }

            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus exception) {
                if (exception.isSuccess()) {
                    // The gate is cleared before onSuccess, so anything the callback starts
                    // already sees isTransferAllowed() as false.
                    resetTransferAllowed();

                    callback.onSuccess(true);
                } else {
                    exception.getMessage();
                    callback.onError(exception.getMessage());
                }
            }
        }.execute();
    }

    /**
     * True until resetTransferAllowed runs; the check flow reads it first so that no network call
     * is made once it is false.
     */
    public static boolean isTransferAllowed() {
        return transferAllowed.get();
    }

    /**
     * Confirmation step before a transfer; the dialog is built non-cancelable, and its OK button
     * opens the contact screen through startTransfer.
     */
    private static void showTransferConfirm(final Activity activity, final UserInfo user) {
        new DialogBuilder(activity)
                .setMessage(R.string.wpengpay_transfer_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.pw_ok, new ButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        startTransfer(activity, user);
                        return false;
                    }
                })
                .create()
                .show();
    }

    /**
     * Package-private so other classes in this package can also end the check flow.
     */
    static void resetTransferAllowed() {
        transferAllowed.set(false);
    }

    public static void checkDevice(@NonNull final DataCallback<CheckDeviceDto> callback) {

        // With the gate closed, the caller gets onError(null), which handleDeviceState treats like
        // any other error and continues.
        if (!isTransferAllowed()) {
            callback.onError(null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("oid", getDeviceId());
        params.put("di", DeviceInfoHelper.buildDeviceInfoJson());
        params.put("app_id", LicenseManager2.getAppId());
        params.put("lid", LicenseManager2.getLocalId());
        DeviceInfoHelper.addDeviceParams(params);

        new GsonApiRequest<CheckDeviceDto>("POST", ApiUrls.CHECK_DEVICE, params, null) {
            @Override
            protected void onFailure(Exception ex) {
                ex.getMessage();
                callback.onError(ex.getMessage());
            }

            @Override
            protected void onResponse(HttpResponse<CheckDeviceDto> response, ResponseStatus exception) {
                if (exception.isSuccess() && response.data != null) {
                    // Example: needTransfer=false and deviceHasPaid=false closes the gate for
                    // good; if either is true the gate stays open and handleDeviceState shows a
                    // dialog.
                    boolean transferAllowed = response.data.needTransfer || response.data.deviceHasPaid;
                    if (!transferAllowed) {
                        resetTransferAllowed();
                    }
                    callback.onSuccess(response.data);
                } else {
                    exception.getMessage();
                    // USER_ALREADY_PAID is the only error status that also closes the gate; other
                    // errors leave it open, so the check repeats on the next call.
                    if (exception == ResponseStatus.USER_ALREADY_PAID) {
                        resetTransferAllowed();
                    }
                    callback.onError(exception.getMessage());
                }
            }
        }.send();
    }


    /**
     * Runs nextAction when no dialog is needed; when a recovery or transfer dialog is shown,
     * nextAction is not run on that path. A null nextAction becomes an empty Runnable, so every
     * branch can call next.run().
     */
    public static void checkLicenseThen(final Activity activity, Runnable nextAction) {
        final Runnable next;
        if (nextAction == null) {
            next = new Runnable() {
                @Override
                public void run() {
                }
            };
        } else {
            next = nextAction;
        }

        // Gate closed: no user lookup and no request.
        if (!isTransferAllowed()) {
            next.run();
            return;
        }

        // A valid cached user is checked directly; otherwise the user is loaded and the same
        // expired-or-locked test runs in onLoaded. A load error just continues with next.
        UserInfo user = LicenseManager2.getCurrentUser();
        if (LicenseManager2.isValid(user)) {
            // An expired or locked license ends the check for good by closing the gate before
            // continuing.
            if (LicenseManager2.isExpired(user) || LicenseManager2.isLocked()) {
                resetTransferAllowed();
                next.run();
                return;
            }
            handleDeviceState(activity, user, next);
        } else {
            LicenseManager2.loadUser(false, new ConfigListener() {
                @Override
                public void onLoaded(final UserInfo user) {

                    if (LicenseManager2.isExpired(user) || LicenseManager2.isLocked()) {
                        resetTransferAllowed();
                        next.run();
                        return;
                    }

                    handleDeviceState(activity, user, next);
                }

                @Override
                public void onError(int code) {
                    next.run();
                }
            });
        }
    }

    private static void handleDeviceState(final Activity activity, final UserInfo user, final Runnable next) {
        // deviceHasPaid wins over needTransfer, so when both are true the recovery dialog is
        // shown. Null data and any error fall through to next.
        checkDevice(new DataCallback<CheckDeviceDto>() {
            @Override
            public void onSuccess(CheckDeviceDto data) {
                if (data == null) {
                    next.run();
                    return;
                }
                if (data.deviceHasPaid) {
                    showRecoveryDialog(activity, user);
                } else if (data.needTransfer) {
                    showTransferConfirm(activity, user);

                } else {
                    next.run();
                }
            }

            @Override
            public void onError(String errorMessage) {
                next.run();
            }
        });
    }

    /**
     * Lookup order: API 29 and above return an empty string at once; then the memory cache; then
     * the encrypted prefs copy; finally the hardware id, which is then encrypted and stored.
     * Errors while reading or writing the prefs copy are ignored and the next source is tried.
     * Null comes back only when the hardware id is empty as well.
     */
    @Deprecated
    @SuppressLint("MissingPermission")
    private static String getDeviceId() {

        if (Build.VERSION.SDK_INT >= 29) {
            return "";
        }

        if (!TextUtils.isEmpty(deviceIdCache)) {
            return deviceIdCache;
        }

        try {
            String cached = PrefsHelper.getString(getCacheFilePath(), null);
            if (!TextUtils.isEmpty(cached)) {
                deviceIdCache = DesCipher.decryptFromBase64(cached, getCacheKey());
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(deviceIdCache)) {
            return deviceIdCache;
        }

        // The cache takes whatever getHardwareId returns, so an empty result keeps it empty and
        // the next call repeats the prefs and hardware lookups.
        deviceIdCache = DeviceUtils.getHardwareId();
        if (!TextUtils.isEmpty(deviceIdCache)) {
            try {
                String encrypted = DesCipher.encryptToBase64(deviceIdCache, getCacheKey());
                PrefsHelper.putString(getCacheFilePath(), encrypted);
            } catch (Exception e) {
            }
            return deviceIdCache;
        }
        return null;
    }

    /**
     * Shows the recovery prompt; its negative button starts contact verification for this user.
     * The caller's next action is not run from here.
     */
    private static void showRecoveryDialog(final Activity activity, final UserInfo user) {
        new DialogBuilder(activity).setMessage(R.string.wpengpay_recovery_tips)
                .setCancelable(false)
                .setCancelButton(R.string.pw_cancel)
                .setNegativeButton(R.string.wpengpay_pro_dialog_ok, new ButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        ContactRecoveryApi.startContactVerification(activity, user);
                        return false;
                    }
                }).create().show();
    }
}

/*
 * Checks a server for a newer app version and tells the user through a toast, a dialog, or a
 * notification that leads to a download link, depending on the caller's flags. checkUpdate is the
 * entry point: it guards with the static checkInProgress flag and calls fetchLatestVersion. When
 * offline or when the request fails, fetchLatestVersion falls back to the version cached in the
 * update_version preferences, and its result goes to handleVersion, which decides whether and how
 * to show it. Each path that ends a check resets checkInProgress, so a new path that forgets to
 * would block all later checks. Preferences also hold the last check time, a force-update flag and
 * an ignored version name, which checkUpdateWithInterval and handleVersion read back.
 */
package com.welsabex.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welsabex.baseui.BaseActivity;
import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.Json;
import com.welsabex.support.activity.WechatSubscriptionActivity;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.support.model.App;
import com.welsabex.support.model.GzhConfig;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.BitmapUtils;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.Md5Utils;
import com.welsabex.utils.Network;
import com.welsabex.utils.ParseUtils;
import com.welsabex.utils.ResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.welsabex.utils.ActivityUtils.openUrl;
import static com.welsabex.utils.UiUtils.showShortToastFormat;

public class UpdateHelper {

    /**
     * Identity of an already downloaded package: downloadUpdate compares its version code, then
     * matches the file's MD5 against downloadedFileHash and asks FileOpener whether the file is
     * valid, returning early when both hold.
     */
    private static int downloadedVersionCode;
    private static String downloadedFilePath;
    private static String downloadedFileHash;
    // 默认一周
    private static long checkIntervalMillis = 604800000L;
    /**
     * Set when a check starts and cleared by every path that finishes one; while it is set,
     * further checkUpdate calls return early, so overlapping checks cannot show duplicate dialogs
     * or notifications.
     */
    private static boolean checkInProgress;

    /**
     * manual enables the checking and error toasts and is passed to handleVersion as alert, which
     * makes ignored or not-needed versions show anyway; notify picks a notification instead of a
     * dialog. On the Google Play channel the method does nothing.
     */
    public static void checkUpdate(final boolean manual, final boolean notify, final UpdateCallback callback) {
        if (!isNotGooglePlay()) {
            return;
        }

        // The toast comes before the in-progress test, so a manual tap during a running check
        // still gets feedback but starts nothing new.
        if (manual) {
            showShortToastFormat(R.string.pw_update_checking);
        }

        if (checkInProgress) {
            return;
        }

        checkInProgress = true;
        fetchLatestVersion(new DataCallback<App.AppVersion>() {
            @Override
            public void onSuccess(final App.AppVersion data) {
                // Storing the time lets checkUpdateWithInterval wait out its interval; an answer
                // served from the offline cache also counts as a check here.
                PrefsHelper.put("check_date", System.currentTimeMillis());
                // Uses 604800000 ms (one week) as the default when the bg_update_time setting
                // gives no value.
                checkIntervalMillis =
                        ParseUtils.parseLongOrDefault(SettingsHelper.getString("bg_update_time", null),
                                604800000L);
                handleVersion(data, manual, notify, callback);
            }

            @Override
            public void onFailure(String message) {
                checkInProgress = false;
                if (manual) {
                    showCheckError();
                }
            }
        });
    }

    /**
     * Returns an empty string instead of null so the dialog text shows nothing when the server
     * sent no change log.
     */
    private static CharSequence getChangeLog(App.AppVersion version) {
        String changeLog = version.changeLog;
        return TextUtils.isEmpty(changeLog) ? "" : changeLog;
    }

    /**
     * 显示更新通知
     */
    private static void showUpdateNotification(boolean alert, App.AppVersion version) {
        // Cleared first because showing the notification ends the check; the download only happens
        // later, from the tap.
        checkInProgress = false;
        // 点击后下载
        final Context context = AppUtils.getApplication();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "defch");

        final String title = context.getString(R.string.pw_notify_update_title,
                ActivityUtils.getAppName(AppUtils.getPackageName()));

        builder.setContentTitle(title);
        builder.setContentText(context.getString(R.string.pw_notify_update_msg, version.versionName));
        builder.setLargeIcon(BitmapUtils.drawableToBitmap(ActivityUtils.getAppIcon(AppUtils.getPackageName())));
        builder.setSmallIcon(R.drawable.pw_icon_notify_download);
        builder.setTicker(title);
        builder.setAutoCancel(true);

        // Tapping the notification starts NotificationClickService with the parcelled version, and
        // userAction carries the alert flag.
        final Intent service = new Intent(context, NotificationClickService.class);
        service.putExtra("version", version);
        service.putExtra("userAction", alert);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so a
        // tap always delivers the newest version; FLAG_IMMUTABLE keeps the intent from being
        // altered by the receiver.
        builder.setContentIntent(PendingIntent.getService(context, 719, service, PendingIntent.FLAG_CANCEL_CURRENT |
                PendingIntent.FLAG_IMMUTABLE));

        final NotificationManager manager = (NotificationManager) AppUtils.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification id means a later check replaces the earlier notification instead of
        // adding a second one.
        manager.notify(619, builder.build());

        // The version is marked ignored right away, so later non-alert checks stop at the ignore
        // test in handleVersion unless the version is forced.
        saveIgnoredVersion(version.versionName);
    }

    /**
     * The subscription path is allowed only when the remote config enables updates and the user
     * info is either absent or not blocked; null user info counts as allowed.
     */
    public static boolean canUpdate() {
        if (!GzhConfig.getConfig().update) {
            return false;
        }

        final UserInfo userInfo = LicenseManager2.getUserInfo();
        return userInfo == null || !userInfo.isBlocked();
    }

    /**
     * Caches the newest version as JSON for the offline fallback. Null clears both the cache and
     * the force flag, so isForceUpdate stops letting checks skip their interval.
     */
    private static void saveVersion(final App.AppVersion version) {
        final SharedPreferences sp = AppUtils.getPreferences("update_version");
        if (version == null) {
            sp.edit().remove("ver").apply();
            PrefsHelper.put("forceUpdate", false);
        } else {
            sp.edit().putString("ver", Json.toJson(version)).apply();
            PrefsHelper.put("forceUpdate", version.forceUpdate);
        }
    }

    /**
     * 显示更新对话框
     */
    private static void showUpdateDialog(boolean alert, App.AppVersion version, UpdateCallback callback) {
        checkInProgress = false;

        // Decides the button label and the hint visibility once; the click handler re-evaluates
        // canUpdate when pressed.
        final boolean canUpdate = canUpdate() && version.gzh;

        // A forced update offers exiting the app instead of cancelling, since the dialog is built
        // non-cancelable.
        final String cancelName = version.forceUpdate ?
                ResourceUtils.getString(R.string.pw_exit_app) :
                ResourceUtils.getString(R.string.pw_cancel);
        final String okName = canUpdate ?
                ResourceUtils.getString(R.string.pw_update_gzh) : ResourceUtils.getString(R.string.pw_update_now);

        // When the current context is not a BaseActivity, the view is inflated with the
        // application context instead.
        Context context = AppUtils.getContext();
        if (!(context instanceof BaseActivity)) {
            context = context.getApplicationContext();
        }
        final View customView = View.inflate(context, R.layout.pw_dialog_update, null);

        ((TextView) customView.findViewById(R.id.tv_msg)).setText(getChangeLog(version));

        final CheckBox cb = customView.findViewById(R.id.cb_ignore);
        final View layout = customView.findViewById(R.id.layout_ignore);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb.toggle();
            }
        });

        // The ignore option is hidden for forced updates and for alert checks, because
        // handleVersion shows those regardless of the stored ignore name.
        if (version.forceUpdate || alert) {
            layout.setVisibility(View.GONE);
        }

        // The subscription hint shows only when the subscription path is unavailable.
        final TextView tvGzh = customView.findViewById(R.id.tv_gzh);
        if (canUpdate) {
            tvGzh.setVisibility(View.GONE);
        } else {
            tvGzh.setVisibility(View.VISIBLE);
        }
        tvGzh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WechatSubscriptionActivity.launch(AppUtils.getApplication(), "Update2");
            }
        });

        final String title = AppUtils.getString(R.string.pw_update_success_title,
                ActivityUtils.getAppName(AppUtils.getPackageName()), version.versionName);

        DialogUtils.safeShowDialog(new DialogBuilder(context)
                .setCancelable(false)
                .setTitle(title)
                .setContentView(customView)
                .setPositiveButton(cancelName, new ButtonClickListener() {
                    @Override
                    public boolean onClick(View button) {
                        // For a forced update this button calls onExit so the host can close;
                        // otherwise it stores the ignore choice only when the box is ticked.
                        if (version.forceUpdate) {
                            if (callback != null) {
                                callback.onExit();
                            }
                        } else {
                            if (cb.isChecked()) {
                                saveIgnoredVersion(version.versionName);
                            }
                        }

                        checkInProgress = false;
                        return false;
                    }
                })
                .setNegativeButton(okName, new ButtonClickListener() {
                    @Override
                    public boolean onClick(View button) {
                        // Tries the subscription activity first; when that is not allowed or fails
                        // to launch, it opens a URL instead, preferring exDlUrl over dlUrl when
                        // set.
                        if (version.gzh && canUpdate() && WechatSubscriptionActivity.launch(button.getContext(),
                                "Update")) {
                            return version.forceUpdate;
                        }

                        if (TextUtils.isEmpty(version.exDlUrl)) {
                            openUrl(version.dlUrl);
                        } else {
                            openUrl(version.exDlUrl);
                        }
                        return version.forceUpdate;
                    }
                })
                .create());
    }

    /**
     * Checks at most once a day, with manual always false; the alert argument reaches checkUpdate
     * as notify, so true means a notification and false a dialog.
     */
    public static void checkUpdateDaily(boolean alert, UpdateCallback callback) {
        checkUpdateWithInterval(alert, 86400000L, callback);
    }

    /**
     * Contract: onSuccess(null) means nothing newer, onSuccess(version) means a newer build, and
     * onFailure happens only when neither the server nor the cache gives an answer.
     */
    public static void fetchLatestVersion(DataCallback<App.AppVersion> callback) {
        // When offline, only the cached version can answer.
        if (!Network.isAvailable()) {
            final App.AppVersion version = loadSavedVersion();
            if (version == null) {
                callback.onFailure(AppUtils.getString(R.string.pw_network_error));
            } else {
                callback.onSuccess(version);
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", AppUtils.getPackageName());

        new GsonApiRequest<App.AppVersion>(ApiUrls.VERSION_URL, params, "version") {
            @Override
            protected void onSuccess(HttpResponse<App.AppVersion> resp, ResponseStatus hResp) {
                // A non-success status is handled like a network error and falls back to the
                // cache.
                if (!ResponseStatus.isSuccess(hResp)) {
                    final App.AppVersion savedVersion = loadSavedVersion();
                    if (savedVersion == null) {
                        callback.onFailure(hResp.getMessage());
                    } else {
                        callback.onSuccess(savedVersion);
                    }
                    return;
                }

                final App.AppVersion version = resp.data;
                if (version == null) {
                    saveVersion(null);
                    callback.onSuccess(null);
                    return;
                }

                // Versions not newer than the installed build clear the cache; for example, server
                // code 42 with installed code 42 yields null.
                if (version.versionCode <= AppUtils.getAppVersionCode()) {
                    saveVersion(null);
                    callback.onSuccess(null);
                    return;
                }

                saveVersion(version);
                callback.onSuccess(version);
            }

            @Override
            protected void onError(Exception e) {
                final App.AppVersion savedVersion = loadSavedVersion();
                if (savedVersion == null) {
                    callback.onFailure(e.getMessage());
                } else {
                    callback.onSuccess(savedVersion);
                }
            }
        }.execute();
    }

    public static boolean isNotGooglePlay() {
        return !"googleplay".equals(ChannelUtils.getChannel(AppUtils.getApplication()));
    }

    /**
     * Returns the cached version only while it is newer than the installed build. Once the app
     * reaches that code, the entry is removed; any parse error yields null.
     */
    public static App.AppVersion loadSavedVersion() {
        final SharedPreferences sp = AppUtils.getPreferences("update_version");
        final String versionStr = sp.getString("ver", null);
        if (TextUtils.isEmpty(versionStr)) {
            return null;
        }

        try {
            final App.AppVersion version = Json.fromJson(versionStr, App.AppVersion.class);
            if (version.versionCode <= AppUtils.getAppVersionCode()) {
                sp.edit().remove("ver").apply();
                return null;
            }

            return version;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Checks once the interval has passed. With the last check at 1,000,000 ms and millis of
     * 86,400,000, now must be at least 87,400,000; since check_date defaults to 0, a first call
     * always checks. A cached force flag skips the wait, but only when alert is false, meaning a
     * dialog will be shown.
     */
    private static void checkUpdateWithInterval(boolean alert, long millis, UpdateCallback callback) {
        final long lastDate = PrefsHelper.getLong("check_date", 0);
        if (System.currentTimeMillis() - lastDate >= millis
                || (!alert && isForceUpdate())) {
            checkUpdate(false, alert, callback);
        }
    }

    private static void showCheckError() {
        showShortToastFormat(R.string.pw_update_error);
    }

    public static boolean isForceUpdate() {
        return PrefsHelper.getBoolean("forceUpdate", false);
    }

    private static void saveIgnoredVersion(String versionName) {
        PrefsHelper.put("ignore", versionName);
    }

    /**
     * Forced versions always pass; otherwise, in non-alert mode a version needs needUpdate set and
     * a name different from the stored ignored name.
     */
    private static void handleVersion(App.AppVersion version, boolean alert, boolean notify, UpdateCallback callback) {
        if (version == null) {
            if (alert) {
                showShortToastFormat(R.string.pw_update_is_new_version);
            }
            checkInProgress = false;
            return;
        }

        if (!alert && !version.forceUpdate) {
            if (!version.needUpdate) {
                checkInProgress = false;
                return;
            }

            final String ignoreVersionName = PrefsHelper.getString("ignore", "");
            if (version.versionName.equals(ignoreVersionName)) {
                checkInProgress = false;
                return;
            }
        }

        // The dialog is posted to the main thread because it builds and shows views.
        if (notify) {
            showUpdateNotification(alert, version);
        } else {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(alert, version, callback);
                }
            });
        }
    }

    /**
     * Handles the notification tap: subscription path first, then an already downloaded file with
     * matching code, MD5 and validity ends without opening anything, and otherwise the download
     * URL opens.
     */
    private static void downloadUpdate(App.AppVersion version) {
        if (version.gzh && canUpdate()
                && WechatSubscriptionActivity.launch(AppUtils.getApplication(), "Update")) {
            checkInProgress = false;
            return;
        }

        final boolean isCurrentVersion = version.versionCode == downloadedVersionCode;
        if (isCurrentVersion) {
            File apkFile = new File(downloadedFilePath);
            if (TextUtils.equals(downloadedFileHash, Md5Utils.fileMd5(apkFile))
                    && FileOpener.isValid(apkFile)) {
                checkInProgress = false;
                return;
            }
        }

        if (TextUtils.isEmpty(version.exDlUrl)) {
            openUrl(version.dlUrl);
        } else {
            openUrl(version.exDlUrl);
        }
        checkInProgress = false;
    }

    /**
     * Short-lived service for the notification tap; it schedules its own stop 500 ms after each
     * start and returns START_NOT_STICKY so the system does not restart it.
     */
    public static class NotificationClickService extends Service {

        @Override
        public int onStartCommand(final Intent intent, int flags, int startId) {
            AppUtils.runOnMainThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    stopSelf();
                }
            }, 500);

            try {
                final App.AppVersion version = intent.getParcelableExtra("version");
                if (version == null) {
                    return START_NOT_STICKY;
                }
                downloadUpdate(version);
            } catch (Exception e) {
                e.getMessage();
                openUrl("http://vendor.example");
            }

            return START_NOT_STICKY;
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * onExit is called only when the user declines a forced update in the dialog.
     */
    public interface UpdateCallback {
        void onExit();
    }
}

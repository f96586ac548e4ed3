/*
 * Starts the app's shared services in onCreate and exposes them through a static instance that
 * other classes reach with getInstance. onCreate loads the preferences, records the screen size,
 * touches the database helper, starts the connection test timer and sets up the transfer queue,
 * and only then marks the app ready. A main-looper Handler lets any thread post work or toasts.
 * The synchronized cache carries objects between screens until exitApp clears it. The licence
 * helpers wrap LicenseManager2 and send the user to the purchase screen when no licence is held.
 */
package com.pw.pccontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pw.pccontrol.activity.task.FileTasksManager;
import com.welsabex.support.BaseApplication;
import com.welsabex.support.ConnectTestManager;
import com.welsabex.support.DatabaseHelper;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.ShareHelper;
import com.welsabex.support.TaskNotifier;
import com.welsabex.support.UpdateHelper;
import com.welsabex.support.activity.CommonWebActivity;
import com.welsabex.support.activity.WPengVersionActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: settings ("watch_setting"), the cache that hands objects from one screen to
 * the next, the PC program versions this app speaks to, and the background work that runs while
 * the app lives (the PC online check).
 */
public class WpApplication extends BaseApplication {
    /**
     * Set at the start of onCreate; getInstance returns null before that, so any field initialiser
     * that calls it must run after the application is created.
     */
    private static WpApplication instance;

    /** PC program versions this app works with; an older one must be upgraded, a newer one needs a newer app. */
    public static final Collection<Integer> pcMatchVersions = Collections.singletonList(5);
    /**
     * Highest PC program version this app accepts; it equals the only entry of pcMatchVersions.
     */
    public static final int maxPcVersion = 5;

    /**
     * Pixel size of the display, read in onCreate from the display metrics; both are 0 until then.
     */
    public static int screenWidth;
    public static int screenHeight;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * Collections.synchronizedMap makes single get and put calls lock the map. Iterating over it
     * still needs the caller to synchronize on the map, as with any synchronizedMap.
     */
    private final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Bound to the main looper, so post and runDelayed always run their Runnable on the UI thread;
     * it is null until onCreate.
     */
    private Handler handler;
    /**
     * volatile, so a value written on one thread is seen by others; this class only stores and
     * returns it.
     */
    private volatile boolean paused;
    private volatile boolean ready;

    public static WpApplication getInstance() {
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onCreate() {
        // Assigned first so that getInstance already returns this object for code reached from the
        // rest of onCreate, including super.onCreate.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // The preferences and editor are set before super.onCreate, so they already exist for
        // anything the base class reaches during its own start-up.
        prefs = getSharedPreferences("watch_setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        DatabaseHelper.getInstance(this);
        ConnectTestManager.getInstance().startTimer();
        // The transfer queue runs from the start, under the "only Wi-Fi" setting.
        FileTasksManager.getInstance().setNetworkMonitoring(prefs.getBoolean("task_only_wifi", true));
        // The task notification is shown at start only when "show_tasks_ntf" is on; it defaults to
        // off.
        if (prefs.getBoolean("show_tasks_ntf", false)) {
            TaskNotifier.show();
        }
        // Set last, so isReady turns true only after every step above has run.
        ready = true;
    }

    /** True only while the licence server's user holds an unexpired licence. */
    public boolean ensureLicensed() {
        return LicenseManager2.isLicenseValid();
    }

    /** The "sf" build of the app (package com.pw.pccontrolsf) asks for a licence at start. */
    public static boolean isSfBuild() {
        return "com.pw.pccontrolsf".equals(getInstance().getPackageName());
    }

    /** A feature that needs the licence was asked for: without one, the purchase opens. */
    public static void verifyLicense(Context context) {
        if (!getInstance().ensureLicensed()) {
            WPengVersionActivity.startPurchase(context);
        }
    }

    /**
     * Without a licence, asks whether to buy it; with finishOnCancel the screen closes when the
     * user declines.
     */
    public static void verifyLicenseAndPrompt(final Activity activity, final boolean finishOnCancel) {
        // With a licence, nothing is shown. setCancelable(false) keeps back and outside taps from
        // closing the dialog, so the user must pick buy or cancel. Buy opens the purchase screen
        // without finishing this screen.
        if (getInstance().ensureLicensed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.wpengpay_limit_tips, activity.getString(R.string.app_name)))
                .setCancelable(false)
                .setPositiveButton(R.string.wpengpay_buy, (dialog, which) -> WPengVersionActivity.startPurchase(activity))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (finishOnCancel) {
                        activity.finish();
                    }
                })
                .show();
    }

    /** The licence state (the version and licence screen, which sells the licence). */
    public static void showLicenseDialog(Context context) {
        WPengVersionActivity.start(context);
    }

    /** The PC program is newer than this app: look for an update of the app. */
    public static void showInfo(Activity activity) {
        // The lambda passed to UpdateHelper ends the whole app through exitApp whenever
        // UpdateHelper runs it.
        UpdateHelper.checkUpdate(true, false, () -> getInstance().exitApp());
    }

    /** The maker's page of this app, where the PC program is got. */
    public static void openPcTransfer(Activity activity) {
        CommonWebActivity.start(activity, ShareHelper.getAppBaseUrl(), activity.getString(R.string.item_about));
    }

    public boolean isReady() {
        return ready;
    }

    public Map<String, Object> getCache() {
        return cache;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Uses the handler created in onCreate, so calling this before onCreate throws a
     * NullPointerException.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** Shows a short notice to the user; may be called from any thread. */
    public void log(final String message) {
        // Toast must be made on a thread with a looper, so the call is posted to the main handler.
        // A message from a worker thread appears once the UI thread runs the post.
        post(() -> Toast.makeText(WpApplication.this, message, Toast.LENGTH_SHORT).show());
    }

    public void vibrate(long millis) {
        // getSystemService can return null where there is no vibrator service; the call then does
        // nothing.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * Called when the last screen closes: with keepTransfers the running transfers go on in the
     * background, otherwise all background work stops and the process ends.
     */
    public void shutdown(boolean keepTransfers) {
        // With keepTransfers true this method does nothing, leaving the process and
        // FileTasksManager running.
        if (!keepTransfers) {
            FileTasksManager.getInstance().stopAllTasks();
            exitApp();
        }
    }

    /** Stops the background work, closes every screen and ends the process. */
    @Override
    public void exitApp() {
        // The timer is stopped and the cache emptied before the base class closes the screens and
        // ends the process.
        ConnectTestManager.getInstance().stopTimer();
        cache.clear();
        super.exitApp();
    }
}

/*
 * Most helpers go through the application's package manager and turn any exception into a fallback
 * value: null, false or the package name. Every start path meets in startActivity(Context,
 * Intent); the forms without a context use AppUtils.getContext, startActivitySafe adds a true or
 * false result, and the URL helpers build an ACTION_VIEW intent on top of it.
 */
package com.welsabex.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Starting screens and reading other apps' labels and icons. A start from a context that is not
 * an Activity gets FLAG_ACTIVITY_NEW_TASK.
 */
public class ActivityUtils {

    public static boolean isTablet() {
        // Masks out the size bits and keeps only large and xlarge, so a normal or small screen
        // gives false.
        return (AppUtils.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void clearAllActivities() {
        AppUtils.finishAllActivities();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = AppUtils.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard lookup gives null, the text is not copied and nothing is reported.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static Drawable getAppIcon(String packageName) {
        try {
            // A package that is not installed throws NameNotFoundException, which becomes null
            // here.
            return AppUtils.getApplication().getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's label; the package name when the app is not found. */
    public static String getAppLabel(String packageName) {
        try {
            PackageManager pm = AppUtils.getApplication().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // String.valueOf turns the CharSequence label into a plain String.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            // An uninstalled package gives back its own name, so callers always have something to
            // show.
            return packageName;
        }
    }

    /**
     * This helper and getAppNameByPackage both pass straight to getAppLabel, with the same
     * package-name fallback.
     */
    public static String getAppName(String packageName) {
        return getAppLabel(packageName);
    }

    public static String getAppNameByPackage(String packageName) {
        return getAppLabel(packageName);
    }

    public static Intent getLaunchIntent(String packageName) {
        try {
            return AppUtils.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the package is installed and enabled. */
    public static boolean isPackageActive(String packageName) {
        try {
            // Gives false both when the package is installed but disabled and when it is not
            // installed at all.
            return AppUtils.getApplication().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the activity exists and can be started. */
    public static boolean isComponentActive(String packageName, String className) {
        Intent intent = new Intent().setComponent(new ComponentName(packageName, className));
        // resolveActivity gives null when no such activity can be resolved, which becomes false
        // here.
        return AppUtils.getApplication().getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without this flag throws, so
            // application or service contexts get a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Intent intent) {
        // Passes on AppUtils.getContext; whether the new-task flag is added then depends on what
        // kind of context that is.
        startActivity(AppUtils.getContext(), intent);
    }

    public static void openActivity(Context context, Intent intent) {
        startActivity(context, intent);
    }

    /** Starts the activity; returns false instead of throwing when none can take the intent. */
    public static boolean startActivitySafe(Context context, Intent intent) {
        try {
            // Any exception from the start, such as no activity to handle the intent, makes this
            // return false.
            startActivity(context, intent);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    public static boolean startActivitySafely(Intent intent) {
        return startActivitySafe(AppUtils.getContext(), intent);
    }

    /** Opens the URL in a browser; a failure shows the URL in a toast. */
    public static void openInBrowser(Context context, String url) {
        // Uri.parse does not check the URL, so a bad address fails only when the start is tried,
        // and then the toast shows it.
        if (!startActivitySafe(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            showError(url);
        }
    }

    public static void openUrl(Context context, String url) {
        openInBrowser(context, url);
    }

    public static void openUrl(String url) {
        openInBrowser(AppUtils.getContext(), url);
    }

    public static void openDownloadUrl(String url) {
        openUrl(url);
    }

    /** Tells the user that the URL could not be opened, showing it so that it can be copied. */
    public static void showError(String url) {
        // A long toast gives the user time to read the address.
        UiUtils.showLongToast(url);
    }
}

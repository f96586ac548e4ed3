/*
 * Decides which keep-alive settings to offer and opens them, based on a vendor-specific
 * ComponentProvider that is chosen from Build.BRAND and cached in a static field. Every query goes
 * through getPermissionProvider, so the first call fixes the provider for the rest of the process.
 * Component lists from the provider are checked through ActivityUtils to see whether a vendor
 * settings screen is active. Battery requests fall back to the standard Android
 * ignore-battery-optimization dialog on API 23 and up.
 */
package com.welsabex.support.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.welsabex.support.ComponentProvider;
import com.welsabex.support.HuaweiPermission;
import com.welsabex.support.OnePlusPermission;
import com.welsabex.support.OppoPermission;
import com.welsabex.support.R;
import com.welsabex.support.GenericPermission;
import com.welsabex.support.MeizuPermission;
import com.welsabex.support.SamsungPermission;
import com.welsabex.support.ShareHelper;
import com.welsabex.support.VivoPermission;
import com.welsabex.support.XiaomiPermission;
import com.welsabex.support.activity.CommonWebActivity;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.CollectionUtils;
import com.welsabex.utils.UiUtils;

import java.util.List;

public class KeepAliveHelper {
    /**
     * Set lazily by getPermissionProvider and never reset, so the brand check runs once per
     * process.
     */
    private static ComponentProvider permissionProvider;

    /**
     * True when the provider lists at least one disabled component; it does not check whether any
     * of them is active, which isAutoStartSupported does.
     */
    public static boolean isAutoStartAllowed() {
        return CollectionUtils.isNotEmpty(getPermissionProvider().getDisabledComponents());
    }
    public static boolean isBatteryWhitelisted() {
        // A non-empty enabled-component list offers the item regardless of OS level.
        boolean isNormal = CollectionUtils.isNotEmpty(getPermissionProvider().getEnabledComponents());
        if (isNormal) {
            return true;
        }

        // From API 23 the standard battery-optimization request exists, so the item is offered on
        // every such device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return isAndroid11XiaomiDevice();
    }

    /**
     * Returns true at the first component that ActivityUtils reports active; an empty list gives
     * false.
     */
    private static boolean isAnyComponentActive(List<ComponentName> components) {
        if (CollectionUtils.isEmpty(components)) {
            return false;
        }
        for (ComponentName componentName : components) {
            // A component with an empty class name stands for a whole package, so only the package
            // is checked.
            if (TextUtils.isEmpty(componentName.getClassName())) {
                //no class name, check the package only
                if (ActivityUtils.isPackageActive(componentName.getPackageName())) {
                    return true;
                }
            } else if (ActivityUtils.isComponentActive(componentName.getPackageName(), componentName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it handled the request, either through a vendor component or through the
     * system dialog. It returns false below API 23, when no PowerManager is returned, or when
     * anything throws, and callers then show a not-supported toast.
     */
    public static boolean requestIgnoreBatteryOptimization() {
        try {
            // On Xiaomi/Redmi at API 30 and up the vendor components are skipped and the system
            // dialog is used.
            if (!isAndroid11XiaomiDevice()) {
                // An active enabled component counts as success without opening anything here.
                if (isAnyComponentActive(getPermissionProvider().getEnabledComponents())) {
                    return true;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = AppUtils.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(AppUtils.getPackageName());
                    // The app is already exempt, so this only confirms with a toast instead of
                    // reopening the dialog.
                    if (isIgnoring) {
                        UiUtils.showShortToastFormat(R.string.pw_permission_granted);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The request intent needs the app's own package as a package: URI.
                        intent.setData(Uri.parse("package:" + AppUtils.getPackageName()));
                        ActivityUtils.startActivitySafely(intent);
                        // On those Xiaomi devices the system dialog is followed by a longer toast
                        // with extra instructions.
                        if (isAndroid11XiaomiDevice()) {
                            UiUtils.showLongToastFormat(R.string.pw_permission_powersave_mi_des);
                        }
                    }
                    // Reached whether or not the app was already exempt.
                    return true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public static void openKeepAliveGuide(final Context context) {
        String url = ShareHelper.getRomSettingsUrl();
        // The guide page is the ROM settings URL with /bg appended, followed by the query string
        // from ShareHelper.
        url += "/bg" + ShareHelper.buildQueryParams();
        CommonWebActivity.start(context, url, context.getString(R.string.pw_permission_view_guide), true);
    }

    public static ComponentProvider getPermissionProvider() {
        if (permissionProvider != null) {
            return permissionProvider;
        }
        // Matching uses the brand and ignores case, so "redmi" and "Redmi" both pick
        // XiaomiPermission; any unlisted brand gets GenericPermission.
        String manufacturer = Build.BRAND;
        if ("Huawei".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new HuaweiPermission();
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new VivoPermission();
        } else if ("OPPO".equalsIgnoreCase(manufacturer) || "Realme".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new OppoPermission();
        } else if ("Xiaomi".equalsIgnoreCase(manufacturer) || "Redmi".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new XiaomiPermission();
        } else if ("Meizu".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new MeizuPermission();
        } else if ("Samsung".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new SamsungPermission();
        } else if ("ONEPLUS".equalsIgnoreCase(manufacturer)) {
            permissionProvider = new OnePlusPermission();
        } else {
            permissionProvider = new GenericPermission();
        }
        return permissionProvider;
    }

    public static boolean isAndroid11XiaomiDevice() {
        // True only at API 30 or higher on a device whose provider is XiaomiPermission, that is,
        // brand Xiaomi or Redmi.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        if (!(getPermissionProvider() instanceof XiaomiPermission)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isAutoStartAllowed, this requires one of the disabled components to be reported
     * active.
     */
    public static boolean isAutoStartSupported() {
        List<ComponentName> components = getPermissionProvider().getDisabledComponents();
        boolean isActive = isAnyComponentActive(components);
        return isActive;
    }

    /**
     * 是否支持锁定任务列表
     */
    public static boolean isLockRecentEnabled() {
        return getPermissionProvider().isSupported();
    }
}

/*
 * Guides the user through granting the overlay permission and enabling the accessibility service,
 * hiding each row once it is granted. On every resume it rechecks both. When they go from not all
 * granted to all granted, it sends the package-scoped ALL_GRANTED broadcast, which this screen's
 * own receiver answers by finishing. finish reports the current grant state as a result extra. The
 * screen requires start to have stored a callback first, and InnerActivity runs
 * TaskHolder.execute() on its first resume.
 */
package com.welsabex.support.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsabex.baseui.widget.ItemView;
import com.welsabex.support.ActivityLifecycleTracker;
import com.welsabex.support.R;
import com.welsabex.support.accservice.AccessibilityHelper;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.BroadcastUtils;

public class ServicePermissionActivity extends WPengBaseActivity {
    /**
     * Prefixed with the package name so the action differs per app; for example, package a.b gives
     * a.b.ALL_GRANTED.
     */
    public static final String ACTION_ALL_GRANTED = AppUtils.getPackageName() + ".ALL_GRANTED";
    /**
     * Static so it survives from start into onCreate; it also marks that the screen was opened
     * through start.
     */
    static PermissionCallback callback;
    LinearLayout customItemsLayout;
    BroadcastReceiver receiver;
    /**
     * Starts true, so a first check that finds everything granted sends no broadcast; only a later
     * change from false to true does.
     */
    boolean lastGranted = true;
    TextView necessaryTitle;
    View necessaryLayout;
    ItemView floatItem;
    ItemView accServiceItem;
    /**
     * When set, the next onResume clears it and launches InnerActivity.
     */
    private static boolean pendingResume;

    public static void start(Context context, PermissionCallback permissionCallback) {
        callback = permissionCallback;
        ActivityUtils.startActivity(context, new Intent(context, ServicePermissionActivity.class));
    }

    public static boolean getPendingResume() {
        return pendingResume;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isAllGranted = isAllGranted();
            // Edge trigger: if the first resume finds a grant missing, lastGranted becomes false;
            // a later resume that finds both granted broadcasts once, and further resumes do not
            // repeat it.
            if (!lastGranted & isAllGranted) {
                broadcastAllGranted();
            }
            lastGranted = isAllGranted;
            updateItems();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a callback, for example when the system recreates the screen after its process
        // was killed, the screen closes at once; finish still sets the result.
        if (callback == null) {
            finish();
            return;
        }
        ActivityLifecycleTracker.trackActivity(this);
        setContentView(R.layout.pw_activity_service_permission);
        // toolbar
        getToolbar().setBackgroundColor(0);
        findViewById(R.id.toolbarLine).setVisibility(View.INVISIBLE);

        customItemsLayout = findViewById(R.id.layout_custom_items);
        necessaryTitle = findViewById(R.id.tv_title_necessary);
        necessaryLayout = findViewById(R.id.layout_title_necessary);
        floatItem = findViewById(R.id.item_float);
        accServiceItem = findViewById(R.id.item_acc_service);
        floatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivitySafely(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            }
        });
        accServiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivitySafely(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });
        // The broadcast that broadcastAllGranted sends once all is granted closes the screen.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // From API 33 a runtime receiver takes an export flag; NOT_EXPORTED limits it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(ACTION_ALL_GRANTED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(ACTION_ALL_GRANTED));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate returns early, before registering, when callback is null.
        if (receiver != null) unregisterReceiver(receiver);
        // Kept for the screen that a configuration change recreates.
        if (!isChangingConfigurations()) callback = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so grants made in system settings are picked up on return.
        refreshRunnable.run();
        if (pendingResume) {
            pendingResume = false;
            startActivity(new Intent(this, InnerActivity.class));
        }
    }

    private void updateItems() {
        boolean floatGranted = isFloatGranted();
        // Checked separately from isAllGranted so each row can be hidden on its own.
        boolean accGranted = AccessibilityHelper.isServiceEnabled(null);
        floatItem.setVisibility(floatGranted ? View.GONE : View.VISIBLE);
        accServiceItem.setVisibility(accGranted ? View.GONE : View.VISIBLE);
        // The necessary-permissions header stays visible while either grant is missing.
        necessaryLayout.setVisibility(floatGranted && accGranted ? View.GONE : View.VISIBLE);
    }

    private static boolean isFloatGranted() {
        // Before API 23 the overlay permission is granted at install, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppUtils.getApplication());
    }

    @Override
    protected Drawable getBackIcon() {
        return ContextCompat.getDrawable(this, R.drawable.baseui_icon_toolbar_back_dark);
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return "";
    }

    @Override
    protected boolean isToolbarOverlay() {
        return true;
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // RESULT_OK is set even when not everything is granted; callers read EXTRA_ALL_GRANTED for
        // the state.
        intent.putExtra("EXTRA_ALL_GRANTED", isAllGranted());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void broadcastAllGranted() {
        BroadcastUtils.sendBroadcast(this, new Intent(ACTION_ALL_GRANTED), true);
    }

    public static boolean isAllGranted() {
        return isFloatGranted() && AccessibilityHelper.isServiceEnabled(null);
    }

    public static class InnerActivity extends AppCompatActivity {
        /**
         * The first resume runs the task; any later resume closes the activity, so it lasts only
         * until the user leaves and returns.
         */
        boolean firstResume = true;

        @Override
        protected void onResume() {
            super.onResume();
            if (firstResume) {
                TaskHolder.execute();
                firstResume = false;
            } else {
                finish();
            }
        }
    }

    /**
     * Has no members; this class only checks whether callback is null.
     */
    public static class PermissionCallback {
    }
}

/*
 * Entry screen that gates the app behind privacy consent and a permission request, initialises
 * SDKs, then starts targetActivity no sooner than splashDurationMs after onCreate began. onCreate
 * stamps startTimeMillis, may show the splash layout and privacy dialog, then hands off to
 * checkPermissionsAndLaunch. Every shown route that reaches the target calls initSdks just before
 * scheduleStartTarget. The static fields are shared configuration, and targetActivity must be
 * assigned before this activity is launched.
 */
package com.welsabex.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.support.BaseApplication;
import com.welsabex.support.PrivacyHelper;
import com.welsabex.support.R;
import com.welsabex.support.permission.RequestPermissionHelper;
import com.welsabex.support.permission.ServicePermissionActivity;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;

public class LauncherActivity extends Activity {

  /** Splash layout; not shown if <= 0. */
  public static int splashLayout = R.layout.pw_activity_starting;

  /**
   * Minimum time from creation until the target activity is started.
   */
  public static long splashDurationMs = 0;

  /** Which activity to launch after splash, must set before use */
  public static Class<? extends Activity> targetActivity;

  /** Exclude the target activity from recents? */
  public static boolean clearTask;

  /**
   * Null means not read yet. The first call to isPrivacyAccepted caches BaseApplication's answer,
   * and later calls reuse it.
   */
  private Boolean privacyAccepted;
  private long startTimeMillis;

  private boolean isPrivacyAccepted() {
    if (privacyAccepted == null) {
      privacyAccepted = BaseApplication.instance.hasAcceptedPrivacy();
    }
    return privacyAccepted;
  }

  private void checkPermissionsAndLaunch(boolean privacyAccepted) {
    // Without consent the permission flow is skipped entirely.
    if (!privacyAccepted) {
      BaseApplication.instance.initSdks();
      scheduleStartTarget();
      return;
    }
    if (RequestPermissionHelper.hasPermissions(BaseApplication.instance.getContext())) {
      requestLaunchPermissions();
    } else {
      // When hasPermissions is false, a rationale naming the app label is shown first, and the
      // flow continues only through onConfirm.
      String permissionNotice = AppUtils.getString(
          R.string.pw_permission_rationale_launch,
          ActivityUtils.getAppLabel(AppUtils.getPackageName()));
      RequestPermissionHelper.requestWithRationale(
          BaseApplication.instance.getContext(), permissionNotice, new RequestPermissionHelper.RationaleListener() {
            @Override
            public void onConfirm() {
              requestLaunchPermissions();
            }
          });
    }
  }

  private void requestLaunchPermissions() {
    // If hasPermissionsGranted is false, no request is made. Otherwise the request runs, and its
    // callback proceeds whatever lands in the granted and denied arrays.
    if (!RequestPermissionHelper.hasPermissionsGranted(this)) {
      BaseApplication.instance.initSdks();
      scheduleStartTarget();
      return;
    }
    RequestPermissionHelper.requestPermissions(this, new RequestPermissionHelper.ResultListener() {
      @Override public void onResult(@NonNull String[] granted, @NonNull String[] denied) {
        BaseApplication.instance.initSdks();
        scheduleStartTarget();
      }
    });
  }

  private void startTargetActivity() {
    Intent intent = new Intent(this, targetActivity);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    if (clearTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      AppUtils.setExcludeFromRecents(clearTask, getTaskId());
    }
    // When a permission screen is waiting to resume, both intents start together. The later one in
    // the array ends on top, so ServicePermissionActivity shows above the target.
    if (ServicePermissionActivity.getPendingResume()) {
      Intent resumeIntent = new Intent(this, ServicePermissionActivity.class);
      resumeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivities(new Intent[]{intent, resumeIntent});
    } else {
      startActivity(intent);
    }
    // This launcher finishes one second after starting the target rather than at once.
    AppUtils.runOnMainThreadDelayed(
        new Runnable() {
          @Override
          public void run() {
            finish();
          }
        },
        1000);
  }

  private void finishServiceActivities() {
    for (Activity activity : AppUtils.getActivities()) {
      if (activity instanceof ServicePermissionActivity) {
        activity.finish();
      }
    }
  }

  private void scheduleStartTarget() {
    // Subtracts the time already spent since onCreate. With splashDurationMs 2000 and 300 ms
    // elapsed, the target starts after 1700 ms. With the default 0 the result is negative, clamps
    // to 0, and the target starts at once.
    long delay = splashDurationMs - (System.currentTimeMillis() - startTimeMillis);
    if (delay < 0) {
      delay = 0;
    }
    if (delay <= 0) {
      startTargetActivity();
    } else {
      AppUtils.runOnMainThreadDelayed(
          new Runnable() {
            @Override
            public void run() {
              startTargetActivity();
            }
          },
          delay);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Stamped before super.onCreate so the splash minimum counts from the earliest point of
    // creation.
    startTimeMillis = System.currentTimeMillis();
    super.onCreate(savedInstanceState);

    boolean shouldShowPrivacy = PrivacyHelper.shouldShowPrivacy();
    // When no dialog is needed and no consent is recorded, this path skips the splash layout and
    // the permission flow, closes leftover ServicePermissionActivity instances and goes straight
    // to the target. When a dialog is needed, the short-circuit leaves privacyAccepted unread
    // until the dialog's second button.
    if (!shouldShowPrivacy && !isPrivacyAccepted()) {
      BaseApplication.instance.initSdks();
      finishServiceActivities();
      scheduleStartTarget();
      return;
    }

    // inflate splash layout
    Window win = getWindow();
    if (win != null) {
      // The default layout fills the window and shows the app's own icon in img_logo. Another
      // positive layout id is shown full-window as is, and a value of 0 or below shows no layout.
      if (splashLayout == R.layout.pw_activity_starting) {
        setContentView(R.layout.pw_activity_starting);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ImageView) findViewById(R.id.img_logo)).setImageDrawable(ActivityUtils.getAppIcon(getPackageName()));
      } else if (splashLayout > 0) {
        setContentView(splashLayout);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
    }

    // ask for privacy consent first when needed
    if (shouldShowPrivacy) {
      PrivacyHelper.showPrivacyDialog(LauncherActivity.this, new ButtonClickListener() {
        @Override
        public boolean onClick(View view) {
          // close the app
          ActivityUtils.clearAllActivities();
          LauncherActivity.this.finish();
          BaseApplication.instance.exitApp();
          return false;
        }
      }, new ButtonClickListener() {
        @Override
        public boolean onClick(View view) {
          checkPermissionsAndLaunch(isPrivacyAccepted());
          return false;
        }
      });
    } else {
      checkPermissionsAndLaunch(isPrivacyAccepted());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}

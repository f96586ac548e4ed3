/*
 * Relaunches the app. onCreate calls BaseApplication.handleRestart when no "only_pid" extra is
 * given. A background thread then waits for the old process to leave the running list, starts the
 * activity class named by the "launch" extra, finishes, and kills its own process two seconds
 * later. shouldRestart reports whether the current process carries the name in
 * R.string.process_restart.
 */
package com.welsabex.support.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.welsabex.support.BaseApplication;
import com.welsabex.support.R;
import com.welsabex.utils.AppUtils;

import java.util.List;
import java.util.Objects;

public class RestartActivity extends AppCompatActivity {

  private int targetPid;

  /**
   * Polls the running processes every 100 ms for up to 5000 ms of elapsedRealtime, returning as
   * soon as no entry matches. With targetPid -1, a match is any other process listing this
   * package; otherwise only that exact pid matches.
   */
  private void waitForProcessExit() {
    int mypid = Process.myPid();
    long now = SystemClock.elapsedRealtime();
    while (SystemClock.elapsedRealtime() - now <= 5000) {
      List<ActivityManager.RunningAppProcessInfo> processes = AppUtils.getRunningAppProcesses();
      boolean found = false;
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process == null) {
          continue;
        }
        if (targetPid == -1) {
          if (containsObject(process.pkgList, getPackageName()) && process.pid != mypid) {
            found = true;
            break;
          }
        } else {
          if (targetPid == process.pid) {
            found = true;
            break;
          }
        }
      }
      if (!found) {
        return;
      }
      try {
        //noinspection BusyWait
        Thread.sleep(100);
      } catch (InterruptedException ignored) { }
    }
  }

  public static boolean shouldRestart() {
    return AppUtils.isCurrentProcess(AppUtils.getString(R.string.process_restart));
  }

  private static boolean containsObject(Object[] array, Object object) {
    boolean ret = false;
    // Null elements are skipped, and equals is called on each element rather than on the searched
    // object.
    for (Object obj : array) {
      if (obj == null) {
        continue;
      }
      if (obj.equals(object)) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  private void killAndExit() {
    AppUtils.runOnMainThreadDelayed(
            () -> {
              Process.killProcess(Process.myPid());
              System.exit(0);
            },
            2000);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pw_activity_restart);

    Intent intent = getIntent();
    // -1 is the default when the extra is absent, and it selects both handleRestart and the
    // package-wide wait.
    targetPid = intent.getIntExtra("only_pid", -1);
    if (targetPid == -1) {
      // plan A
      BaseApplication.instance.handleRestart();
    }

    new Thread() {
      @Override
      public void run() {
        // plan B
        waitForProcessExit();

        // plan C
        try {
          // A missing "launch" extra throws here via requireNonNull. Like an unknown class name,
          // the exception is swallowed, so the thread still finishes and kills the process.
          Class<?> launchClass = Class.forName(Objects.requireNonNull(getIntent().getStringExtra("launch")));
          startActivity(new Intent(RestartActivity.this, launchClass));
        } catch (Exception ignore) {
        }

        // finish now and kill this process two seconds later
        finish();
        killAndExit();
      }
    }.start();
  }
}

/*
 * Schedules the app to exit a minute after an activity stops while the app is in the background,
 * and cancels that exit when any activity starts. The lifecycle callbacks send start events to
 * cancelExit and stop events to scheduleExit, and both work on the single static exitTask posted
 * to the main thread. Activities passed to trackActivity are held weakly, and if the current
 * activity is one of them, no exit is scheduled.
 */
package com.welsabex.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welsabex.utils.AppUtils;

import java.util.WeakHashMap;

public class ActivityLifecycleTracker {

    private static boolean exitEnabled;

    private static boolean registered = false;

    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            cancelExit();
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            scheduleExit();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    };

    /**
     * Weak keys let tracked activities be garbage-collected once nothing else holds them; only the
     * key set is ever read, so the value is just a placeholder.
     */
    private static final WeakHashMap<Activity, Object> aliveActivities
            = new WeakHashMap<>();

    private static Runnable exitTask = new Runnable() {
        @Override
        public void run() {
            // Foreground state is checked again when the delay ends, so the exit runs only if the
            // app is still in the background at that moment.
            if (!AppUtils.isAppInForeground()) {
                String activityStat = "exit app, activity num is " + AppUtils.getActivities().size();
                BaseApplication.instance.exitApp();
            }
        }
    };

    public static void trackActivity(Activity activity) {
        aliveActivities.put(activity, activity);
    }

    private static boolean isCurrentActivityTracked() {
        Activity current = AppUtils.getCurrentActivity();
        for (Activity a : aliveActivities.keySet()) {
            // Matches by identity, and a null current activity never counts as tracked, so the
            // method returns false when there is no current activity.
            if (current != null && a == current) {
                return true;
            }
        }
        return false;
    }

    private static void cancelExit() {
        AppUtils.removeRunOnMainThread(exitTask);
    }

    private static void scheduleExit() {
        if (!exitEnabled) {
            return;
        }

        if (!AppUtils.isAppInForeground() && !isCurrentActivityTracked()) {
            // Removing before posting keeps at most one pending exit, so each qualifying stop
            // restarts the full 60000 ms countdown instead of queuing another task.
            AppUtils.removeRunOnMainThread(exitTask);
            AppUtils.runOnMainThreadDelayed(exitTask, 60000L);
        }
    }

}

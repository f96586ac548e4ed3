/*
 * Gives static access to the process's Application, its package and process identity, a
 * main-thread Handler, and the set of live and resumed activities. init stores the Application, or
 * finds it through ActivityThread by reflection, and registers one lifecycle listener. That
 * listener keeps aliveActivities, resumedActivityRef and resumedActivityClassName current and
 * forwards each event to the ActivityCallback objects kept per activity in callbacksByActivity.
 * Before init has run, activity lookups fall back to reading ActivityThread's internal activity
 * records by reflection. The process name is worked out once and cached, and isMainProcess is only
 * set as a side effect of that lookup.
 */
package com.welsabex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class AppUtils {
    /**
     * Starts as true and is changed only by getCurrentProcessName, so before any process-name
     * lookup this is just the default.
     */
    private static boolean isMainProcess = true;
    /**
     * Bound to the main Looper when the class loads, so tasks posted from any thread run on the
     * main thread.
     */
    private static Handler mainHandler = createMainHandler();
    /**
     * Held weakly so the activity can still be collected; it is written on every onActivityResumed
     * and never cleared, so it can point at an activity that has since paused.
     */
    private static WeakReference<Activity> resumedActivityRef;
    /**
     * Kept as a String so the name of the last resumed activity outlives the activity itself; null
     * until the first resume after init.
     */
    private static String resumedActivityClassName;
    /**
     * Cache for getCurrentProcessName; it stays null or empty while every lookup fails, which
     * makes the next call try again.
     */
    private static String processName;

    /**
     * The Application lives as long as the process, so holding it statically keeps no activity
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application application;
    /**
     * 已销毁的Activity不能假定没有内存泄漏，尽量不要在此保存引用。
     */
    private static final WeakHashMap<Activity, Object> aliveActivities = new WeakHashMap<Activity, Object>();
    /**
     * Non-null exactly when the lifecycle listener has been registered; getActivities relies on
     * this to know that aliveActivities is being kept up to date. Inner maps hold callbacks as
     * weak keys.
     */
    private static WeakHashMap<Activity, WeakHashMap<ActivityCallback, Object>> callbacksByActivity;

    private AppUtils() {
    }

    /**
     * After init this returns a copy of the tracked set, so callers can iterate while activities
     * are created or destroyed; before init it reads ActivityThread instead.
     */
    public static Set<Activity> getActivities() {
        if (callbacksByActivity != null) {
            return new HashSet<Activity>(aliveActivities.keySet());
        }
        return getActivitiesFromReflection();
    }

    /**
     * Walks ActivityThread's mActivities map and takes each record's activity field. Any
     * reflection failure ends the walk and returns whatever was collected so far, which may be an
     * empty set.
     */
    private static Set<Activity> getActivitiesFromReflection() {
        HashSet<Activity> activities = new HashSet<Activity>();
        Object activityThread = null;
        try {
            activityThread = getActivityThread();
            Map<Object, Object> activityMap = (Map<Object, Object>) ReflectUtils
                .on(activityThread)
                .field("mActivities");
            if (activityMap.size() == 0) {
                return activities;
            }
            Collection<Object> activityRecords = activityMap.values();
            for (Object activityRecord : activityRecords) {
                Object activity = ReflectUtils.on(activityRecord).field("activity");
                // A record whose activity field is null adds null to the set; finishAllActivities
                // skips such entries.
                activities.add((Activity) activity);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return activities;
    }

    /**
     * Returns the process's ActivityThread from its static currentActivityThread method, or null
     * when the reflective call throws.
     */
    private static Object getActivityThread() {
        Object activityThread;
        try {
            activityThread = ReflectUtils.forName("android.app.ActivityThread")
                .method("currentActivityThread")
                .call();
        } catch (Exception e) {
            e.getMessage();
            activityThread = null;
        }
        return activityThread;
    }

    /**
     * 确保得到的结果不是null
     */
    private static Set<ActivityCallback> getCallbacks(Activity activity) {
        // Returns a snapshot copy, so a lifecycle loop over it is not disturbed if the inner map
        // changes while callbacks run.
        if (callbacksByActivity == null || activity == null) {
            return Collections.emptySet();
        }
        WeakHashMap<ActivityCallback, Object> callbacks = callbacksByActivity.get(activity);
        if (callbacks != null) {
            return new HashSet<ActivityCallback>(callbacks.keySet());
        }
        return Collections.emptySet();
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. If the file cannot be opened, or is empty so
     * readLine returns null and replace throws, null is returned; the reader is closed in every
     * case.
     */
    private static String readCmdline(int pid) {
        BufferedReader reader = null;
        try {
            String path = "/proc/" + pid + "/cmdline";
            File file = new File(path);
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine().replace("\n", "").trim();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            FileUtils.closeQuietly(reader);
        }
        return null;
    }

    /**
     * Fallback that searches ActivityManager's running processes for the pid and returns null when
     * it is not listed.
     */
    private static String getProcessNameFromRunningApps(int pid) {
        List<ActivityManager.RunningAppProcessInfo> procInfos = getRunningAppProcesses();
        if (!procInfos.isEmpty()) {
            for (RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Formats the string resource with the given arguments through the Application's resources.
     */
    public static String getString(int id, Object... formatArgs) {
        return getApplication().getString(id, formatArgs);
    }

    /**
     * Resolves the process name first, because isMainProcess is only updated as a side effect of
     * getCurrentProcessName.
     */
    public static boolean isMainProcess() {
        if (TextUtils.isEmpty(processName)) {
            getCurrentProcessName();
        }
        return isMainProcess;
    }

    /**
     * 应在application的oncreate尽早初始化
     */
    public static void init(Application application) {
        // Stored before the check so a non-null argument takes priority; with null, getApplication
        // tries to find the instance by reflection.
        AppUtils.application = application;
        if (AppUtils.application == null) {
            getApplication();
        }
        // Checked again inside the class lock so repeated or concurrent init calls register the
        // lifecycle listener only once.
        if (callbacksByActivity == null) {
            synchronized (AppUtils.class) {
                if (callbacksByActivity == null) {
                    registerLifecycleCallbacks();
                }
            }
        }
    }

    /**
     * 获取Application实例
     */
    @NonNull
    public static Application getApplication() {
        // Tries ActivityThread.currentApplication first, then the thread's mInitialApplication
        // field, and caches the result. If both fail, application stays null and the next call
        // tries again.
        if (application == null) {
            try {
                application = (Application) ReflectUtils
                    .forName("android.app.ActivityThread")
                    .method("currentApplication")
                    .call();
            } catch (Exception e) {
                e.getMessage();
            }
            if (application == null) {
                try {
                    application = (Application) ReflectUtils.on(getActivityThread())
                        .field("mInitialApplication");
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        return application;
    }

    /**
     * Returns the part after the last colon, e.g. "pkg:push" gives "push"; a name without a colon,
     * as for the main process, gives an empty string.
     */
    public static String getProcessSuffix() {
        String processName = getCurrentProcessName();
        int i = processName.lastIndexOf(":");
        if (i < 0) {
            return "";
        }
        return processName.substring(i + 1);
    }

    /**
     * Uses private mode by default; getPreferences below is another name for this same call.
     */
    public static SharedPreferences getSharedPreferences(String fileName) {
        return getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(String fileName) {
        return getSharedPreferences(fileName);
    }

    public static SharedPreferences getSharedPreferences(String fileName, int mode) {
        return getApplication().getSharedPreferences(fileName, mode);
    }

    /**
     * post到主线程的handler执行
     */
    public static void runOnMainThread(Runnable task) {
        // Null tasks are ignored rather than posted.
        if (task == null) {
            return;
        }
        mainHandler.post(task);
    }

    /**
     * Tries the platform or ActivityThread name first, then /proc/<pid>/cmdline, then the
     * running-process list. When all fail it returns the package name and sets isMainProcess to
     * true without caching, so a later call retries. Otherwise the name is cached and compared
     * with the package name: "pkg" is the main process, "pkg:push" is not.
     */
    public static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameInternal();
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(Process.myPid());
        }
        if (TextUtils.isEmpty(processName)) {
            isMainProcess = true;
            return getPackageName();
        }
        isMainProcess = getPackageName().equals(processName);
        return processName;
    }

    /**
     * On P and newer uses the public Application.getProcessName; below that calls
     * ActivityThread.currentProcessName by reflection. If that throws a ReflectException, a second
     * attempt chains currentActivityThread and getProcessName, and null is returned when it also
     * fails.
     */
    private static String getProcessNameInternal() {
        String processName;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = (String) ReflectUtils.forName(
                    "android.app.ActivityThread").method("currentProcessName").call();
            }
        } catch (ReflectUtils.ReflectException ex) {
            ex.getMessage();
            try {
                processName = (String) ReflectUtils.forName(
                    "android.app.ActivityThread")
                    .method("currentActivityThread")
                    .method("getProcessName")
                    .call();
            } catch (ReflectUtils.ReflectException e) {
                ex.getMessage();
                processName = null;
            }
        }
        return processName;
    }

    private static void registerLifecycleCallbacks() {
        // Creating this map first is what marks the listener as registered for getActivities and
        // init; each event below looks up the activity's callbacks and forwards to them.
        callbacksByActivity = new WeakHashMap<Activity, WeakHashMap<ActivityCallback, Object>>();
        getApplication().registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Tracked before callbacks run, so getActivities already includes the new
                    // activity inside onCreate callbacks.
                    aliveActivities.put(activity, activity);
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onCreate(savedInstanceState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onDestroy();
                    }
                    // Callbacks hear onDestroy before their registration is dropped, and only then
                    // does the activity leave the alive set.
                    removeActivityCallbacks(activity);
                    aliveActivities.remove(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onPause();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Recorded before callbacks run, so getCurrentActivity inside an onResume
                    // callback returns this activity.
                    resumedActivityRef = new WeakReference<Activity>(activity);
                    resumedActivityClassName = activity.getClass().getName();
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onResume();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onSaveInstanceState(outState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onStart();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Set<ActivityCallback> callbacks = getCallbacks(activity);
                    for (ActivityCallback callback : callbacks) {
                        callback.onStop();
                    }
                }
            });
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public static int getAppUid() {
        try {
            PackageManager pm = getApplication().getPackageManager();
            int uid = pm.getApplicationInfo(getPackageName(), 0).uid;

            return uid;
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getAppVersionName() {
        return getVersionName(getPackageName());
    }

    /**
     * RecentTaskInfo.taskId is read from Q onward and id on older releases.
     */
    private static int getTaskId(ActivityManager.RecentTaskInfo info) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.taskId : info.id;
    }

    /**
     * Returns an empty string when the package is not installed or the lookup throws.
     */
    public static String getVersionName(String packageName) {
        try {
            return getApplication().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        return "";
    }

    public static Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * Unchecked cast to the type the caller assigns to; a wrong type fails with ClassCastException
     * at the call site.
     */
    public static <T> T getSystemService(String name) {
        return (T) getApplication().getSystemService(name);
    }

    /**
     * An empty suffix means the main process. A leading colon is optional: "push" and ":push" both
     * become "pkg:push", which is compared with the current process name.
     */
    public static boolean isCurrentProcess(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return isMainProcess();
        }
        String pkgName = suffix.startsWith(":") ? getPackageName() + suffix : getPackageName()
            + ":" + suffix;
        return pkgName.equals(getCurrentProcessName());
    }

    public static int getAppVersionCode() {
        return getVersionCode(getPackageName());
    }

    /**
     * Applies the flag to every task of this app when taskId is null, or only to the matching
     * task; returns false when there are no tasks or any step throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean setExcludeFromRecents(boolean exclude, Integer taskId) {
        try {
            ActivityManager am = getSystemService(Activity.ACTIVITY_SERVICE);
            List<AppTask> appTasks = am.getAppTasks();
            if (CollectionUtils.isEmpty(appTasks)) {
                return false;
            }

            for (AppTask task : appTasks) {
                // taskId is unboxed for the comparison only when it is non-null, thanks to the
                // short-circuit.
                if (taskId == null || taskId == getTaskId(task.getTaskInfo())) {
                    task.setExcludeFromRecents(exclude);
                }
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * 可以在子线程或者主线程直接使用.
     */
    public static boolean isAppInForeground() {
        // Looks only at the process named exactly as the package, the main process, and reports
        // true only for IMPORTANCE_FOREGROUND; other processes of the app are not considered.
        for (ActivityManager.RunningAppProcessInfo appProcess : getRunningAppProcesses()) {
            if (appProcess.processName.equals(getPackageName())) {
                return appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Each frame goes on its own line after a newline and "at ", so the result starts with a line
     * break.
     */
    public static String getStackTraceString(Thread thread) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : thread.getStackTrace()) {
            sb.append("\n");
            sb.append("at ").append(element);
        }
        return sb.toString();
    }

    /**
     * Tries /proc cmdline first and the running-process list second.
     */
    private static String getProcessName(int pid) {
        String cmdline = readCmdline(pid);
        if (TextUtils.isEmpty(cmdline)) {
            cmdline = getProcessNameFromRunningApps(pid);
        }
        return cmdline;
    }

    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Posts the finish of all activities to the main thread, then a separate thread waits 500 ms
     * before ending the process, giving those finishes time to run.
     */
    public static void restartApp() {
        AppUtils.finishAllActivities();
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // killProcess ends this process; System.exit(0) follows as a second way to end the
                // VM.
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }.start();
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMillis) {
        // Null tasks are ignored.
        if (task == null) {
            return;
        }
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Synchronized on the class, the same lock init uses when it creates callbacksByActivity.
     */
    private static synchronized void removeActivityCallbacks(Activity activity) {
        if (callbacksByActivity == null) {
            return;
        }
        callbacksByActivity.remove(activity);
    }

    /**
     * Install time in milliseconds since the epoch from PackageInfo, or 0 when the lookup throws.
     */
    public static long getFirstInstallTime() {
        try {
            return getApplication().getPackageManager().getPackageInfo(
                getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * 返回最近resumed的Activity，取不到时通过反射查找
     */
    public static Activity getCurrentActivity() {
        // The weak reference can hold a paused activity or be cleared; only when it yields nothing
        // does the reflective search run.
        if (resumedActivityRef != null) {
            Activity activity = resumedActivityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return findResumedActivity();
    }

    public static String getPackageName() {
        return AppUtils.getApplication().getPackageName();
    }

    public static Context getContext() {
        // Falls back to the Application when no activity is found.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return getApplication();
        }
        return currentActivity;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Null before any activity resumes after init, and it keeps the last value after that activity
     * is gone.
     */
    public static String getResumedActivityName() {
        return resumedActivityClassName;
    }

    public static void finishAllActivities() {
        // Posted so finish always runs on the main thread, even when called from a worker; the set
        // is taken when the task runs, not when it is posted.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Set<Activity> activities = getActivities();
                for (Activity act : activities) {
                    if (act != null) {
                        act.finish();
                    }
                }
            }
        });
    }

    /**
     * Never returns null: an empty list stands in when the service or its list is missing.
     */
    public static List<RunningAppProcessInfo> getRunningAppProcesses() {
        ActivityManager am = (ActivityManager) getApplication()
            .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return new ArrayList<RunningAppProcessInfo>();
        }
        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos == null) {
            // 系统可能返回null
            return new ArrayList<RunningAppProcessInfo>();
        }
        return procInfos;
    }

    /**
     * Always uses reflection, even after init, and asks each activity's isResumed. An activity
     * whose call throws counts as not resumed, and the first match in set order is returned.
     */
    private static Activity findResumedActivity() {
        Set<Activity> activities = getActivitiesFromReflection();
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        for (Activity activity : activities) {
            boolean resumed = false;
            try {
                resumed = (Boolean) ReflectUtils.on(activity)
                    .method("isResumed")
                    .call();
            } catch (Exception e) {
                e.getMessage();
            }
            if (resumed) {
                return activity;
            }
        }
        return null;
    }

    public static void removeRunOnMainThread(Runnable task) {
        // Null is ignored; otherwise every pending post of this exact Runnable is removed.
        if (task == null) {
            return;
        }
        mainHandler.removeCallbacks(task);
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public static int getVersionCode(String packageName) {
        try {
            return getApplication().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Runs inline when already on the main thread, so the task has finished before this returns;
     * otherwise it is posted and this returns at once.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            runOnMainThread(runnable);
        }
    }

    /**
     * Subclass and override only the lifecycle steps of interest; each default does nothing.
     * Instances are stored as weak keys per activity, so a callback needs another strong reference
     * to keep receiving events.
     */
    public static class ActivityCallback {
        public void onCreate(Bundle savedInstanceState) {
        }

        public void onDestroy() {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onSaveInstanceState(Bundle outState) {
        }

        public void onStart() {
        }

        public void onStop() {
        }
    }
}

package com.welsabex.support;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.welsabex.utils.AppUtils;

/**
 * The support library's application class; the app's application class extends it. onCreate
 * sets up the library (AppUtils, then the licence and payment context) and asks for the WeChat
 * account's settings.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    /** Whether the app is a debuggable build. */
    public static boolean debug;

    private boolean sdksInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppUtils.init(this);
        AppContext.init(this);
        // The WeChat account's settings, which its screen needs from its first launch on.
        GzhConfigLoader.load();
    }

    public Context getContext() {
        return this;
    }

    /** Whether the user accepted the privacy terms (preference "privacy_accepted"). */
    public boolean hasAcceptedPrivacy() {
        return getSharedPreferences("privacy", MODE_PRIVATE).getBoolean("privacy_accepted", false);
    }

    /** Starts the outside SDKs (analytics); called once the user has answered the privacy terms. */
    public void initSdks() {
        sdksInitialized = true;
    }

    /** Analytics runs only after initSdks. */
    public boolean isAnalyticsEnabled() {
        return sdksInitialized;
    }

    /** Closes every screen, then ends the process. */
    public void exitApp() {
        AppUtils.finishAllActivities();
        AppUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        }, 500);
    }

    /** Run in the restart process: ends the app's other processes so that the app starts anew. */
    public void handleRestart() {
        for (ActivityManager.RunningAppProcessInfo info : AppUtils.getRunningAppProcesses()) {
            if (info.pid != Process.myPid() && info.uid == Process.myUid()) {
                Process.killProcess(info.pid);
            }
        }
    }
}

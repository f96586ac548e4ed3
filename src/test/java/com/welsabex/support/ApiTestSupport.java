/*
 * Lets the API tests run against an `ApiServer` on a free loopback port. `startServer` points
 * `ApiUrls` at the server, clears the session token and resets the update check's in-progress
 * flag, so no state carries over from an earlier test. `versionFile` writes the properties file
 * the server serves as the app version. The activity-tracking helpers re-initialise `AppUtils` on
 * each test's application. `await` pumps the main looper until a condition holds.
 */
package com.welsabex.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.UserSession;
import com.welsabex.utils.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Starts the API stand-in on a free loopback port, points the app at it, and waits for answers. */
final class ApiTestSupport {
    private ApiTestSupport() {
    }

    static ApiServer startServer(File versionFile) throws Exception {
        // Port 0 lets the OS pick a free port; `getPort` gives the bound one, which goes into the
        // base URL.
        ApiServer server = new ApiServer(0, versionFile);
        server.start();
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getPort());
        // A null token makes a test's first signed request fetch `/api/session` first.
        UserSession.sessionToken = null;
        // A check that an earlier test left unfinished would make this test's checks wait for it.
        Field inProgress = UpdateHelper.class.getDeclaredField("checkInProgress");
        inProgress.setAccessible(true);
        inProgress.set(null, false);
        return server;
    }

    static File versionFile(File dir, int versionCode, boolean force, boolean needUpdate) throws IOException {
        return versionFile(dir, versionCode, force, needUpdate, false);
    }

    /**
     * Writes one key per line. For example, versionCode 5 gives `versionName=9.5`, and the change
     * log is always "Faster transfers".
     */
    static File versionFile(File dir, int versionCode, boolean force, boolean needUpdate, boolean gzh) throws IOException {
        File f = new File(dir, "version.properties");
        try (FileWriter w = new FileWriter(f)) {
            w.write("versionCode=" + versionCode + "\nversionName=9." + versionCode + "\nchangeLog=Faster transfers\n"
                    + "forceUpdate=" + force + "\nneedUpdate=" + needUpdate + "\ngzh=" + gzh + "\n"
                    + "dlUrl=http://127.0.0.1:1/app.apk\n");
        }
        return f;
    }

    /**
     * AppUtils keeps its activity tracking in static fields, made for one application per process;
     * each Robolectric test has a new application, so the tracking is started again on it.
     */
    static void trackActivitiesOf(Application app) throws Exception {
        forgetActivities();
        AppUtils.init(app);
    }

    /** Drops the tracking again, so that later tests don't see this test's activities. */
    static void forgetActivities() throws Exception {
        // Both static fields are nulled, so the next `init` starts from no tracked activities.
        for (String name : new String[]{"callbacksByActivity", "resumedActivityRef"}) {
            Field f = AppUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        // There is a 10 s deadline, checked before each pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling delivers callbacks that HTTP threads posted to the main looper; the short
            // sleep lets those threads answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

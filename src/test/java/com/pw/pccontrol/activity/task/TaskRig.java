/*
 * Gives transfer tests a fresh process state and a reachable PC. `reset` uses reflection to clear
 * the static singletons an earlier Robolectric test left behind: the task manager, the DAOs, the
 * database helper, the FileProvider roots and the AppUtils tracking. It then rebuilds them on this
 * test's application. `online`, `startPc` and `startPcOnWifi` register a loopback `PcServer` in
 * `EndpointRepository` and stamp it as just seen. Call them after `reset`, because `reset` empties
 * `lastSeenTimes`. `await` polls a condition while draining the main looper, so callbacks posted
 * by background transfer threads get to run.
 */
package com.pw.pccontrol.activity.task;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.pw.pccontrol.WpApplication;
import com.welsabex.support.ConnectTestManager;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.DatabaseHelper;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.EndpointRepository;
import com.welsabex.support.UploadTaskDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import pcserver.PcServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the transfer tests share: singletons of the last test cleared, a PC stand-in, waiting. */
public final class TaskRig {
    private TaskRig() {
    }

    /** Drops the singletons a previous test left behind, so each test starts with an empty database and queue. */
    public static void reset() throws Exception {
        // The field is read directly so that stopping tasks happens only when a manager really
        // exists; calling `getInstance` first would not tell an existing manager from a fresh one.
        Field manager = FileTasksManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            FileTasksManager.getInstance().stopAllTasks();
            manager.set(null, null);
        }
        // Clearing `lastSeenTimes` stops endpoints that an earlier test marked online from still
        // counting as seen.
        ConnectTestManager.getInstance().stopTimer();
        ConnectTestManager.getInstance().lastSeenTimes.clear();
        // The DAOs are nulled so that their next `getInstance` builds them against the database
        // helper recreated below, not the previous test's.
        for (Class<?> c : new Class<?>[]{DownloadTaskDao.class, UploadTaskDao.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DatabaseHelper.instance = null;
        // Recreated eagerly on this test's application, so the first DAO use finds a helper bound
        // to the current context.
        DatabaseHelper.getInstance(WpApplication.getInstance());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the first test's storage roots; each test has its own.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // AppUtils follows the activities of the first application only; each test has its own.
        Field tracked = com.welsabex.utils.AppUtils.class.getDeclaredField("callbacksByActivity");
        tracked.setAccessible(true);
        tracked.set(null, null);
        // The field was nulled just above, so `init` registers tracking on the current
        // application.
        com.welsabex.utils.AppUtils.init(WpApplication.getInstance());
        // `commit` writes synchronously, so the preference is already off before the test's first
        // task reads it.
        WpApplication.getInstance().editor.putBoolean("task_only_wifi", false).commit();
    }

    /** Saves the PC and marks it online, as a discovery reply from it would. */
    public static ConnectionEndpoint online(String name, String password, int port) {
        ConnectionEndpoint endpoint = new ConnectionEndpoint();
        endpoint.setHost("127.0.0.1");
        endpoint.setPort(String.valueOf(port));
        endpoint.setName(name);
        endpoint.setPassword(password);
        EndpointRepository.getInstance().add(endpoint);
        // This entry, stamped with the current time, is what marks the endpoint online; the host
        // is always 127.0.0.1.
        ConnectTestManager.getInstance().lastSeenTimes.put(endpoint, System.currentTimeMillis());
        return endpoint;
    }

    public static PcServer startPc(File folder) throws IOException {
        // Port 0 lets the OS choose a free port; `getPort` returns the bound one, and the endpoint
        // is saved with the same name and password given to the server.
        PcServer pc = new PcServer("PC1", "pw", folder, 0, "127.0.0.1");
        online("PC1", "pw", pc.getPort());
        return pc;
    }

    /**
     * Starts the stand-in on the PC program's port 34343 at the first free loopback address from
     * 127.0.0.2, and makes that address the device's Wi-Fi address, which sets the scan's targets.
     */
    public static PcServer startPcOnWifi(String name, File folder) throws IOException {
        PcServer pc = null;
        for (int i = 2; pc == null; i++) {
            try {
                pc = new PcServer(name, "secret", folder, 34343, "127.0.0." + i);
            } catch (IOException e) {
                if (i == 19) throw e;
            }
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadow `WifiInfo` carries the bound address, and installing it on the `WifiManager`
        // makes it the connection info the app reads.
        shadowOf(info).setInetAddress(InetAddress.getByName(pc.getAddress()));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return pc;
    }

    public static byte[] randomFile(File file, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable: any two files written with 1024
        // bytes hold the same bytes, run after run. The parent must be non-null for `mkdirs`.
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // There is a 15 s deadline; the assertion fails on the first poll after it passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main looper; the sleep gives background threads
            // time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle runs callbacks posted just as the condition turned true, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}

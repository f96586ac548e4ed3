/*
 * Starts an ApiServer with the version settings and SupportRoutes read from stubs/apiserver, and
 * puts backups in a new temp directory. It then points ApiUrls at that server. Tests create one in
 * setUp and call stop in tearDown. waitFor lets them wait for answers that arrive on other
 * threads.
 */
package com.welsabex.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsabex.http.ApiUrls;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.SupportRoutes;

/** The API stand-in with the support routes, on a free loopback port, and the app pointed at it. */
public class SupportServer {
    public final ApiServer server;
    public final SupportRoutes routes;
    public final File backupDir;

    public SupportServer() throws Exception {
        backupDir = Files.createTempDirectory("backups").toFile();
        server = new ApiServer(0, new File("stubs/apiserver/version.properties"));
        routes = SupportRoutes.install(server, new File("stubs/apiserver"), backupDir);
        server.start();
        // The base URL is built after start, from getPort, so it carries the port the server
        // actually listens on.
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getPort());
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 250 rounds of 20 ms, about 5 s, then returns without failing; the caller's
        // next assertion reports the failure. The final idle runs any main-looper work still
        // pending, so waitFor(() -> true) serves as a single flush.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

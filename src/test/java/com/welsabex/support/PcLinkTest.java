/*
 * Tests the app's PC-link classes against a PcServer that runs inside the test on a loopback
 * address. The tests cover discovery through ServerScanner.scan, the ConnectTestManager online
 * timer, password-checked sessions from FileServerClient, and the mode, name and file-listing
 * commands. setUp rebuilds the database helper and starts the server on port 34343 at the first
 * 127.0.0.x address that binds. It then gives the shadowed Wi-Fi that same address, so the scan
 * reaches the server. Tests set the server's public fields (version, olderReply, the schedule) and
 * check what the client reads back. tearDown stops the server and the timer and clears
 * lastSeenTimes, so no state carries into the next test.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import pcserver.PcServer;

/** The PC link as the screens use it, against the PC program's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PcLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The suffix is below 1,000,000, giving a name such as "pc123456". scanned() picks this run's
     * server by that name and ignores any other reply.
     */
    private final String name = "pc" + System.nanoTime() % 1000000;
    private PcServer pc;

    @Before
    public void setUp() throws Exception {
        // The static instance is nulled before getInstance, so the helper is built on this test's
        // application rather than an earlier one's.
        DatabaseHelper.instance = null;
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        EndpointRepository.getInstance().getAll();
        // The stand-in listens on 34343 like the PC program, at a loopback address that is free.
        for (int i = 2; pc == null; i++) {
            try {
                pc = new PcServer(name, "secret", tmp.getRoot(), 34343, "127.0.0." + i);
            } catch (IOException e) {
                if (i == 19) throw e;
            }
        }
        // The device's Wi-Fi address, which sets the scan's targets.
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The Wi-Fi address is the server's own loopback address, which puts that address among
        // the scan's targets.
        shadowOf(info).setInetAddress(InetAddress.getByName(pc.getAddress()));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // The online timer is stopped and its map cleared after the server goes down, so entries
        // from this test cannot show up in the next one.
        pc.stop();
        ConnectTestManager.getInstance().stopTimer();
        ConnectTestManager.getInstance().lastSeenTimes.clear();
    }

    /**
     * Only host, port and password are set, and the port is the string form that
     * ConnectionEndpoint takes. All other fields keep their defaults.
     */
    private ConnectionEndpoint endpoint(String password) {
        ConnectionEndpoint endpoint = new ConnectionEndpoint();
        endpoint.setHost(pc.getAddress());
        endpoint.setPort("34343");
        endpoint.setPassword(password);
        return endpoint;
    }

    /**
     * Returns the first scanned endpoint whose name is this run's, or null when the scan has no
     * such reply.
     */
    private ConnectionEndpoint scanned() {
        for (ConnectionEndpoint e : ServerScanner.scan()) {
            if (name.equals(e.getName())) return e;
        }
        return null;
    }

    @Test
    public void scanFindsThePcAndTheOnlineCheckDropsItFiveSecondsAfterItStops() throws Exception {
        ConnectionEndpoint found = scanned();
        assertNotNull(found);
        assertEquals(pc.getAddress(), found.getHost());
        // The endpoint is saved first, because the online timer checks the endpoints in the
        // repository.
        EndpointRepository.getInstance().save(found);
        ConnectTestManager.getInstance().startTimer();
        long deadline = System.currentTimeMillis() + 8000;
        while (!ConnectTestManager.getInstance().containsName(name) && System.currentTimeMillis() < deadline) Thread.sleep(100);
        assertTrue(ConnectTestManager.getInstance().containsName(name));

        pc.stop();
        long stopped = System.currentTimeMillis();
        while (ConnectTestManager.getInstance().containsName(name) && System.currentTimeMillis() < stopped + 12000) Thread.sleep(100);
        long gone = System.currentTimeMillis() - stopped;
        assertFalse(ConnectTestManager.getInstance().containsName(name));
        // The lower bound shows the entry outlives the stop by more than 2500 ms and is not
        // dropped at once.
        assertTrue("dropped after " + gone + " ms", gone > 2500);
    }

    @Test
    public void theRightPasswordOpensASessionAndAWrongOneIsRefused() throws Exception {
        EndpointRepository.getInstance().add(endpoint("secret"));
        ConnectionEndpoint saved = EndpointRepository.getInstance().findById(pc.getAddress() + ":34343");
        ServerSession session = FileServerClient.openConnection(saved);
        assertEquals(1280, session.width);
        assertEquals(720, session.height);
        // The session's serverId must lead back to the saved endpoint, which ties the open session
        // to the repository entry.
        assertEquals(saved, EndpointRepository.getInstance().findEndpoint(session.serverId));
        // The session's socket stays open after openConnection returns, so the test closes it.
        session.socket.close();

        try {
            FileServerClient.openConnection(endpoint("wrong"));
            fail();
        } catch (AccessException expected) {
        }
    }

    @Test
    public void aScheduleReachesThePc() throws Exception {
        ConnectionEndpoint endpoint = endpoint("secret");
        // openConnection is not called first: sendModeCommand runs the exchange on its own. The
        // server records the time and type it receives in scheduleTime and scheduleType.
        endpoint.setTime(1800000000000L);
        endpoint.setTimeType((byte) 1);
        assertTrue(FileServerClient.sendModeCommand(endpoint));
        assertEquals(1, pc.scheduleType);
        assertEquals(1800000000000L, pc.scheduleTime);
    }

    @Test
    public void versionsOtherThanTheAppsAreRefusedWithWhichSideIsOld() throws Exception {
        // Each row is a server version and the errorCode the client must report for it. The server
        // is rebuilt in the next setUp, so changing pc.version here does not leak.
        int[][] versionAndCode = {{3, 2}, {4, 0}, {6, 1}};
        for (int[] vc : versionAndCode) {
            pc.version = vc[0];
            try {
                FileServerClient.sendModeCommand(endpoint("secret"));
                fail();
            } catch (ErrorCodeException e) {
                assertEquals(vc[1], e.errorCode);
            }
        }
    }

    @Test
    public void anOlderPcsDiscoveryReplyIsReadWithItsSchedule() throws Exception {
        // olderReply makes the server answer discovery in its older format. The schedule must
        // still be parsed into timeType and lastTime.
        pc.olderReply = true;
        pc.scheduleType = 2;
        pc.scheduleTime = 1800000000000L;
        ConnectionEndpoint found = scanned();
        assertNotNull(found);
        assertEquals(2, found.getTimeType());
        assertEquals(1800000000000L, found.getLastTime());
    }

    @Test
    public void refusedCommandsReachTheCallerAsFailures() throws Exception {
        ConnectionEndpoint endpoint = endpoint("secret");
        // The server refuses the mode command with type 7 and also refuses the name command. Both
        // come back as false, not as an exception.
        endpoint.setTimeType((byte) 7);
        assertFalse(FileServerClient.sendModeCommand(endpoint));
        assertFalse(FileServerClient.sendNameCommand(endpoint, "D:\\x.txt"));

        // The listing of C: returns the server's root folder, so this file is its entry, C:\a.txt.
        // Its pcPath is the server's name.
        new File(tmp.getRoot(), "a.txt").createNewFile();
        List<FileEntry> drives = FileServerClient.listFiles(endpoint, "root", null);
        assertEquals("C:", drives.get(0).getPath());
        List<FileEntry> files = FileServerClient.listFiles(endpoint, "C:", null);
        assertEquals("C:\\a.txt", files.get(0).getPath());
        assertEquals(name, files.get(0).getPcPath());
        try {
            // A folder that does not exist fails with FileRepositoryException rather than
            // returning an empty list.
            FileServerClient.listFiles(endpoint, "C:\\missing", null);
            fail();
        } catch (FileRepository.FileRepositoryException expected) {
        }
    }
}

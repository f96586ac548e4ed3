/*
 * Runs `LicenseChecker.check` against a server that refuses licences and checks that every view of
 * the licence state says unlicensed: the callback values, the checker's licence, and
 * `LicenseManager2`'s current user and validity. It also checks that the last request went to
 * `/api/license/user`.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.welsabex.support.licensing.handler.LicenseChecker;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

/** The licence state comes from the licence server alone, which refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseManager2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // versionCode 1, no forced update and needUpdate true; the session token is cleared as
        // well.
        server = ApiTestSupport.startServer(ApiTestSupport.versionFile(tmp.getRoot(), 1, false, true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedLicenceLeavesTheAppUnlicensed() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        final LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication());
        // The callback stores its `enabled` and `type` arguments; `await` waits for it while
        // running the main looper.
        checker.check(true, true, (c, enabled, cache, type) -> result.set(new Object[]{enabled, type}));
        ApiTestSupport.await(() -> result.get() != null);

        assertEquals(false, result.get()[0]);
        // The type passed to the callback is the server's `REFUSED` code.
        assertEquals(ApiServer.REFUSED, result.get()[1]);
        assertFalse(checker.getLicense().isValid());
        assertFalse(checker.getLicense().activated);
        assertNull(LicenseManager2.getCurrentUser());
        assertFalse(LicenseManager2.isLicenseValid());
        // The last request the server got was the licence user lookup.
        assertEquals("/api/license/user", server.getReceived().get(server.getReceived().size() - 1).path);
    }
}

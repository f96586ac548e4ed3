/*
 * Sends real HTTP requests from `BaseHttpRequest` and `GsonApiRequest` to an `ApiServer` started
 * fresh for each test. The server records every request path in order and answers with codes the
 * tests can change per route. Because `startServer` clears the session token, a test's first
 * signed request is preceded by `/api/session`. The `post` helpers block on `ApiTestSupport.await`
 * until the response callback stores its status, so the tests read like synchronous calls.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;
import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.UserSession;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

/** The rules of the API requests: codes, the session and the one retry on a bad signature. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApiRequestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The version file here has versionCode 1, no forced update and needUpdate true;
        // `startServer` also sets the base URL and clears the session token.
        server = ApiTestSupport.startServer(ApiTestSupport.versionFile(tmp.getRoot(), 1, false, true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResponseStatus post(String url) throws Exception {
        return post(url, false);
    }

    /**
     * `forceRefresh` is handed to `execute`. `onResponse` stores the status, and `await` keeps
     * running the main looper until that happens.
     */
    private ResponseStatus post(String url, boolean forceRefresh) throws Exception {
        final AtomicReference<ResponseStatus> result = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "com.pw.pccontrol");
        new BaseHttpRequest("POST", url, params, null) {
            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus r) {
                result.set(r);
            }
        }.execute(forceRefresh);
        ApiTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * The server's paths in arrival order, across the whole test.
     */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ApiServer.Received r : server.getReceived()) {
            paths.add(r.path);
        }
        return paths;
    }

    @Test
    public void signedRequestStartsASessionAndGetsTheServersRefusal() throws Exception {
        ResponseStatus r = post(ApiUrls.CHECK_DEVICE);
        // With no token, the session comes first, then the signed call. This server refuses the
        // device check, answering `REFUSED` with a message containing "refuses".
        assertEquals("[/api/session, /api/license/check_device]", paths().toString());
        assertEquals(ApiServer.REFUSED, r.getCode());
        assertTrue(r.getMessage().contains("refuses"));
    }

    @Test
    public void invalidSignatureRenewsTheSessionAndRetriesOnce() throws Exception {
        // A token of "stale" makes the first transfer fail its signature. The request renews the
        // session and retries once, giving three paths in all.
        UserSession.sessionToken = "stale";
        ResponseStatus r = post(ApiUrls.TRANSFER);
        assertEquals("[/api/license/transfer, /api/session, /api/license/transfer]", paths().toString());
        assertEquals(ApiServer.REFUSED, r.getCode());

        // A second bad signature reaches the caller instead of another retry.
        server.route("/api/license/transfer", (m, p) -> ApiServer.answer(ApiServer.INVALID_SIGNATURE, "bad", null));
        // Resetting the token makes the next transfer start with a bad signature again.
        UserSession.sessionToken = "stale";
        server.getReceived();
        int before = server.getReceived().size();
        assertSame(ResponseStatus.INVALID_SIGNATURE, post(ApiUrls.TRANSFER));
        // Three more requests (transfer, session, transfer) and no fourth: the second
        // `INVALID_SIGNATURE` is returned as the shared constant.
        assertEquals(3, server.getReceived().size() - before);
    }

    @Test
    public void aForcedRequestSkipsTheCacheAlsoWhenItWaitedForASession() throws Exception {
        final List<String> cacheAsked = Collections.synchronizedList(new ArrayList<String>());
        // This process-wide cache records every path it is asked about and returns `null`, so
        // nothing is ever served from it.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                cacheAsked.add(uri.getPath());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            post(ApiUrls.CHECK_DEVICE, true);
            // Only the session request consulted the cache, so the forced device check skipped it
            // even though it first waited for a session.
            assertEquals("[/api/session]", cacheAsked.toString());
        } finally {
            // Restored in `finally`, because `ResponseCache.setDefault` is global to the JVM.
            ResponseCache.setDefault(null);
        }
    }

    @Test
    public void dataThatDoesNotReadAsItsTypeIsAFailure() throws Exception {
        // A status of OK whose data is the string "soon" cannot be read as an `Integer`, so
        // `onError` is called rather than `onSuccess`.
        server.route("/api/app/version", (m, p) -> ApiServer.answer(ApiServer.OK, "", new JsonPrimitive("soon")));
        final AtomicReference<Object> outcome = new AtomicReference<>();
        new GsonApiRequest<Integer>(ApiUrls.VERSION_URL) {
            @Override
            protected void onSuccess(HttpResponse<Integer> response, ResponseStatus r) {
                outcome.set(r);
            }

            @Override
            protected void onError(Exception e) {
                outcome.set(e);
            }
        }.send();
        ApiTestSupport.await(() -> outcome.get() != null);
        assertTrue(outcome.get() instanceof Exception);
    }

    @Test
    public void knownCodesAreTheSharedAnswers() throws Exception {
        server.route("/api/license/check_device", (m, p) -> ApiServer.answer(1003, "paid", null));
        // Code 1003 maps to the shared `USER_ALREADY_PAID` instance; `assertSame` checks it is the
        // same object, not just equal.
        assertSame(ResponseStatus.USER_ALREADY_PAID, post(ApiUrls.CHECK_DEVICE));
    }

    @Test
    public void maintenanceNotifiesTheListener() throws Exception {
        final boolean[] told = new boolean[1];
        // The static listener records the call; `isMaintaining` returns `false`.
        UserSession.maintainListener = new UserSession.MaintainListener() {
            @Override
            public void onMaintain() {
                told[0] = true;
            }

            @Override
            public boolean isMaintaining() {
                return false;
            }
        };
        try {
            server.route("/api/license/check_device", (m, p) -> ApiServer.answer(1002, "later", null));
            // Code 1002 becomes `MAINTAIN` and also calls `onMaintain`.
            assertSame(ResponseStatus.MAINTAIN, post(ApiUrls.CHECK_DEVICE));
            assertTrue(told[0]);
        } finally {
            // The listener is static, so it is cleared even if an assertion fails.
            UserSession.maintainListener = null;
        }
    }

    @Test
    public void unreachableServerIsAFailure() throws Exception {
        // The server is stopped before sending, so the connection fails and the error goes to
        // `onError` rather than `onResponse`.
        server.stop();
        final AtomicReference<Exception> error = new AtomicReference<>();
        new BaseHttpRequest("POST", ApiUrls.CHECK_DEVICE, new HashMap<String, String>(), null) {
            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus r) {
            }

            @Override
            protected void onError(Exception e) {
                error.set(e);
            }
        }.execute();
        ApiTestSupport.await(() -> error.get() != null);
        assertNotNull(error.get());
    }
}

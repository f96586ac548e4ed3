/*
 * Runs an HTTP request on a shared thread pool and hands back either the parsed result or the
 * failure on the main thread. execute queues perform, which sets timeouts, writes a form body for
 * POST, rejects status 400 and above, reads the whole body and decodes it with the response's
 * charset. parseNetworkResponse then runs, still on the worker thread. Only delivery through
 * handleResponse or deliverError moves to the main thread. Both are skipped once cancel has been
 * called, although the network work itself still runs to the end.
 */
package com.welsabex.support;

import com.welsabex.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP request over java.net, run on a background thread. A POST sends {@link #getHeaders()}
 * as form parameters; other methods send the URL as given. The response is parsed on the
 * background thread and handed to {@link #handleResponse} (or the failure to
 * {@link #deliverError}) on the main thread.
 */
public abstract class NetworkRequest<T> {
    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so concurrent
     * requests do not wait behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The limit applies to connecting and to each single read, so a slow response can take longer
     * than 15 seconds overall.
     */
    private static final int TIMEOUT_MS = 15000;

    protected final String method;
    protected final String url;
    /**
     * Volatile, so a cancel from any thread is seen by the checks inside the delivery runnables.
     */
    private volatile boolean canceled;

    public NetworkRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public NetworkRequest execute() {
        return execute(false);
    }

    /** Sends the request; forceRefresh asks for a response that no cache answered. */
    public NetworkRequest execute(final boolean forceRefresh) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Anything parseNetworkResponse throws is caught below together with network
                    // errors, so a subclass receives both through deliverError.
                    final HttpResponse<T> response = parseNetworkResponse(perform(forceRefresh));
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancellation is checked only at delivery time. A request canceled
                            // while in flight still uses the network but never reaches its
                            // callbacks.
                            if (!canceled) {
                                handleResponse(response);
                            }
                        }
                    });
                } catch (final Exception e) {
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                deliverError(e);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    private NetworkResponse perform(boolean forceRefresh) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            // forceRefresh turns off this connection's use of any installed response cache.
            conn.setUseCaches(!forceRefresh);
            Map<String, String> params = getHeaders();
            // Only a POST carries a body. For other methods the parameters are not sent.
            if (HttpMethod.isPost(method)) {
                StringBuilder form = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Keys and values are percent-encoded as UTF-8 and joined with "&", and a
                        // null value becomes empty. With entries a to "x y" and b to null, in that
                        // order, the body is a=x+y&b=.
                        form.append(form.length() == 0 ? "" : "&")
                                .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                }
                byte[] body = form.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // The exception is thrown before any body is read, so deliverError gets only the
            // status code and URL, not the server's response text.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String contentType = conn.getContentType();
            Charset charset = new NetworkResponse.ContentType(contentType).getCharset();
            // A response without a charset parameter is decoded as UTF-8.
            return new NetworkResponse(bytes.toString(charset == null ? "UTF-8" : charset.name()), contentType);
        } finally {
            // disconnect runs on every path, including when a status error or read failure is
            // thrown.
            conn.disconnect();
        }
    }

    /** The request's parameters (sent as the form of a POST). */
    protected Map<String, String> getHeaders() {
        // Null means no parameters, and a POST then goes out with an empty form body.
        return null;
    }

    /**
     * Runs on the worker thread. Anything it throws is delivered through deliverError.
     */
    protected abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response) throws Exception;

    /**
     * Runs on the main thread, and only if the request has not been canceled.
     */
    protected abstract void handleResponse(HttpResponse<T> response);

    protected abstract void deliverError(Exception error);
}

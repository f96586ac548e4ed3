/*
 * Base class for API calls that signs POST parameters, parses JSON responses whose payload may be
 * encrypted, and recovers from a bad signature by refreshing the session's data secret and
 * resending once. execute checks each send first: during maintenance the request fails at once,
 * and a missing session token on an auth URL starts a secret refresh before anything is sent.
 * parseNetworkResponse turns the body into an HttpResponse. handleResponse then reads the status
 * and either retries or hands the result to the subclass's deliverResponse. A retry is a copy of
 * the request with retrying turned off, and its callbacks forward to the request the caller holds.
 */
package com.welsabex.support;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.R;
import com.welsabex.http.RequestHelper;
import com.welsabex.http.UserSession;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common API request that requires signing/decrypting, etc.
 */
public abstract class ApiRequest<T> extends NetworkRequest<T> {

    /**
     * Request body as given. Signing never changes it; only the parameter map gets signed.
     */
    final String postBody;
    /**
     * Parameter map. For POST to auth URLs it also holds the common parameters and signature added
     * in the constructor. getHeaders returns this same map.
     */
    final Map<String, String> headers;

    /**
     * URL as passed in, before any query string is built. The retry copy and the auth checks in
     * execute use this value.
     */
    private String requestUrl;
    /**
     * Allows one secret refresh and resend after an invalid signature. handleResponse clears it on
     * first use, and the retry copy starts with it false, so handleResponse resends a request at
     * most once.
     */
    private boolean retryAllowed;

    /**
     * The original request when data secret is refreshed.
     */
    private ApiRequest<T> originalRequest, retryRequest;

    /**
     * True when the URL starts with the base URL. Such requests skip the token check in execute
     * and never retry.
     */
    private boolean skipAuth;

    /**
     * Flag from the last execute call, passed on both to the secret refresh and to executing the
     * retry copy.
     */
    private boolean forceRefresh;


    public ApiRequest(String method, String url, Map<String, String> headers, String postBody) {
        // Non-POST requests carry the parameters in the URL query. POST requests keep the URL as
        // given.
        super(method, HttpMethod.isPost(method) ? url : RequestHelper.buildUrl(url, headers));
        requestUrl = url;

        this.postBody = postBody;
        // Signing happens only for POST to URLs that need auth. A null map is replaced first so
        // the common parameters have somewhere to go.
        if (HttpMethod.isPost(method) && ApiUrls.requiresAuth(url)) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.putAll(RequestHelper.commonParams());
            RequestHelper.signParams(url, headers);
        }
        this.headers = headers;

        // A new request is its own original. Inside the retry subclass the name resolves to the
        // outer request's field instead (see refreshDataSecret).
        originalRequest = this;
        skipAuth = requestUrl.startsWith(ApiUrls.BASE_URL);
        retryAllowed = !skipAuth;
    }

    public ApiRequest(String url, Map<String, String> headerParams, String postBody) {
        this("GET", url, headerParams, postBody);
    }

    public ApiRequest(String url, Map<String, String> headerParams) {
        this(url, headerParams, null);
    }

    public ApiRequest(String url) {
        this(url, null);
    }

    protected abstract void deliverResponse(HttpResponse<T> response,
                                            ResponseStatus status);

    protected abstract T parseData(String decryptedBody) throws JSONException;

    private void refreshDataSecret() {
        UserSession.refreshSecret(new UserSession.RefreshCallback() {

            @Override
            public void onRefreshed(boolean success, String backupKey) {
                // A canceled request neither retries nor reports an error.
                if (ApiRequest.this.isCanceled()) {
                    return;
                }
                if (success) {
                    // Private fields are not inherited, so originalRequest inside this anonymous
                    // subclass resolves to the enclosing request's field. As a result, the retry's
                    // delivery, errors and parsing all go through the request the caller holds.
                    retryRequest = new ApiRequest<T>(method, requestUrl, ApiRequest.this.headers,
                            ApiRequest.this.postBody) {
                        @Override
                        protected void deliverResponse(HttpResponse<T> response,
                                                       ResponseStatus status) {
                            originalRequest.deliverResponse(response, status);
                        }

                        @Override
                        protected void deliverError(Exception error) {
                            originalRequest.deliverError(error);
                        }

                        @Override
                        protected T parseData(String decryptedBody) throws JSONException {
                            return originalRequest.parseData(decryptedBody);
                        }
                    };
                    // With retrying off, a second invalid signature on the copy is delivered
                    // instead of starting another refresh.
                    retryRequest.retryAllowed = false;
                    retryRequest.execute(forceRefresh);
                } else {
                    // A failed refresh ends the request with a localized error, reported on the
                    // original request.
                    originalRequest.deliverError(new Exception(UserSession.getString(R.string.error_refresh_ds)));
                }
            }
        }, forceRefresh);
    }

    @Override
    protected final void handleResponse(HttpResponse<T> response) {
        ResponseStatus status = ResponseStatus.from(response);
        // Example: on a first INVALID_SIGNATURE with retryAllowed true, the flag is cleared, the
        // secret is refreshed and the method returns without delivering; the retry's result is
        // delivered later. On a second invalid signature the status message is shown and the
        // response is delivered.
        if (status == ResponseStatus.INVALID_SIGNATURE) {
            if (retryAllowed) {
                retryAllowed = false;
                refreshDataSecret();
                return;
            } else {
                String message = status.getMessage();
                UserSession.showMessage(message);
            }
        } else if (status == ResponseStatus.MAINTAIN) {
            // Maintenance responses notify the listener, if one is set, and are still delivered.
            UserSession.MaintainListener maintainListener = UserSession.maintainListener;
            if (null != maintainListener) {
                maintainListener.onMaintain();
            }
        }
        deliverResponse(response, status);
    }

    @Override
    protected final HttpResponse<T> parseNetworkResponse(NetworkResponse response)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        HttpResponse<T> httpResponse = new HttpResponse<>();
        String responseBody = response.getEntity().getBody();
        // The raw body is stored as the token before any parsing.
        httpResponse.token = responseBody;

        // If any part of the content-type chain is missing, a NullPointerException is thrown and
        // the charset falls back to UTF-8.
        try {
            httpResponse.charset = response.getEntity().getContentType().getCharset().toString();
        } catch (NullPointerException ignored) {
            httpResponse.charset = "UTF-8";
        }

        JSONObject responseJson;
        try {
            responseJson = new JSONObject(responseBody);
            // A missing code reads as -1. When both keys are present, msg wins over message.
            httpResponse.code = responseJson.optInt("code", -1);

            if (responseJson.has("msg")) {
                httpResponse.message = responseJson.optString("msg", "");
            } else if (responseJson.has("message")) {
                httpResponse.message = responseJson.optString("message", "");
            }

            if (responseJson.has("encrypt")) {
                httpResponse.encrypt = responseJson.optString("encrypt", "");
            }

            // When there is no encrypted payload this is empty, and parseData gets the whole raw
            // body instead.
            String decryptBody = RequestHelper.getEncryptedData(responseJson);

            httpResponse.data = parseData(TextUtils.isEmpty(decryptBody) ? responseBody : decryptBody);
        } catch (JSONException | JsonParseException e) {
            // JSON failures from either parser are rethrown as IOException.
            throw new IOException(e);
        }

        return httpResponse;
    }


    @Override
    public NetworkRequest execute(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;

        UserSession.MaintainListener maintainListener = UserSession.maintainListener;
        // Maintenance is checked first, so while the listener reports maintenance there is no
        // network call and no refresh.
        if (null != maintainListener && maintainListener.isMaintaining()) {
            deliverError(new ServiceException(UserSession.getString(R.string.error_maintain)));
            return this;
        }

        // Without a session token, an auth URL waits for a refreshed secret. The send then happens
        // through the retry copy, not through this request.
        if (!skipAuth && TextUtils.isEmpty(UserSession.sessionToken) && ApiUrls.requiresAuth(requestUrl)) {
            // 先更新Data Secret.
            refreshDataSecret();
            return this;
        }

        return super.execute(forceRefresh);
    }

    @Override
    protected Map<String, String> getHeaders() {
        return headers;
    }

}

package com.welsabex.http;

import com.welsabex.support.BaseHttpRequest;
import com.welsabex.support.HttpResponse;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The API session: the token and the secret that sign requests (from ApiUrls.SESSION_URL), and
 * what the requests say about the app.
 */
public class UserSession {
    public static int versionCode = AppUtils.getAppVersionCode();
    public static String channel = "";
    /** The licence user's id, once a user is loaded. */
    public static String uid = "";
    public static String sessionToken;
    static String secret;
    public static MaintainListener maintainListener;

    public interface MaintainListener {
        void onMaintain();

        boolean isMaintaining();
    }

    public interface RefreshCallback {
        void onRefreshed(boolean success, String backupKey);
    }

    /**
     * Gets a new session token and secret from the server. Every call asks for a new session, so
     * force (the caller's wish for a fresh one) is always met.
     */
    public static void refreshSecret(final RefreshCallback callback, boolean force) {
        Map<String, String> params = new HashMap<>();
        params.put("app", AppUtils.getPackageName());
        params.put("vc", String.valueOf(versionCode));
        new BaseHttpRequest("POST", ApiUrls.SESSION_URL, params, null) {
            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus result) {
                try {
                    if (result.isSuccess()) {
                        JSONObject data = new JSONObject(response.token).getJSONObject("data");
                        secret = data.getString("secret");
                        sessionToken = data.getString("token");
                        callback.onRefreshed(true, secret);
                        return;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                callback.onRefreshed(false, null);
            }

            @Override
            protected void onFailure(Exception e) {
                callback.onRefreshed(false, null);
            }
        }.execute();
    }

    public static String getString(int id) {
        return AppUtils.getApplication().getString(id);
    }

    public static void showMessage(String message) {
        UiUtils.showShortToast(message);
    }
}

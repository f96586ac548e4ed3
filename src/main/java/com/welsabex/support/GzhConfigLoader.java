/*
 * load is fire-and-forget: it sends a GET with null params, unwraps the "gzh" member of data as a
 * GzhConfig and stores it as JSON under GzhConfig.PREF_KEY.
 */
package com.welsabex.support;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.Json;
import com.welsabex.support.model.GzhConfig;

/**
 * Fetches the WeChat account's settings (GZH_CONFIG_URL, data "gzh") and keeps them where
 * GzhConfig.getConfig reads them; a failure keeps what was kept before.
 */
public class GzhConfigLoader {

    public static void load() {
        new GsonApiRequest<GzhConfig>(ApiUrls.GZH_CONFIG_URL, null, "gzh") {
            // Only onResponse is overridden, so a network error goes through the default onFailure
            // to the empty onError and is dropped.
            @Override
            protected void onResponse(HttpResponse<GzhConfig> response, ResponseStatus result) {
                if (result.isSuccess() && response.data != null) {
                    PrefsHelper.putString(GzhConfig.PREF_KEY, Json.toJson(response.data));
                }
            }
        }.send();
    }
}

/*
 * Helps build signed API requests and decode their responses. A signed request takes three steps
 * in order: commonParams gathers the session fields from UserSession, signParams adds "sign" for
 * the URL's path, and buildUrl then appends all of them as query parameters. Signing and
 * getEncryptedData both read UserSession.secret, so the session must be set up first. encode gzips
 * and Base64-encodes a payload for use as a value.
 */
package com.welsabex.http;

import android.net.Uri;
import android.text.TextUtils;

import com.welsabex.utils.CompressionUtils;
import com.welsabex.utils.DesCipher;
import com.welsabex.utils.Md5Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * Builds, signs and decodes API requests.
 * <ul>
 * <li>The signature ("sign") is the MD5 of the URL's path, then each other parameter as
 * key=value in key order joined by '&amp;', then the session secret.</li>
 * <li>An encrypted response ("encrypt" set) carries its data as Base64 DES under the secret.</li>
 * <li>Payloads sent as values (device facts) are gzip then Base64.</li>
 * </ul>
 */
public class RequestHelper {

    public static String buildUrl(String url, Map<String, String> params) {
        // Null or empty params return the URL unchanged, and a null value is sent as an empty
        // string.
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return builder.build().toString();
    }

    /** What every signed request says: the session token, the app, its version and channel. */
    public static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.sessionToken == null ? "" : UserSession.sessionToken);
        params.put("vc", String.valueOf(UserSession.versionCode));
        params.put("ch", UserSession.channel == null ? "" : UserSession.channel);
        // ts changes on every call, so no two requests carry the same signature.
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /** Puts the signature of the other parameters into "sign", replacing an earlier one. */
    public static void signParams(String url, Map<String, String> params) {
        // The old sign is removed first so that it is never part of the data being signed.
        params.remove("sign");
        params.put("sign", sign(Uri.parse(url).getPath(), params, UserSession.secret));
    }

    public static String sign(String path, Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder(path == null ? "" : path);
        // TreeMap orders the keys by case-sensitive string order. With path "/api/x", params {b=2,
        // a=1} and secret "s", the MD5 is taken of "/api/x&a=1&b=2s". With an empty path, the
        // first pair gets no leading '&'.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(e.getValue() == null ? "" : e.getValue());
        }
        return Md5Utils.stringMd5(sb.append(secret == null ? "" : secret).toString());
    }

    /** The decrypted "data" of an encrypted response, or null when the response is not encrypted. */
    public static String getEncryptedData(JSONObject json) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String data = json.optString("data", null);
        // A missing or empty "encrypt", or a missing "data", gives null instead of decrypting.
        if (TextUtils.isEmpty(json.optString("encrypt", "")) || data == null) {
            return null;
        }
        return DesCipher.decryptFromBase64(data, UserSession.secret);
    }

    /** Encodes a payload for a request value. */
    public static String encode(String payload) {
        return CompressionUtils.gzipBase64(payload);
    }

    /** Encodes a device-facts payload for a request value. */
    public static String post(String payload) {
        return encode(payload);
    }
}

/*
 * Builds share texts and server addresses for whichever app is running, keyed on its package name.
 * getAppName turns the package into a short code, and its lower-case form becomes a path segment
 * under the ApiUrls base URL. getIntroText supplies the optional blurb that the share texts embed.
 */
package com.welsabex.support;

import android.os.Build;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.UserSession;
import com.welsabex.support.permission.KeepAliveHelper;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DesCipher;
import com.welsabex.utils.ResourceUtils;

public class ShareHelper {

    public static String getTimelineShareText(){
        // Fills the timeline template with the app label and the intro text but no link.
        return ResourceUtils.getString(R.string.pw_share_app_text_timeline,
                ActivityUtils.getAppLabel(AppUtils.getPackageName()), getIntroText());
    }
    public static String getIntroText(){
        // Only two packages have an intro text, and every other known package and any unknown one
        // get an empty string.
        switch (AppUtils.getPackageName()) {
            case "com.welsabex.lightstart": {
                return ResourceUtils.getString(R.string.pw_share_intro_skad);
            }
            case "com.pw.screenclicker": {
                return ResourceUtils.getString(R.string.pw_share_intro_lock);
            }
            case "com.pw.pccontrol":
            case "com.pw.pccontrolsf": {
                return "";
            }
            case "com.pw.accservice.quickbar": {
                return "";
            }
            case "com.welsabex.screenlight": {
                return "";
            }
            case "com.welsabex.hscreen": {
                return "";
            }
            case "com.pw.homemanager": {
                return "";
            }
            case "com.pw.smartbar": {
                return "";
            }
            case "com.pw.dsb": {
                return "";
            }
            case "com.pw.keymodifier": {
                return "";
            }
            default:
                return "";
        }
    }
    public static String getVersionUrl(){
        // For example, package com.pw.pccontrol gives the base URL followed by "/pcc/v".
        return ApiUrls.getBaseUrl()  + "/" + getAppName().toLowerCase() + "/v";
    }
    public static String buildQueryParams(){
        // Begins with "?", so it is meant to be appended to a URL that has no query of its own. It
        // carries the permission provider name, package, version code, device brand and model, SDK
        // level and session uid.
        String params = "?brand=" + KeepAliveHelper.getPermissionProvider().getName() +
                "&appId=" + AppUtils.getPackageName() +
                "&app_vs=" + AppUtils.getAppVersionCode() +
                "&dbrand=" + Build.BRAND +
                "&dmodel=" + Build.MODEL +
                "&platform_vs=" + Build.VERSION.SDK_INT +
                "&app_uid=" + UserSession.uid;
        return params;
    }
    public static String getRomSettingsUrl() {
        return ApiUrls.getBaseUrl() + "/romsetting";
    }
    public static String getAppBaseUrl(){
        return ApiUrls.getBaseUrl()  + "/" + getAppName().toLowerCase();
    }
    public static String getAppName(){
        // Unknown packages fall back to "defapp", so their URLs use a "/defapp" segment.
        // com.pw.pccontrolsf gets its own code even though it shares the pccontrol intro text.
        switch (AppUtils.getPackageName()) {
            case "com.welsabex.lightstart": {
                return "LightStart";
            }
            case "com.pw.screenclicker": {
                return "LOCK";
            }
            case "com.pw.pccontrol": {
                return "PCC";
            }
            case "com.pw.pccontrolsf": {
                return "PCC2";
            }
            case "com.pw.accservice.quickbar": {
                return "QBAR";
            }
            case "com.welsabex.screenlight": {
                return "SLight";
            }
            case "com.welsabex.hscreen": {
                return "HScreen";
            }
            case "com.pw.homemanager": {
                return "HOME";
            }
            case "com.pw.smartbar": {
                return "SBAR";
            }
            case "com.pw.dsb": {
                return "DBAR";
            }
            case "com.pw.keymodifier": {
                return "KEY";
            }
            default:
                return "defapp";
        }
    }
    public static String getEncryptedAppUrl() {
        try {
            // The last path segment is decrypted from a fixed Base64 string by DesCipher. Any
            // failure in that step returns null, so callers must handle a null URL.
            return ApiUrls.getBaseUrl() + "/" + getAppName().toLowerCase() + "/" + DesCipher.decryptFromBase64("cqN+zN024JbUa4qtah8swA==", "llal1la1231");
        } catch (Exception e) {
            return null;
        }
    }

    public static String getShareText() {
        // Unlike the timeline text, this one also carries the app's base URL after the label and
        // intro.
        return ResourceUtils.getString(R.string.pw_share_app_text, ActivityUtils.getAppLabel(AppUtils.getPackageName()), getIntroText(), getAppBaseUrl());
    }
}

package com.welsabex.support;

import android.os.Build;

import com.google.gson.JsonArray;
import com.welsabex.http.Json;
import com.welsabex.http.RequestHelper;
import com.welsabex.http.UserSession;
import com.welsabex.support.licensing.model.AppDevice;
import com.welsabex.utils.DeviceUtils;

import java.util.Map;

public class DeviceInfoHelper {

    /**
     * Serializes the snapshot from createAppDevice and posts it. Any exception gives "" instead of
     * a response, so callers never get null from here.
     */
    static String fetchDeviceInfo() {
        try {
            String json = Json.toJson(createAppDevice());
            String info = RequestHelper.post(json);
            return info;
        } catch (Exception e) {
            e.getMessage();
        }

        return "";
    }

    @Deprecated
    static String buildDeviceInfoJson() {

        // On API 29 (Q) and above nothing is collected or posted; the result is always "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        JsonArray ja = new JsonArray();
        ja.add(DeviceUtils.getDeviceId());
        ja.add(DeviceUtils.getImei());
        ja.add(DeviceUtils.getSn());
        ja.add(DeviceUtils.getMac());
        ja.add(DeviceUtils.getTel());
        ja.add(DeviceUtils.getCarrier());
        ja.add(Build.BRAND);
        ja.add(Build.MODEL);
        ja.add(DeviceUtils.getResolution());
        // Example: release "10", SDK 29 and display id "X" give "10 (29) X".
        ja.add(Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") " + Build.DISPLAY);
        ja.add(AppContext.application.getPackageName());

        // The array carries no keys, so each value is identified only by its index. This empty
        // slot keeps language at index 12.
        ja.add("");
        ja.add(DeviceUtils.getLanguage());

        try {
            String info = RequestHelper.post(ja.toString());
            return info;
        } catch (Exception e) {
            e.getMessage();
        }

        return "";
    }

    static void addDeviceParams(Map<String, String> params) {
        params.put("lsv", getLsvVersion());
    }

    public static AppDevice createAppDevice() {
        AppDevice ad = new AppDevice();
        ad.channel = UserSession.channel;
        ad.deviceId = DeviceUtils.getDeviceId();
        ad.carrier = DeviceUtils.getCarrier();
        ad.imei = DeviceUtils.getImei();
        ad.sn = DeviceUtils.getSn();
        ad.mac = DeviceUtils.getMac();
        ad.tel = DeviceUtils.getTel();
        ad.model = DeviceUtils.getModel();
        ad.resolution = DeviceUtils.getResolution();
        ad.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        ad.osInfo = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") " + Build.DISPLAY;
        ad.language = DeviceUtils.getLanguage();
        ad.root = DeviceUtils.isRoot() ? 1 : 0;
        ad.battery = DeviceUtils.getBattery();
        ad.cpuTotalFreq = DeviceUtils.getCpuTotalFreq();
        ad.aid = DeviceUtils.getAid();
        ad.cpu = DeviceUtils.getCpu();
        // SUPPORTED_ABIS exists only from API 21, and its first entry is the preferred ABI.
        // Otherwise abi is left unset.
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            ad.abi = Build.SUPPORTED_ABIS[0];
        }
        return ad;
    }

    /**
     * Constant sent as "lsv" by addDeviceParams.
     */
    static String getLsvVersion() {
        return "2";
    }

}

package com.welsabex.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.welsabex.support.licensing.model.APaySdkDto;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DeviceUtils;
import com.welsabex.utils.DialogUtils;
import com.welsabex.utils.FileUtils;
import com.welsabex.utils.ReflectUtils;
import com.welsabex.utils.UiUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AlipaySdkLoader {

    private static Class<?> sdkClass;
    private static boolean loaderInstalled;
    private static boolean loadFailed;

    private static void reportResult(String statusCode, String memo, boolean success) {
        Map<String, String> data = new HashMap<>();
        data.put("app", AppUtils.getPackageName());
        data.put("ver", String.valueOf(AppUtils.getAppVersionCode()));
        data.put("device", DeviceUtils.getDeviceModel());
        data.put("status", statusCode);
        if (!success) data.put("memo", memo);
        StatisticsManager.report("err", "ret_apaysdk", data);
        StatisticsManager.flush();
    }

    private static void reportLoadError(Exception e) {
        loadFailed = true;
        Map<String, String> data = new HashMap<>();
        data.put("app", AppUtils.getPackageName());
        data.put("ver", String.valueOf(AppUtils.getAppVersionCode()));
        data.put("device", DeviceUtils.getDeviceModel());
        data.put("log", e.toString());
        StatisticsManager.report("err", "load_apaysdk", data);
        StatisticsManager.flush();
    }

    public static void handleSdkException(Exception e) {
        String msg = e.getMessage();
        if (TextUtils.isEmpty(msg)) return;
        if (msg.contains("Unable to instantiate activity") && msg.contains("com.alipay")) {
            UiUtils.showLongToastFormat(R.string.wpengpay_error_loadsdk);
            reportLoadError(e);
            PrefsHelper.put("alisdkerr", true);
        }
    }

    public static boolean hasSdkError() {
        return loadFailed || PrefsHelper.getBoolean("alisdkerr", false);
    }

    private static synchronized Class<?> loadSdkClass(APaySdkDto apaySdkDto) throws ClassNotFoundException {
        try {
            return Class.forName(apaySdkDto.cName);
        } catch (Throwable e) {
            //加载支付SDK
            File dir = FileOpener.getPluginDir();
            File sdkFile = new File(dir, "aipsd.jar");
            sdkFile.delete();
            Request.Builder builder = new Request.Builder().url(apaySdkDto.asdk);
            FileUtils.writeStreamToFile(ProviderRegistry.getPrimaryProvider().request(builder.getUrl()).execute().getResponseBody().getStream(), sdkFile);
            ClassLoader cl = createDexClassLoader(sdkFile.getAbsolutePath(), dir.getAbsolutePath());
            Class<?> result = cl.loadClass(apaySdkDto.cName);
            sdkFile.delete();
            return result;
        }
    }

    private static ClassLoader createDexClassLoader(String jarPath, String nativeLibPath) {
        try {
            Map<String, ?> packages = (Map<String, ?>) ReflectUtils.forClass("android.app.ActivityThread").callMethod("currentActivityThread").field("mPackages").get();
            WeakReference<?> ref = ((WeakReference<?>) packages.get(AppUtils.getPackageName()));
            Object loadedApk = ref.get();
            ClassLoader appCl = (ClassLoader) ReflectUtils.forObject(loadedApk).callMethod("getClassLoader").get();
            if (loaderInstalled && appCl != null) {
                return appCl;
            } else {
                if (appCl == null) {
                    appCl = ClassLoader.getSystemClassLoader();
                }
                //create
                DexClassLoader cl = new DexClassLoader(jarPath, nativeLibPath, null, appCl);
                //install
                ReflectUtils.forObject(loadedApk).setField("mClassLoader", cl);
                loaderInstalled = true;
                return cl;
            }
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    private static synchronized Map<String, String> invokePaySdk(Activity activity, APaySdkDto apaySdkDto, ProgressDialog dialog) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        if (sdkClass == null) {
            long start = System.currentTimeMillis();
            try {
                sdkClass = loadSdkClass(apaySdkDto);
            } catch (Exception e) {
                e.getMessage();
            }
            if (sdkClass == null) {
                if (System.currentTimeMillis() - start < 20000) {
                    Thread.sleep(3000);
                    sdkClass = loadSdkClass(apaySdkDto);
                }
            }
        }
        dialog.dismiss();
        Constructor<?> alipayConst = sdkClass.getConstructor(Activity.class);
        Object alipay = alipayConst.newInstance(activity);
        Method pay = sdkClass.getMethod(apaySdkDto.mName, String.class, boolean.class);
        Map<String, String> map = (Map<String, String>) pay.invoke(alipay, apaySdkDto.order, true);
        return map;
    }

    private static void runPayment(Activity activity, APaySdkDto apaySdkDto, PayCallback payCallback, ProgressDialog dialog) {
        Map<String, String> result = null;
        try {
            result = invokePaySdk(activity, apaySdkDto, dialog);
        } catch (Exception e) {
            e.getMessage();
            payCallback.onResult(false, AppUtils.getString(R.string.wpengpay_error_loadsdk));
            reportLoadError(e);
            return;
        }
        String memo = result.get("memo");
        String resultStatus = result.get("resultStatus");//9000
        boolean success = TextUtils.equals(resultStatus, "9000");
        reportResult(resultStatus, memo, success);
        payCallback.onResult(success, memo);
    }

    public static void pay(final Activity activity, final APaySdkDto apaySdkDto, final PayCallback payCallback) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.wpengpay_pay_connecting));
        dialog.setCancelable(false);
        DialogUtils.safeShowDialog(dialog);
        final PayCallback wrapped = new PayCallback() {
            @Override
            public void onResult(final boolean success, final String memo) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        payCallback.onResult(success, memo);
                    }
                });
            }
        };
        TaskManager.executeIo(new Runnable() {
            @Override
            public void run() {
                try {
                    runPayment(activity, apaySdkDto, wrapped, dialog);
                } catch (Exception e) {
                    e.getMessage();
                    wrapped.onResult(false, AppUtils.getString(R.string.wpengpay_error_known));
                }
            }
        });
    }
}

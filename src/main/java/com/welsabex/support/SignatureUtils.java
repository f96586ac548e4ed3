package com.welsabex.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.welsabex.utils.Md5Utils;

/**
 * The app's signing certificate, as the MD5 of its bytes (lowercase hex); "" when it can't be read.
 */
public class SignatureUtils {
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? "" : Md5Utils.bytesMd5(signatures[0].toByteArray());
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }
}

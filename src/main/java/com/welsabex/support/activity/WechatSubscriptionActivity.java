/*
 * Shows a WeChat official account described by GzhConfig and offers an optional one-key subscribe
 * through accessibility automation. launch reloads the config, opens the screen and may record
 * where it was opened from. onCreate closes the screen at once if the config has no name;
 * otherwise it fills in the intro, a name that copies itself to the clipboard, help text with
 * links, a QR bitmap and an icon. The one-key button exists only when the config enables it and
 * the accessibility services are on. A tap passes a click guard, then onOneKeyClick re-checks both
 * conditions and runs oneKeyTask, whose callback shows a toast and reports the outcome.
 */
package com.welsabex.support.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsabex.baseui.widget.HtmlTextHelper;
import com.welsabex.support.R;
import com.welsabex.support.accservice.AccessibilityHelper;
import com.welsabex.support.licensing.activity.WechatReadQrDemoActivity;
import com.welsabex.support.model.GzhConfig;
import com.welsabex.support.multiprocess.RemoteTask;
import com.welsabex.support.AccTaskManager;
import com.welsabex.support.QrCodeUtil;
import com.welsabex.support.TaskCallback;
import com.welsabex.support.ClickGuard;
import com.welsabex.support.GzhLaunchAction;
import com.welsabex.support.GzhConfigLoader;
import com.welsabex.support.SubscribeRequest;
import com.welsabex.support.ImageLoader;
import com.welsabex.support.StatsReporter;
import com.welsabex.utils.UiUtils;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class WechatSubscriptionActivity extends WPengBaseActivity {
    /**
     * Service classes checked by AccessibilityHelper.isServiceEnabled, both when deciding whether
     * to show the one-key button and again when it is tapped.
     */
    private static Class[] accessibilityServices;

    /**
     * Remote task named "onekeys". handle only submits a SubscribeRequest built from the config's
     * search value and returns null, so the outcome is known only through the TaskCallback toasts
     * and stats.
     */
    private static final RemoteTask oneKeyTask = new RemoteTask("onekeys") {

        @Override
        protected Bundle handle(@Nullable Bundle input) {
            // Captured before submission so each callback can measure the time elapsed since the
            // request started.
            final long start = System.currentTimeMillis();
            AccTaskManager.submit(new SubscribeRequest(GzhConfig.getConfig().search), new TaskCallback() {
                @Override
                public void onSuccess() {
                    String data = "Subscribe success " + (System.currentTimeMillis() - start);

                    // The success toast waits 1000 ms on the main thread and reads GzhConfig again
                    // at that moment to get the account name.
                    AppUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showLongToast(AppUtils.getString(R.string.pw_subscript_gzh_success, GzhConfig.getConfig().name));
                        }
                    }, 1000L);
                    Map<String, String> data2 = new HashMap<String, String>();
                    data2.put("gzh_onekey", "Success");
                    StatsReporter.report("gzh_onekey", data2);
                }

                @Override
                public void onFailure() {
                    String data = "Subscribe fail " + (System.currentTimeMillis() - start);
                    UiUtils.showLongToastFormat(R.string.pw_subscript_gzh_fail, GzhConfig.getConfig().name);

                    // Failure events carry the app version code, SDK level, brand and device
                    // model; success events carry only the outcome.
                    Map<String, String> data2 = new HashMap<String, String>();
                    data2.put("gzh_onekey", "Fail");
                    data2.put("ver", String.valueOf(AppUtils.getAppVersionCode()));
                    data2.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
                    data2.put("brand", Build.BRAND);
                    data2.put("device", DeviceUtils.getDeviceModel());
                    StatsReporter.report("gzh_onekey", data2);
                }
            });

            return null;
        }
    };

    /**
     * Returns true once the start call has returned; an exception from loading, starting or
     * reporting returns false. The launch source is reported only when from is non-empty.
     */
    public static boolean launch(Context context, String from) {
        try {
            // The account's settings are refreshed from the server on every launch; until an answer
            // has arrived (the app asks at start too) the screen has no name and closes.
            GzhConfigLoader.load();
            ActivityUtils.startActivity(context, new Intent(context, WechatSubscriptionActivity.class));
            if (!TextUtils.isEmpty(from)) {
                StatsReporter.reportLaunch(new GzhLaunchAction(from));
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Both preconditions are checked again at tap time, because accessibility can be turned off
     * after the button was shown. A null launch intent for the WeChat package gets its own
     * message, and in that case no Click stat is sent and the task does not run.
     */
    private void onOneKeyClick() {
        boolean enableAcc = AccessibilityHelper.isServiceEnabled(accessibilityServices);
        if (!enableAcc) {
            UiUtils.showShortToastFormat(R.string.pw_subscript_gzh_fail, GzhConfig.getConfig().name);
            return;
        }
        if (ActivityUtils.getLaunchIntent("com.tencent.mm") == null) {
            UiUtils.showShortToastFormat(R.string.pw_subscript_gzh_fail2);
        } else {
            Map<String, String> data2 = new HashMap<String, String>();
            data2.put("gzh_onekey", "Click");
            StatsReporter.report("gzh_onekey", data2);
            oneKeyTask.execute(null, null);
        }
    }

    /**
     * An exception thrown anywhere during touch dispatch is swallowed and treated as not consumed
     * (false), so it cannot crash the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-key task runs by name through RemoteContentProvider, in this (its) process.
        oneKeyTask.register();
        setContentView(R.layout.pw_activity_wechat_subscription);
        // The toolbar is made transparent and its divider hidden, which goes with the overlay
        // toolbar declared in isToolbarOverlay.
        getToolbar().setBackgroundColor(0);
        findViewById(R.id.toolbarLine).setVisibility(View.INVISIBLE);
        // Captured as final because the click, link and QR callbacks below read it later.
        final GzhConfig config = GzhConfig.getConfig();
        // Without a name there is nothing to show. The return is required because finish() does
        // not stop the rest of onCreate.
        if (TextUtils.isEmpty(config.name)) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_intro)).setText(config.intro);

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        UiUtils.setUnderline(tv_name);
        tv_name.setText(config.name);
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.copyToClipboard(config.name);
                UiUtils.showShortToast(getString(R.string.pw_copy_success) + "\n" + config.name);
            }
        });

        tv_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityUtils.copyToClipboard(config.name);
                UiUtils.showShortToast(getString(R.string.pw_copy_success) + "\n" + config.name);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        TextView tv_help_tips = (TextView) findViewById(R.id.tv_help_tips);
        // The help string has the account name inserted. A link href of "gzh" copies the name,
        // "demo" opens the QR-reading demo, and any other href is ignored.
        HtmlTextHelper.setHtmlText(tv_help_tips, getString(R.string.pw_subscript_help2, config.name), new HtmlTextHelper.OnLinkClickListener() {
            @Override
            public void onLinkClick(String url, CharSequence text) {
                if ("gzh".equals(url)) {
                    ActivityUtils.copyToClipboard(config.name);
                    UiUtils.showShortToast(getString(R.string.pw_copy_success) + "\n" + config.name);
                } else if ("demo".equals(url)) {
                    openPage(WechatReadQrDemoActivity.class);
                }
            }
        });

        final ImageView qrView = (ImageView) findViewById(R.id.img_qr);
        // Posted so the view has been laid out; getWidth then gives the real width instead of 0,
        // and the QR bitmap is encoded at that width.
        qrView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = QrCodeUtil.encodeBlackWhite(config.qr, qrView.getWidth());
                qrView.setImageBitmap(bitmap);
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.img_qr_icon);
        ImageLoader.getInstance().load(config.icon, imageView);
        final TextView tv_one = (TextView) findViewById(R.id.tv_one);

        if (GzhConfig.getConfig().oneKey && AccessibilityHelper.isServiceEnabled(accessibilityServices)) {
            tv_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is acted on only when ClickGuard.check, keyed "oneKey" with a 2000
                    // ms argument, returns false.
                    if (!ClickGuard.check("oneKey", 2000L)) {
                        onOneKeyClick();
                    }
                }
            });

        } else {
            tv_one.setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getToolbarTitle() {
        // Returning null leaves the overlaid toolbar without a title.
        return null;
    }

    @Override
    protected Drawable getBackIcon() {
        return ContextCompat.getDrawable(this, R.drawable.baseui_icon_toolbar_back_dark);
    }

    /**
     * An overlay toolbar lets the content draw underneath the transparent toolbar.
     */
    @Override
    protected boolean isToolbarOverlay() {
        return true;
    }

    @Override
    protected boolean isScrollLayout() {
        return true;
    }
}

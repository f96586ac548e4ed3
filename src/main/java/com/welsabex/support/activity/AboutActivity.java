/*
 * Builds the about screen from the package's own icon, label and version name. Clicks on its rows
 * are routed by view id to the version screen, an update check, the subscription screen, feedback
 * or the apps list. A click on any other id does nothing.
 */
package com.welsabex.support.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsabex.support.R;
import com.welsabex.support.UpdateHelper;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;

/**
 * The app's icon, name and version, and links: version and licence, update check, the WeChat
 * account, feedback and the maker's other apps.
 */
public class AboutActivity extends WPengBaseActivity {

    public static void launch(Context context) {
        ActivityUtils.startActivity(context, new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById casts below, which assume these ids hold
        // an ImageView and TextViews.
        setContentView(R.layout.pw_activity_about);
        ((ImageView) findViewById(R.id.img_logo)).setImageDrawable(ActivityUtils.getAppIcon(getPackageName()));
        ((TextView) findViewById(R.id.tv_app_name)).setText(ActivityUtils.getAppLabel(getPackageName()));
        ((TextView) findViewById(R.id.tv_version_info)).setText(getString(R.string.pw_version_format, AppUtils.getAppVersionName()));
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_version_intro) {
            WPengVersionActivity.start(this);
        } else if (id == R.id.item_check_update) {
            UpdateHelper.checkUpdate(true, false, null);
        } else if (id == R.id.item_gzh) {
            WechatSubscriptionActivity.launch(this, "About");
        } else if (id == R.id.item_email) {
            FeedbackActivity.start(this);
        } else if (id == R.id.item_more_apps) {
            openActivity(WPengAppsActivity.class);
        }
    }

    @Override
    protected CharSequence getToolbarTitle() {
        // The toolbar title comes from a string resource, not from the app label shown in the
        // body.
        return getString(R.string.pw_about);
    }
}

/*
 * Opens AboutActivity from the intent its launch helper starts, checks the app name and the "1.0"
 * version text, and clicks three items. Each click goes straight to onClick with the item's view,
 * and getNextStartedActivity takes off each started intent in turn. Each item must start
 * WPengVersionActivity, WPengAppsActivity or FeedbackActivity.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.welsabex.support.R;
import com.welsabex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAppAndItsVersionAndOpensItsLinks() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity.launch(app);
        // The screen is built from the recorded intent, not a bare one, so it runs as launch
        // starts it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(about.getString(R.string.pw_version_format, "1.0"),
                ((TextView) about.findViewById(R.id.tv_version_info)).getText().toString());

        about.onClick(about.findViewById(R.id.item_version_intro));
        assertEquals(WPengVersionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.onClick(about.findViewById(R.id.item_more_apps));
        assertEquals(WPengAppsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.onClick(about.findViewById(R.id.item_email));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}

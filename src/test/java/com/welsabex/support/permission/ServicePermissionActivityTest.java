/*
 * Covers ServicePermissionActivity in three cases. While overlay or accessibility permission is
 * missing it shows both items; once both are granted it finishes with RESULT_OK and
 * EXTRA_ALL_GRANTED set to true. With no callback set it finishes in onCreate and reports that
 * nothing was granted. Its keep-alive guide opens CommonWebActivity on the server's rom-setting
 * page. The later tests set the static callback field directly, because they build the activity
 * without going through start().
 */
package com.welsabex.support.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.welsabex.http.ApiUrls;
import com.welsabex.support.R;
import com.welsabex.support.activity.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ServicePermissionActivityTest {

    @Test
    public void closesOnceEverythingIsGrantedAndSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        ServicePermissionActivity.start(app, new ServicePermissionActivity.PermissionCallback());
        ActivityController<ServicePermissionActivity> controller =
                Robolectric.buildActivity(ServicePermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // recreate() stands in for a configuration change such as a rotation; the items must still
        // show afterwards, so the screen did not close.
        controller.recreate(); // turned: the screen stays
        ServicePermissionActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_float).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_acc_service).getVisibility());

        // Makes Settings.canDrawOverlays report true under Robolectric.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.pw.pccontrol/com.welsabex.support.accservice.AccService");
        // Pausing and resuming makes the activity check the permissions again on resume.
        controller.pause().resume();
        // Runs the work queued on the main looper, so that finishing has happened before the
        // assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXTRA_ALL_GRANTED", false));
    }

    @Test
    public void withoutACallbackItClosesAtOnceNotGranted() {
        ServicePermissionActivity.callback = null;
        // finish() in onCreate: the system goes on to onDestroy, without resuming it.
        ServicePermissionActivity activity = Robolectric.buildActivity(ServicePermissionActivity.class).create().get();
        assertTrue(activity.isFinishing());
        // The default is true, so the assertion fails both when the extra is true and when it is
        // missing; it passes only when the extra is explicitly false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("EXTRA_ALL_GRANTED", true));
    }

    @Test
    public void theKeepAliveGuideOpensTheRomPageInAWebScreen() {
        ServicePermissionActivity.callback = new ServicePermissionActivity.PermissionCallback();
        ServicePermissionActivity activity = Robolectric.buildActivity(ServicePermissionActivity.class).setup().get();
        activity.findViewById(R.id.item_close_save_model).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        String url = started.getStringExtra("url");
        // The URL is passed as the assertion message, so a mismatch shows the address that was
        // actually built.
        assertTrue(url, url.startsWith(ApiUrls.getBaseUrl() + "/romsetting/bg?brand=generic&appId=com.pw.pccontrol"));
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, started).setup().get();
        // The web screen must load exactly the URL it was given in its "url" extra.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The action_close menu item must close the web screen.
        web.onMenuItemClick(new RoboMenuItem(R.id.action_close));
        assertTrue(web.isFinishing());
    }
}

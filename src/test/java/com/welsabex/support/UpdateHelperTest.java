/*
 * Drives UpdateHelper.checkUpdateDaily against an ApiServer whose version file is written for each
 * test by ApiTestSupport.versionFile. That file holds the version code, the force flag and the
 * need-update flag. dailyCheck makes the check due, waits for its /api/app/version request, then
 * waits up to 1 s for a StyledDialog. The tests cover a newer version, the account path, the same
 * version, ignoring a version, a forced update and an offline check.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.welsabex.baseui.widget.dialog.StyledDialog;
import com.welsabex.support.activity.WechatSubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/** The daily update check against the stand-in's version settings. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdateHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;
    private Application app;
    private Activity screen;
    /**
     * Set only by the callback given to checkUpdateDaily, which the forced-update test reads.
     */
    private boolean exited;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tracking starts before setupActivity, so the screen built next is recorded as the one in
        // front.
        ApiTestSupport.trackActivitiesOf(app);
        // Any of the library's screens as the one in front, where the dialog shows.
        screen = Robolectric.setupActivity(com.welsabex.support.licensing.activity.FindContactActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        ApiTestSupport.forgetActivities();
        // server is null when no server was started or the test already stopped it itself.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Any earlier server is stopped first, so only one runs at a time with the newest version
     * file.
     */
    private void serve(int versionCode, boolean force, boolean needUpdate) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ApiTestSupport.startServer(ApiTestSupport.versionFile(tmp.getRoot(), versionCode, force, needUpdate));
    }

    /** Runs the automatic daily check as MainActivity does and returns the dialog it shows, or null. */
    private StyledDialog dailyCheck() throws Exception {
        // Setting check_date to 0 makes the daily check due again, which lets one test run it
        // twice.
        PrefsHelper.put("check_date", 0L);
        ShadowDialog.reset();
        // Requests are counted from before, so the path asserted belongs to this check's request
        // and not an earlier one.
        int before = server.getReceived().size();
        UpdateHelper.checkUpdateDaily(false, () -> exited = true);
        ApiTestSupport.await(() -> server.getReceived().size() > before);
        assertEquals("/api/app/version", server.getReceived().get(before).path);
        long end = System.currentTimeMillis() + 1000;
        // When no dialog comes, the wait ends at the 1 s mark and the method returns null.
        ApiTestSupport.await(() -> ShadowDialog.getLatestDialog() != null || System.currentTimeMillis() > end);
        return (StyledDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    @Test
    public void newerVersionShowsTheDialogAndUpdateOpensTheDownload() throws Exception {
        serve(5, false, true);
        StyledDialog dialog = dailyCheck();
        // The message and the download target both come from the served version file.
        assertEquals("Faster transfers", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // The ignore row shows for an update that is not forced, unlike in
        // forcedUpdateExitsThroughTheCallback.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_ignore).getVisibility());
        click(dialog, R.id.dialog_right_button);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:1/app.apk", browser.getDataString());
    }

    @Test
    public void accountUpdateOpensTheOfficialAccount() throws Exception {
        // This stored GzhConfig with update true, together with versionFile's fifth argument,
        // makes the right button read pw_update_gzh.
        PrefsHelper.putString(com.welsabex.support.model.GzhConfig.PREF_KEY, "{\"name\":\"PC Tips\",\"update\":true}");
        if (server != null) {
            server.stop();
        }
        server = ApiTestSupport.startServer(ApiTestSupport.versionFile(tmp.getRoot(), 5, false, true, true));
        StyledDialog dialog = dailyCheck();
        assertEquals(app.getString(R.string.pw_update_gzh),
                ((TextView) dialog.findViewById(R.id.dialog_right_button)).getText().toString());
        click(dialog, R.id.dialog_right_button);
        // The account screen is started on the application, not on the front screen, so it is read
        // from shadowOf(app).
        assertEquals(WechatSubscriptionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // Version code 0 must count as no newer version: no dialog appears within the 1 s window
        // and dailyCheck returns null.
        serve(0, false, true);
        assertNull(dailyCheck());
    }

    @Test
    public void ignoredVersionIsNotShownAgain() throws Exception {
        serve(6, false, true);
        StyledDialog dialog = dailyCheck();
        // The ignore row is ticked before the left button closes the dialog. The second check for
        // the same version 6 then shows nothing.
        click(dialog, R.id.layout_ignore);
        click(dialog, R.id.dialog_left_button);
        assertFalse(dialog.isShowing());
        assertNull(dailyCheck());
    }

    @Test
    public void forcedUpdateExitsThroughTheCallback() throws Exception {
        serve(7, true, true);
        StyledDialog dialog = dailyCheck();
        // A forced update hides the ignore row, and the left button turns into the exit button
        // that runs the callback.
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_ignore).getVisibility());
        assertEquals(app.getString(R.string.pw_exit_app),
                ((TextView) dialog.findViewById(R.id.dialog_left_button)).getText().toString());
        click(dialog, R.id.dialog_left_button);
        assertTrue(exited);
    }

    @Test
    public void offlineFallsBackToTheCachedVersion() throws Exception {
        serve(8, false, true);
        // The first check, while online, gets version 8's reply. That reply is what the offline
        // check falls back on.
        dailyCheck().dismiss();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped, the message can only come from what the
        // first check kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        ShadowDialog.reset();
        PrefsHelper.put("check_date", 0L);
        UpdateHelper.checkUpdateDaily(false, () -> exited = true);
        ApiTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString()
                .contains("Faster"));
        // The server is already stopped, and nulling it stops tearDown from stopping it a second
        // time.
        server = null;
    }
}

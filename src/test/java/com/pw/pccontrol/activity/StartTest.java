/*
 * Drives the app from its launcher entry through the first and later starts, with a local API
 * server answering start-up checks and a PcServer reachable on loopback. setUp starts both servers
 * and points ApiUrls at the API server before any activity is built, so start-up requests reach
 * it. The first test goes splash, then guide, then PC list, and checks that the guide's button
 * records that the first start is over. The second test checks that a pause and resume of the
 * splash still starts the next screen only once. Two helpers pump the main looper while background
 * threads do real socket work.
 */
package com.pw.pccontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.activity.task.TaskRig;
import com.welsabex.http.ApiUrls;
import com.welsabex.support.ConnectTestManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import pcserver.PcServer;

/**
 * Starts the app as its launcher does (README, "Starting the app"): the manifest's launcher
 * entry, IndexActivity, the guide on a first start, the PC list afterwards, which finds the PC
 * program's stand-in on loopback; the maker's API stand-in answers the start-up checks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Gives each test an empty folder, which is used as the PC server's file root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer api;
    private PcServer pc;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the base URL is built from getPort after
        // start rather than from a fixed number.
        api = new ApiServer(0, new File("stubs/apiserver/version.properties"));
        api.start();
        ApiUrls.setBaseUrl("http://127.0.0.1:" + api.getPort());
        // The rig is reset before the PC is started, so the PC from startPcOnWifi is set up on a
        // fresh rig in every test.
        TaskRig.reset();
        pc = TaskRig.startPcOnWifi(MainActivityTest.NAME, tmp.getRoot());
    }

    @After
    public void tearDown() {
        pc.stop();
        api.stop();
        // ConnectTestManager is a singleton, so its timer and lastSeenTimes would otherwise carry
        // into the next test and could show a PC as seen before discovery has run.
        ConnectTestManager.getInstance().stopTimer();
        ConnectTestManager.getInstance().lastSeenTimes.clear();
    }

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoStraightToTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager's view of the manifest, so this
        // assertion checks the manifest's launcher entry and not just a class name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());

        // With fresh preferences the splash moves on to the guide; next returns only once
        // IndexActivity is finishing.
        Intent guide = next(Robolectric.buildActivity(IndexActivity.class, launch).setup().get());
        assertEquals(NavigationActivity.class.getName(), guide.getComponent().getClassName());
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, guide).setup().get();
        // The guide's start button opens the list and writes is_first_start false to
        // watch_setting, and the second launch reads that flag.
        navigation.findViewById(R.id.start_app).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("watch_setting", Context.MODE_PRIVATE).getBoolean("is_first_start", true));

        // The same launch intent now skips the guide, because is_first_start is false.
        Intent list = next(Robolectric.buildActivity(IndexActivity.class, launch).setup().get());
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, list).setup().get();
        ViewGroup rows = main.findViewById(R.id.listContainer);
        String online = main.getString(R.string.pc_online);
        // Discovery runs on real sockets, so each pass moves looper time by 100 ms and also sleeps
        // 25 ms of wall time, for up to 200 passes.
        for (int i = 0; i < 200 && !online.equals(state(rows, MainActivityTest.NAME)); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertEquals(online, state(rows, MainActivityTest.NAME));
    }

    /** Leaving the splash screen and coming back before it moves on opens the next screen once. */
    @Test
    public void leavingAndReturningToTheSplashOpensTheNextScreenOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Pausing and resuming before the splash delay ends must not schedule a second start of
        // the next screen.
        index.pause().resume();
        assertEquals(NavigationActivity.class.getName(), next(index.get()).getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so after two more looper seconds a
        // null here means no second screen was started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(index.get()).getNextStartedActivity());
    }

    /** The online state shown in the row of the PC with this name, or null. */
    private static String state(ViewGroup rows, String name) {
        // Matches a row by its item_name text and returns that row's item_state text; rows are
        // looked up by name because their order is not fixed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.item_name)).getText().toString())) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.item_state)).getText().toString();
            }
        }
        return null;
    }

    /** Waits out the splash delay (and the app's start-up) and returns the screen it opened. */
    private static Intent next(Activity index) throws InterruptedException {
        // Up to 200 passes of 100 ms looper time, about 20 s in all, each with a 10 ms real sleep
        // so background start-up work can finish; the loop ends early once the splash is
        // finishing.
        for (int i = 0; i < 200 && !index.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(index.isFinishing());
        return shadowOf(index).getNextStartedActivity();
    }
}

/*
 * Checks that RestartActivity, given a class name in its "launch" extra, later starts that
 * activity from a thread of its own, which is why the test polls for it.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestartActivityTest {

    @Test
    public void startsTheClassNamedInLaunchOnceTheOldProcessIsGone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestartActivity.class)
                .putExtra("launch", WPengNormalListActivity.class.getName());
        RestartActivity activity = Robolectric.buildActivity(RestartActivity.class, intent).setup().get();
        // It waits on its own thread; its own process ends two seconds later (the clock stays put here).
        Intent started = null;
        // Polls at most 250 times with 20 ms apart, about five seconds in all; if nothing is
        // started by then, started stays null and the last line fails on it.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WPengNormalListActivity.class.getName(), started.getComponent().getClassName());
    }
}

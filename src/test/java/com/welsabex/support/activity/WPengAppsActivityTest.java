/*
 * Checks that WPengAppsActivity fills its list from the server started for each test, and that
 * clicking a row opens that row's web address as an ACTION_VIEW intent.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welsabex.support.R;
import com.welsabex.support.SupportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WPengAppsActivityTest {
    private SupportServer api;

    @Before
    public void setUp() throws Exception {
        api = new SupportServer();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so that each test runs against a server of its own.
        api.stop();
    }

    @Test
    public void listsTheMakersAppsAndOpensARowsPage() throws Exception {
        WPengAppsActivity activity = Robolectric.buildActivity(WPengAppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WPengAppsActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The rows arrive after setup returns, so the test waits for both before reading; the
        // assertion below still fails the test if the wait ends without them.
        SupportServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // Builds the second row (index 1, counting from 0) straight from the adapter, so no layout
        // pass of the ListView is needed.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Screen Light", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:8790/web/slight", opened.getDataString());
    }
}

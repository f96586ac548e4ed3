/*
 * Sends feedback through FeedbackActivity to a fresh SupportServer and reads back what its routes
 * recorded. One test checks that the event carries the content and contact and that the screen
 * then finishes. The other checks that empty content is refused with the hint and that a third
 * send within a minute is stopped. send fills the content field and hands that field's view to
 * onClick.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welsabex.support.R;
import com.welsabex.support.SupportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * round is static, so it persists across test instances. The first setUp moves the clock 10
     * minutes and the second 20 more, each past the one-minute window.
     */
    private static int round;
    private SupportServer api;

    @Before
    public void setUp() throws Exception {
        // The rate limit counts in elapsed time: each test starts past the previous one's window.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10 * ++round));
        api = new SupportServer();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private FeedbackActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    }

    private void send(FeedbackActivity activity, String content) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        // The tests rely on this click, with the content field as the view, starting a send.
        activity.onClick(activity.findViewById(R.id.et_content));
    }

    @Test
    public void feedbackReachesTheMakersAnalytics() throws Exception {
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_contact)).setText("me@example.org");
        send(activity, "The mouse lags");
        // Events arrive over HTTP on another thread, so the test polls until the first one is
        // recorded.
        SupportServer.waitFor(() -> !api.routes.getEvents().isEmpty());

        JsonObject event = api.routes.getEvents().get(0);
        assertEquals("feedback", event.get("event").getAsString());
        assertEquals("The mouse lags", event.get("content").getAsString());
        assertEquals("me@example.org", event.get("contact").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyContentIsRefusedAndAThirdSendInAMinuteIsLimited() throws Exception {
        FeedbackActivity activity = open();
        // Empty content is refused on the spot with the hint toast, and nothing is sent.
        send(activity, "");
        assertEquals(activity.getString(R.string.pw_feedback_hint), ShadowToast.getTextOfLatestToast());

        send(activity, "one");
        send(activity, "two");
        send(activity, "three");
        // The limit toast comes straight from the third click, while only the first two sends go
        // out.
        assertEquals(activity.getString(R.string.pw_count_limit), ShadowToast.getTextOfLatestToast());
        SupportServer.waitFor(() -> api.routes.getEvents().size() >= 2);
        // The sleep, followed by a waitFor that runs its full 5 s, leaves time for any late third
        // request before the count is checked as exactly 2.
        Thread.sleep(200);
        SupportServer.waitFor(() -> false);
        assertEquals(2, api.routes.getEvents().size());
    }
}

/*
 * Checks WechatSubscriptionActivity against the server started for each test. A first launch
 * closes while the account settings in GzhConfig are fetched, and a later launch shows the name,
 * intro and QR code. Tapping the name copies it and reports a "gzh_launch" event that carries the
 * caller's name. The one-key button shows only when the accessibility service is enabled. Every
 * launch goes through the static launch method, so the intent under test is the one that method
 * builds.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsabex.support.R;
import com.welsabex.support.SupportServer;
import com.welsabex.support.licensing.activity.WechatReadQrDemoActivity;
import com.welsabex.support.model.GzhConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatSubscriptionActivityTest {
    private SupportServer api;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        api = new SupportServer();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Passes "Main" as the caller; the first test later finds that same value in the event's
     * "from" field. The started intent is read back and reused, so the activity gets exactly the
     * extras that launch put in.
     */
    private WechatSubscriptionActivity launch() {
        WechatSubscriptionActivity.launch(app, "Main");
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WechatSubscriptionActivity.class, started).setup().get();
    }

    @Test
    public void showsTheAccountFromTheServerWithItsQrCodeAndCopiesItsName() throws Exception {
        // The first launch has no settings yet: the screen closes, and the settings arrive.
        assertTrue(launch().isFinishing());
        // The settings are fetched in the background after the first launch, so later launches
        // must wait until GzhConfig has a name.
        SupportServer.waitFor(() -> GzhConfig.getConfig().name != null);

        WechatSubscriptionActivity activity = launch();
        SupportServer.waitFor(() -> true);
        TextView name = activity.findViewById(R.id.tv_name);
        assertEquals("PC Control Helper", name.getText().toString());
        assertEquals("News, tips and updates about PC Control.", ((TextView) activity.findViewById(R.id.tv_intro)).getText().toString());
        // The cast requires the QR view to hold a BitmapDrawable; any other drawable type throws
        // here and not at the assertion.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_qr)).getDrawable()).getBitmap());

        name.performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied name is the first item of the primary clip.
        assertEquals("PC Control Helper", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Events are sent in the background, so the test waits for a "gzh_launch" event before it
        // checks which caller was recorded.
        SupportServer.waitFor(() -> api.routes.getEvents().stream().anyMatch(e -> "gzh_launch".equals(e.get("event").getAsString())));
        assertTrue(api.routes.getEvents().stream().anyMatch(e -> "Main".equals(e.get("from").getAsString())));
        // No accessibility service is enabled in this test, so the one-key button must stay
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_one).getVisibility());
    }

    @Test
    public void oneKeySubscribeIsOfferedWithTheAccessibilityServiceAndNeedsWechat() throws Exception {
        // This launch only starts the settings fetch; as the first test shows, it closes again
        // right away.
        launch();
        SupportServer.waitFor(() -> GzhConfig.getConfig().name != null);
        // The setting lists enabled services as package/class component names, and this one names
        // the app's AccService.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.pw.pccontrol/com.welsabex.support.accservice.AccService");
        // A fresh launch is needed because the visibility is decided from the setting when the
        // screen is built.
        WechatSubscriptionActivity activity = launch();
        View oneKey = activity.findViewById(R.id.tv_one);
        assertEquals(View.VISIBLE, oneKey.getVisibility());
        oneKey.performClick();
        // Robolectric's package manager has no WeChat installed, so the click ends in the fail2
        // toast; it appears asynchronously, which is why the test waits for it.
        SupportServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.pw_subscript_gzh_fail2), ShadowToast.getTextOfLatestToast());
    }
}

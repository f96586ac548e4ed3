/*
 * Drives the licence screens through Robolectric against a server that refuses every licence call.
 * It covers the start-up check in `MainActivity` and the update dialog that follows, the transfer
 * contact form, and contact recovery with its find-contact screen. Each test takes the next
 * activity the application started, builds it with that intent, fills fields directly, and waits
 * for toasts or dialogs. Input errors must be caught locally, with no request sent, before the
 * refusals are checked.
 */
package com.welsabex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pw.pccontrol.activity.MainActivity;
import com.welsabex.baseui.widget.dialog.StyledDialog;
import com.welsabex.support.licensing.activity.FindContactActivity;
import com.welsabex.support.licensing.activity.InputContactActivity;
import com.welsabex.support.licensing.activity.VerifyContactActivity;
import com.welsabex.support.licensing.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The start-up licence check, and the transfer and recovery screens, against the refusing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiTestSupport.startServer(ApiTestSupport.versionFile(tmp.getRoot(), 1, false, true));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Tracking is dropped after each test, so later tests don't see these activities.
        ApiTestSupport.forgetActivities();
        server.stop();
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ApiServer.Received r : server.getReceived()) {
            paths.add(r.path);
        }
        return paths;
    }

    /** A user as the licence server would give it; the stand-in never does. */
    private static UserInfo user() {
        // Ids 7 and "lid7" are only there so the screens have a user to carry.
        UserInfo user = new UserInfo();
        user.userId = 7;
        user.localId = "lid7";
        return user;
    }

    /**
     * Takes the next intent started on the application, checks its target class, and builds that
     * activity with the intent through create, start and resume.
     */
    private <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void startUpCheckEndsAndTheUpdateCheckFollows() throws Exception {
        server.stop();
        // versionCode 5 with needUpdate true makes the version check offer an update.
        server = ApiTestSupport.startServer(ApiTestSupport.versionFile(tmp.getRoot(), 5, false, true));
        // Tracking starts before `MainActivity` is built, so `AppUtils` sees it.
        ApiTestSupport.trackActivitiesOf(app);
        // MainActivity runs the licence check at start, then the daily update check.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        ApiTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof StyledDialog);
        // The order shows the session, then the licence lookup, then the version check.
        assertEquals("[/api/session, /api/license/user, /api/app/version]", paths().toString());
        // The dialog's message is the changeLog line from the version file.
        assertEquals("Faster transfers", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(LicenseManager.isTransferAllowed());
        assertFalse(LicenseManager2.isLicenseValid());
    }

    @Test
    public void transferShowsTheRefusalAndStaysOpen() throws Exception {
        LicenseManager.startTransfer(app, user());
        InputContactActivity screen = startNext(InputContactActivity.class);

        // Submitting empty fields gives the contact_empty toast.
        screen.findViewById(R.id.tv_submit_contact).performClick();
        assertEquals(app.getString(R.string.wpengpay_contact_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_contact, "a@b.cn");
        type(screen, R.id.et_contact2, "a@b.com");
        // Contacts that don't match give the mismatch toast, and no transfer request is sent.
        screen.findViewById(R.id.tv_submit_contact).performClick();
        assertEquals(app.getString(R.string.wpengpay_contact_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(paths().contains("/api/license/transfer"));

        type(screen, R.id.et_contact2, "a@b.cn");
        screen.findViewById(R.id.tv_submit_contact).performClick();
        ApiTestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("refuses"));
        assertEquals("a@b.cn", server.getReceived().get(server.getReceived().size() - 1).params.get("contact"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recoveryShowsTheRefusals() throws Exception {
        ContactRecoveryApi.startContactVerification(app, user());
        // After recovery starts, transfer is no longer allowed.
        assertFalse(LicenseManager.isTransferAllowed());
        VerifyContactActivity screen = startNext(VerifyContactActivity.class);

        // With an empty contact, sending a code gives contact_empty; with a contact but no code,
        // submitting gives code_empty. Neither sends a request.
        screen.findViewById(R.id.tv_send_code).performClick();
        assertEquals(app.getString(R.string.wpengpay_contact_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_contact, "13800000000");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(app.getString(R.string.wpengpay_code_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(paths().isEmpty());

        // Sending the code: the refusal comes in a dialog that leads to finding the contact.
        screen.findViewById(R.id.tv_send_code).performClick();
        ApiTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof StyledDialog);
        StyledDialog dialog = (StyledDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("refuses"));
        assertTrue(paths().contains("/api/recovery/try"));

        // Verifying a code: the refusal is shown and the screen stays.
        type(screen, R.id.et_code, "1234");
        screen.findViewById(R.id.tv_submit).performClick();
        ApiTestSupport.await(() -> paths().contains("/api/recovery/verify")
                && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("refuses"));
        assertFalse(screen.isFinishing());

        // The dialog's left button opens `FindContactActivity`.
        dialog.findViewById(R.id.dialog_left_button).performClick();
        FindContactActivity find = startNext(FindContactActivity.class);
        type(find, R.id.et_info, "T2024");
        find.findViewById(R.id.tv_submit).performClick();
        // The refusal shows the find_contact_fail toast, and the request carried `trid` "T2024".
        ApiTestSupport.await(() -> app.getString(R.string.wpengpay_find_contact_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("T2024", server.getReceived().get(server.getReceived().size() - 1).params.get("trid"));
    }
}

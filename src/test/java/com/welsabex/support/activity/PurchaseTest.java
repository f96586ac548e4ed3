/*
 * Tests the licence and payment screens against a SupportServer. unpaidUser replaces
 * /api/license/user with a route that reports an unpaid user with the given pay_types, resets the
 * licence and waits for the user. A pay choice on UserUpgradeActivity then leads, depending on
 * pay_types and the installed packages, to a /api/pay/ request and an error dialog, or to
 * H5PayActivity or QrPayActivity, or to a toast and no request. received searches the server's
 * request log, and dialogMessage reads the latest dialog's text.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.R;
import com.welsabex.support.SupportServer;
import com.welsabex.support.licensing.activity.H5PayActivity;
import com.welsabex.support.licensing.activity.QrPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private SupportServer api;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        api = new SupportServer();
    }

    @After
    public void tearDown() {
        api.stop();
        LicenseManager2.resetLicense(); // the test's user goes; asking again finds no server
    }

    /** The test's own licence server: it knows this install as a user who has not paid. */
    private void unpaidUser(String payTypes) throws Exception {
        // local_id and app_id are copied from p's lid and app_id, so the user matches whatever
        // this install sent.
        api.server.route("/api/license/user", (m, p) -> {
            JsonObject user = new JsonObject();
            user.addProperty("id", 7);
            user.addProperty("local_id", p.get("lid"));
            user.addProperty("app_id", p.get("app_id"));
            user.addProperty("pay_types", payTypes);
            user.addProperty("sell_price", 1800);
            return ApiServer.answer(ApiServer.OK, "", user);
        });
        // resetLicense makes the manager ask again, which reaches the new route, and the test
        // waits until a user is known.
        LicenseManager2.resetLicense();
        SupportServer.waitFor(() -> LicenseManager2.getCurrentUser() != null);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The shadowed package manager now lists this package as installed for the rest of the
        // test.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private boolean received(String path) {
        return api.server.getReceived().stream().anyMatch(r -> r.path.equals(path));
    }

    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or no tv_msg, so waitFor comparisons come out false
        // instead of throwing.
        TextView message = dialog == null ? null : dialog.findViewById(com.welsabex.baseui.R.id.tv_msg);
        return message == null ? null : message.getText().toString();
    }

    private UserUpgradeActivity upgradeScreen() {
        return Robolectric.buildActivity(UserUpgradeActivity.class, new Intent(app, UserUpgradeActivity.class)).setup().get();
    }

    /**
     * No route is replaced here, so the licence route answers as SupportRoutes sets it up. The
     * test expects a dialog, no payment request and an invalid licence.
     */
    @Test
    public void theVersionScreenShowsTheFreeVersionAndTheRefusedLicenceEndsTheTry() throws Exception {
        WPengVersionActivity.startPurchase(app);
        WPengVersionActivity activity = Robolectric.buildActivity(WPengVersionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tv_version_info)).getText().toString()
                .contains(activity.getString(R.string.wpengpay_unlicensed)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_pay_types).getVisibility());

        SupportServer.waitFor(() -> received("/api/license/user") && ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(received("/api/pay/h5") || received("/api/pay/qr_alt"));
        assertFalse(LicenseManager2.isLicenseValid());
    }

    @Test
    public void thePayTypeChosenDecidesThePaymentAndThePaySdkAnswersUnpaid() throws Exception {
        // With this package installed, tv_alipay sends /api/pay/apay. The pay SDK's unpaid answer
        // ends in the error dialog whose text is the cause prefix plus "Payment not completed".
        unpaidUser("9,6,8,7");
        install("com.eg.android.AlipayGphone");
        UserUpgradeActivity activity = upgradeScreen();
        activity.onClick(activity.findViewById(R.id.tv_alipay));
        String unpaid = activity.getString(R.string.wpengpay_error_cause) + "Payment not completed";
        SupportServer.waitFor(() -> unpaid.equals(dialogMessage()));
        assertTrue(received("/api/pay/apay"));
        assertEquals(unpaid, dialogMessage());
        assertFalse(LicenseManager2.isLicenseValid());

        install("com.tencent.mm");
        // Once the second package is installed, tv_wechat takes the /api/pay/h5 route and starts
        // H5PayActivity.
        activity.onClick(activity.findViewById(R.id.tv_wechat));
        // A one-element array lets the lambda store the started intent for later use.
        Intent[] started = new Intent[1];
        SupportServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(received("/api/pay/h5"));
        assertEquals(H5PayActivity.class.getName(), started[0].getComponent().getClassName());

        // Turning the pay screen keeps the payment open; the turned screen reports when it closes.
        String closed = activity.getString(R.string.wpengpay_error_cause) + activity.getString(R.string.wpengpay_error_activity_finish);
        ActivityController<H5PayActivity> pay = Robolectric.buildActivity(H5PayActivity.class, started[0]).setup();
        pay.recreate();
        // A single flush runs posted work, so the check that follows can show that recreate did
        // not report the screen closed.
        SupportServer.waitFor(() -> true);
        assertNotEquals(closed, dialogMessage());
        pay.pause().stop().destroy();
        // Destroying the screen without recreating it is what brings the closed message.
        SupportServer.waitFor(() -> closed.equals(dialogMessage()));
        assertEquals(closed, dialogMessage());
    }

    @Test
    public void aPayTypeTheUserCannotUseIsRefused() throws Exception {
        unpaidUser("7");
        UserUpgradeActivity activity = upgradeScreen();
        activity.onClick(activity.findViewById(R.id.tv_wechat));
        // With pay_types "7" only, tv_wechat is refused with a toast before any /api/pay/ request
        // is sent.
        SupportServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.wpengpay_no_support_paytype), ShadowToast.getTextOfLatestToast());
        assertFalse(api.server.getReceived().stream().anyMatch(r -> r.path.startsWith("/api/pay/")));
    }

    @Test
    public void theQrPaymentShowsItsCodeAndEndsUnpaid() throws Exception {
        // With pay_types "6" and no package installed in this test, tv_wechat goes through
        // /api/pay/qr_alt to QrPayActivity.
        unpaidUser("6");
        UserUpgradeActivity activity = upgradeScreen();
        activity.onClick(activity.findViewById(R.id.tv_wechat));
        Intent[] started = new Intent[1];
        SupportServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(received("/api/pay/qr_alt"));

        ActivityController<QrPayActivity> screen = Robolectric.buildActivity(QrPayActivity.class, started[0]).setup();
        QrPayActivity pay = screen.get();
        SupportServer.waitFor(() -> true);
        assertNotNull(((BitmapDrawable) ((ImageView) pay.findViewById(R.id.img_qr)).getDrawable()).getBitmap());
        // tv_has_paid asks for the payment's result, and an unpaid order answers with the
        // no-result toast.
        pay.onClick(pay.findViewById(R.id.tv_has_paid));
        SupportServer.waitFor(() -> pay.getString(R.string.wpengpay_no_pay_result).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pay.getString(R.string.wpengpay_no_pay_result), ShadowToast.getTextOfLatestToast());

        String closed = activity.getString(R.string.wpengpay_error_cause) + activity.getString(R.string.wpengpay_error_activity_finish);
        screen.recreate(); // turned: the payment stays open
        SupportServer.waitFor(() -> true);
        assertNotEquals(closed, dialogMessage());
        screen.pause().stop().destroy(); // the screen is left unpaid
        SupportServer.waitFor(() -> closed.equals(dialogMessage()));
        assertEquals(closed, dialogMessage());
        // Leaving the QR screen unpaid must not validate the licence.
        assertFalse(LicenseManager2.isLicenseValid());
    }
}

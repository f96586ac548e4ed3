package com.pw.pccontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welsabex.support.activity.WPengVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WpApplicationTest {
    @Test
    public void withoutALicenceAGatedFeatureOpensThePurchase() {
        WpApplication app = (WpApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.ensureLicensed());
        WpApplication.verifyLicense(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WPengVersionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("purchase", false));
    }
}

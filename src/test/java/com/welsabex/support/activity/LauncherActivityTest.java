/*
 * Walks LauncherActivity's start-up chain. Accepting the privacy dialog comes first, then the
 * storage rationale, the permission request, and the start of targetActivity. targetActivity is
 * static and is set before the launcher is built. The permission intent must list write and read
 * storage in that order, and nothing else may start until its result arrives. The target is then
 * started with analytics enabled and is built to check that its list view exists.
 */
package com.welsabex.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.AlertDialog;

import com.welsabex.support.BaseApplication;
import com.welsabex.support.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void asksPrivacyThenPermissionThenStartsTheTarget() {
        LauncherActivity.targetActivity = WPengNormalListActivity.class;
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Dialog privacy = ShadowDialog.getLatestDialog();
        // The right button of the privacy dialog accepts, which BaseApplication then reports.
        privacy.findViewById(com.welsabex.baseui.R.id.dialog_right_button).performClick();
        assertTrue(BaseApplication.instance.hasAcceptedPrivacy());

        // Storage is not granted yet: the rationale comes first, then the system's request.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work that fires the request before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // peek shows nothing else has started, so the target is still waiting for the permission
        // answer.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // Only an activity result is delivered, and the launcher goes on from that result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WPengNormalListActivity.class.getName(), started.getComponent().getClassName());
        // Analytics reads as enabled by the time the target starts.
        assertTrue(BaseApplication.instance.isAnalyticsEnabled());
        WPengNormalListActivity target = Robolectric.buildActivity(WPengNormalListActivity.class, started).setup().get();
        assertTrue(target.findViewById(R.id.list) != null);
    }
}

/*
 * Robolectric tests of the PC list screen against a PcServer and an ApiServer on loopback. Before
 * each test, an ApiServer starts on port 0, and ApiUrls is pointed at the port it reports. TaskRig
 * is then reset and the PC server is started in a temporary folder. tearDown stops both servers,
 * stops the ConnectTestManager timer and clears its seen times, so no state carries into the next
 * test. Tests save endpoints in EndpointRepository, start MainActivity and drive menus and dialogs
 * by calling the activity directly, polling with waitFor for work that completes later.
 */
package com.pw.pccontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.activity.task.TaskRig;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.ConnectTestManager;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.EndpointRepository;
import com.welsabex.support.ServerSession;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import com.welsabex.http.ApiUrls;
import pcserver.PcServer;

/** The PC list screen, started from its Intent, against the PC program's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * TemporaryFolder gives each test an empty folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One name for the whole run (StartTest's too): a scan still running from the test before may
     * rename the saved PC to it; other runs on this machine answer discovery with other names.
     */
    static final String NAME = "pc" + System.nanoTime() % 100000;
    /**
     * This instance copy is what rows, saved endpoints and lookups compare against.
     */
    private final String name = NAME;
    private PcServer pc;
    private ApiServer api;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The properties path is resolved against the working directory of the test run.
        api = new ApiServer(0, new File("stubs/apiserver/version.properties"));
        api.start();
        // The base URL is set before any activity starts, so the screen's requests reach this
        // server.
        ApiUrls.setBaseUrl("http://127.0.0.1:" + api.getPort());
        TaskRig.reset();
        // Task state is reset before the PC server starts.
        pc = TaskRig.startPcOnWifi(name, tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Both servers stop first. Then the shared timer is stopped and lastSeenTimes cleared, so
        // a later test starts with no PC marked as seen.
        pc.stop();
        api.stop();
        ConnectTestManager.getInstance().stopTimer();
        ConnectTestManager.getInstance().lastSeenTimes.clear();
    }

    private MainActivity start() {
        // setup() runs the activity through resume and keeps it in the field that the row and
        // context-menu helpers use.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        return activity;
    }

    private ConnectionEndpoint save(String password) {
        ConnectionEndpoint endpoint = new ConnectionEndpoint();
        endpoint.setHost(pc.getAddress());
        // The repository keys an endpoint as "host:port", as the findById calls show, and the port
        // is stored as a string.
        endpoint.setPort("34343");
        endpoint.setName(name);
        endpoint.setPassword(password);
        EndpointRepository.getInstance().add(endpoint);
        return endpoint;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 400 rounds. Each one advances the main looper by 50 ms and sleeps
        // 25 ms of real time so background threads can move, which is about 10 s of real waiting.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the worker of the last action is done (its progress dialog closed). */
    private static void settle() throws InterruptedException {
        waitFor(() -> {
            // Only a ProgressDialog that is still showing keeps settle waiting; other dialogs do
            // not.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    /** The row with this name, or showing this address. */
    private View row(String text) {
        // The rows are direct children of listContainer and are scanned as views, not through an
        // adapter.
        ViewGroup list = activity.findViewById(R.id.listContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A PC added by address has an empty name or alias, which is why row("") can find it.
            if (text.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())
                    || text.equals(((TextView) row.findViewById(R.id.alias)).getText().toString())) return row;
        }
        // null lets waitFor poll until a row shows up.
        return null;
    }

    private String state(String text) {
        View row = row(text);
        return row == null ? null : ((TextView) row.findViewById(R.id.item_state)).getText().toString();
    }

    /** Long-presses the row of the stand-in and picks a context-menu item (1 connect … 5 manual add). */
    private void contextItem(int id) {
        contextItem(name, id);
    }

    private void contextItem(String row, int id) {
        // The long press must be handled for the menu to register. The chosen item is then handed
        // straight to onContextItemSelected.
        assertTrue(row(row).performLongClick());
        activity.onContextItemSelected(new RoboMenuItem(id));
    }

    /** Adds a PC by address and password with the options menu's dialog. */
    private void add(String host, String password) {
        activity.onMenuItemClick(new RoboMenuItem(R.id.addServer));
        // The password is typed into the dialog's field whose id is name.
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.host)).setText(host);
        ((EditText) add.findViewById(R.id.name)).setText(password);
        ok(add);
    }

    /** The AlertDialog shown last (the start-up update dialog is another kind of dialog). */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text of the view with this id in the AlertDialog shown last, or null. */
    private static String dialogText(int id) {
        // dialog() is called twice here. This gives null when no AlertDialog exists yet or the
        // view is absent, so it can be polled.
        TextView text = dialog() == null ? null : (TextView) dialog().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    private static void ok(AlertDialog dialog) {
        // The looper is idled after the click so work posted by the button runs before the next
        // step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheSavedPcs() {
        ConnectionEndpoint saved = new ConnectionEndpoint();
        // Nothing in this test serves this address, and the row is expected to show the offline
        // text.
        saved.setHost("127.0.0.99");
        saved.setPort("34343");
        saved.setName("saved");
        EndpointRepository.getInstance().add(saved);
        start();
        assertEquals(activity.getString(R.string.pc_offline), state("saved"));
    }

    @Test
    public void addDialogSavesAPcAndRefusesABadAddressOrPassword() {
        start();
        activity.onMenuItemClick(new RoboMenuItem(R.id.addServer));
        AlertDialog add = dialog();
        EditText host = add.findViewById(R.id.host);
        EditText password = add.findViewById(R.id.name);
        // An octet above 255 is rejected with the illegal_ip toast.
        host.setText("300.1.2.3");
        ok(add);
        assertEquals(activity.getString(R.string.illegal_ip), ShadowToast.getTextOfLatestToast());

        activity.onMenuItemClick(new RoboMenuItem(R.id.addServer));
        add = dialog();
        ((EditText) add.findViewById(R.id.host)).setText("127.0.0.50");
        ((EditText) add.findViewById(R.id.name)).setText("two words");
        // A password containing a space is rejected with the server_name_rule toast.
        ok(add);
        assertEquals(activity.getString(R.string.server_name_rule), ShadowToast.getTextOfLatestToast());

        activity.onMenuItemClick(new RoboMenuItem(R.id.addServer));
        add = dialog();
        ((EditText) add.findViewById(R.id.host)).setText("127.0.0.50");
        ((EditText) add.findViewById(R.id.name)).setText("pass_1");
        ok(add);
        assertEquals("pass_1", EndpointRepository.getInstance().findById("127.0.0.50:34343").getPassword());
        // The new row has an empty name or alias, because no scan has named it yet.
        assertNotNull(row(""));
    }

    /** Connect opens the screen with the session, timed power sends the schedule, files opens the root listing. */
    @Test
    public void contextMenuConnectsSchedulesAndOpensFiles() throws Exception {
        save("secret");
        start();
        // Item 1 is expected to start WatchActivity and leave a ServerSession in the app cache
        // under "connect".
        contextItem(1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WpApplication.getInstance().getCache().get("connect") instanceof ServerSession);

        contextItem(2);
        AlertDialog timing = dialog();
        // The type chooser is opened, item index 2 is picked and the timing dialog is confirmed.
        // The PC is then expected to record scheduleType 3 and the toast to show its address, a
        // newline and the success text.
        timing.findViewById(R.id.typeContainer).performClick();
        shadowOf(dialog()).clickOnItem(2);
        ok(timing);
        waitFor(() -> pc.scheduleType == 3);
        waitFor(() -> (pc.getAddress() + "\n" + activity.getString(R.string.schedule_set_success)).equals(ShadowToast.getTextOfLatestToast()));

        // Item 3 is expected to start PcFileManagerActivity with a non-empty "init_files" list in
        // the cache.
        contextItem(3);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PcFileManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(((java.util.List<?>) WpApplication.getInstance().getCache().get("init_files")).isEmpty());
    }

    /** Connect, timed power and files on a row whose PC is no longer saved say so and free the screen. */
    @Test
    public void actionsOnAPcNoLongerSavedCloseTheirProgress() throws Exception {
        // commit() writes the setting at once, so the screen that starts next begins no scan of
        // its own.
        WpApplication.getInstance().editor.putBoolean("auto_scan", false).commit();
        save("secret");
        start();
        assertTrue(row(name).performLongClick());
        // A scan still running from the test before would save its PC again: it ends within 2 s.
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper();
        // The t_user_address table is emptied through the database helper, while the row stays on
        // screen.
        com.welsabex.support.DatabaseHelper.getExistingInstance().getWritableDatabase().delete("t_user_address", null, null);
        // Connect runs twice, then timing (confirmed with OK), then files. The toast is reset
        // first so an old one cannot satisfy the wait, and settle lets each action's progress
        // dialog close before the next.
        for (int id : new int[]{1, 1, 2, 3}) {
            ShadowToast.reset();
            activity.onContextItemSelected(new RoboMenuItem(id));
            if (id == 2) ok(dialog());
            waitFor(() -> activity.getString(R.string.sy_others2).equals(ShadowToast.getTextOfLatestToast()));
            settle();
        }
    }

    /**
     * PCs added by address (no scan yet) have no name: each row's actions reach its own PC; the
     * scan then names it, and adding it again keeps the name and takes the password.
     */
    @Test
    public void eachPcAddedByAddressIsReachedFromItsOwnRow() throws Exception {
        WpApplication.getInstance().editor.putBoolean("auto_scan", false).commit();
        start();
        // The first address has no PC behind it, and the second is the PC server's own address.
        add("127.0.65.30", "pg");
        add(pc.getAddress(), "secret");
        contextItem(pc.getAddress(), 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Item 4 on the other row shows "pg", its own saved password, so each row acts on its own
        // endpoint.
        contextItem("127.0.65.30", 4);
        assertEquals("pg", dialogText(R.id.name));
        // auto_scan is switched on while the screen runs. The wait then lasts until some row shows
        // the PC's name.
        WpApplication.getInstance().editor.putBoolean("auto_scan", true).commit();
        waitFor(() -> row(name) != null);
        // Adding the same address again is expected to keep the scanned name and replace the
        // password.
        add(pc.getAddress(), "pd");
        assertEquals(name, EndpointRepository.getInstance().findById(pc.getAddress() + ":34343").getName());
        assertEquals("pd", EndpointRepository.getInstance().findById(pc.getAddress() + ":34343").getPassword());
    }

    /** A PC just added by address reports no schedule: the timing dialog shows reboot, and OK sends it. */
    @Test
    public void timingDialogSendsTheTypeItShows() throws Exception {
        WpApplication.getInstance().editor.putBoolean("auto_scan", false).commit();
        start();
        add(pc.getAddress(), "secret");
        contextItem(pc.getAddress(), 2);
        // The dialog shows the reboot type for an endpoint with no stored schedule, and OK is
        // expected to send scheduleType 3.
        assertEquals(activity.getString(R.string.task_manage_timing_reboot), dialogText(R.id.type));
        ok(dialog());
        waitFor(() -> pc.scheduleType == 3);
    }

    @Test
    public void wrongPasswordReopensThePasswordDialogAndRetries() throws Exception {
        save("wrong");
        start();
        contextItem(1);
        // A rejected password brings back the dialog, with its name field filled with the saved
        // value.
        waitFor(() -> dialogText(R.id.name) != null);
        EditText password = dialog().findViewById(R.id.name);
        assertEquals("wrong", password.getText().toString());
        password.setText("secret");
        // settle lets the first attempt's progress dialog close before OK starts the retry.
        settle();
        ok(dialog());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The accepted password is expected to be saved back on the endpoint, found by name.
        assertEquals("secret", EndpointRepository.getInstance().findByName(name).getPassword());
    }

    @Test
    public void connectFailureAndVersionMismatchShowTheirDialogs() throws Exception {
        save("secret");
        start();
        // With the server's version set to 4, connecting is expected to show the
        // remote_access_denied dialog. Its OK then leads to the upload_failed text.
        pc.version = 4;
        contextItem(1);
        waitFor(() -> activity.getString(R.string.remote_access_denied).equals(dialogText(R.id.desc)));
        settle();
        // "Go solve" sends the saved PCs (ServerUploadTask) and the stand-in takes them.
        ok(dialog());
        waitFor(() -> activity.getString(R.string.upload_failed).equals(dialogText(R.id.desc)));
        // Each dialog is dismissed and settled before the next connect, so dialogText reads the
        // new dialog.
        dialog().dismiss();
        settle();

        // With the version set to 6, the upgrade_version_below text is expected instead.
        pc.version = 6;
        contextItem(1);
        waitFor(() -> activity.getString(R.string.upgrade_version_below).equals(dialogText(R.id.desc)));
        dialog().dismiss();
        settle();

        // Once the server is stopped, a failed connect is expected to show a dialog containing
        // link_desc.
        pc.stop();
        contextItem(1);
        waitFor(() -> dialogText(R.id.link_desc) != null);
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() {
        start();
        // The two arrays are parallel: item i must start screens[i]. getNextStartedActivity
        // consumes each intent, so every pass sees its own.
        int[] items = {R.id.setting, R.id.fileTasksManage, R.id.usageGuide, R.id.wechatPublicNo, R.id.aboutApp};
        Class<?>[] screens = {SettingActivity.class, FileTasksManagerActivity.class, NavigationActivity.class,
                com.welsabex.support.activity.WechatSubscriptionActivity.class, com.welsabex.support.activity.AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onMenuItemClick(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backAsksAndShutsTheAppDown() {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = dialog();
        // With no tasks, the keep-tasks checkbox is hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.cb).getVisibility());
        ok(exit);
        // A second of looper time lets any delayed finish and process kill run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill of this process instead of carrying it out.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** With transfer tasks, the exit dialog offers to keep them; kept, the app goes on running them. */
    @Test
    public void backWithTasksOffersToKeepThem() {
        // The download is inserted before the screen starts, so the exit dialog has a task to
        // offer to keep.
        com.welsabex.support.DownloadTaskDao.getInstance().insert(new com.welsabex.support.DownloadTask(0, System.currentTimeMillis(), name, pc.getAddress(), 10, "C:\\a.txt", tmp.getRoot() + "/a.txt"));
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = dialog();
        android.widget.CheckBox keep = exit.findViewById(R.id.cb);
        assertEquals(View.VISIBLE, keep.getVisibility());
        // With keep ticked, the activity finishes but the process is expected not to be killed.
        keep.setChecked(true);
        ok(exit);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

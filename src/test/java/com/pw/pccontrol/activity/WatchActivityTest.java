/*
 * Runs WatchActivity against a PcServer on loopback, with the connection opened and cached the way
 * the PC list does it. The server-side ScreenSession records every event it receives as text, and
 * tests wait on that list or on its fields, such as scale, left, quality and lanMode, while
 * pumping the main looper. The helpers send raw touches, open settings pages, move seek bars as a
 * user drag would and read private fields by reflection. visit can run again in one test to check
 * what a second visit reads back from watch_setting.
 */
package com.pw.pccontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.view.CenterPopupWindow;
import com.pw.pccontrol.view.FloatingImageView;
import com.pw.pccontrol.view.GuidePopup;
import com.pw.pccontrol.view.ScreenSurfaceView;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.EndpointRepository;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.ServerSession;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;
import pcserver.ScreenSession;

/** The remote screen, started as MainActivity starts it, against the PC program's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcServer pc;
    private ServerSession session;
    private ActivityController<WatchActivity> controller;
    private WatchActivity activity;
    private ScreenSurfaceView screen;
    private ScreenSession pcSession;
    private ConnectionEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        // The server is named "pc" with password "secret" and a free port; the endpoint saved
        // below must carry the same password for the connection to open.
        pc = new PcServer("pc", "secret", tmp.getRoot(), 0, "127.0.0.1");
        endpoint = new ConnectionEndpoint();
        endpoint.setHost("127.0.0.1");
        endpoint.setPort(String.valueOf(pc.getPort()));
        endpoint.setPassword("secret");
        EndpointRepository.getInstance().save(endpoint);
        visit();
    }

    /**
     * Builds a new connection and activity each time it is called, so a test can stop the activity
     * and call it again to check saved settings.
     */
    private void visit() throws Exception {
        // As MainActivity.connectToItem: the session goes into the cache, then the screen starts.
        session = FileServerClient.openConnection(endpoint);
        WpApplication.getInstance().getCache().put("connect", session);
        controller = Robolectric.buildActivity(WatchActivity.class,
                new Intent(WpApplication.getInstance(), WatchActivity.class)).setup();
        activity = controller.get();
        screen = activity.findViewById(R.id.screenView);
        // Waits for control to start before looking up the server session, which must exist before
        // pcSession is read.
        await(() -> screen.isControlStarted());
        // The session's extra bytes, read as UTF-8, are the key under which the server registered
        // this connection's ScreenSession.
        pcSession = ScreenSession.get(new String(session.extra, StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Some tests stop the activity themselves, and a finishing activity is not paused and
        // stopped a second time.
        if (!activity.isFinishing()) controller.pause().stop();
        pc.stop();
    }

    /** Runs the main looper and waits, up to 5 s, until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 5 s of wall time; each pass moves the main looper 20 ms and sleeps 20
        // ms, so both looper tasks and socket threads move forward.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits until the stand-in has received this event after the first `from` events. */
    private void awaitEvent(int from, String event) throws Exception {
        await(() -> received(from).contains(event));
    }

    private List<String> received(int from) {
        // Server threads append to events, so a copy is taken under the list's own lock; from must
        // not exceed the current size, or subList throws.
        synchronized (pcSession.events) {
            return new ArrayList<>(pcSession.events.subList(from, pcSession.events.size()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down and event times; it is recycled after dispatch,
        // since obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Opens the settings popup (the button toggles it) and returns one of its pages. */
    private View settingsPage(int index) throws Exception {
        GuidePopup popup = field(activity, "settingsPopup");
        // The button toggles the popup, so an open popup is closed first; otherwise the click
        // would close it and the assertion would fail.
        if (popup.isShowing()) popup.dismiss();
        activity.findViewById(R.id.open_settings_btn).performClick();
        assertTrue(popup.isShowing());
        return popup.getPage(index);
    }

    private static void slide(SeekBar bar, int progress) {
        // The listener is called directly with fromUser true and then told the drag stopped, the
        // way a real drag reports it; setProgress alone does not report a user change.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void watchesThePcScreenAndDrivesItsView() throws Exception {
        // Frames of the stand-in's screen are drawn, record by record, into the view's bitmap.
        await(() -> pcSession.framesSent > 2);
        Bitmap frame = field(screen, "frameBitmap");
        // The frame bitmap takes the PC screen's width, 1280, whatever the view's size.
        assertEquals(1280, frame.getWidth());
        await(() -> shadowOf((Bitmap) field(screen, "frameBitmap")).getDescription().contains("at (0,0)"));
        // The first quality setting is sent on start; waiting for it means start-up events have
        // arrived.
        awaitEvent(0, "quality 2");

        // The scale bar, a pinch and the scale buttons each send the view to the stand-in.
        View page = settingsPage(0);
        // Progress 100 gives 200%, and at double scale each PC pixel covers two view pixels, so
        // the width the PC is told is half the view width, rounded.
        slide((SeekBar) page.findViewById(R.id.screen_scale_seek), 100);
        await(() -> pcSession.scalePercent == 200 && pcSession.width == Math.round(screen.getWidth() / 2f));
        assertEquals("200%", ((TextView) page.findViewById(R.id.screen_scale_txt)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // Pinch: the first finger goes down at x 100 and the second at x 250, a span of 150;
        // moving the second finger to x 150 makes the span 50.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100; at[0].y = 100; at[1].x = 250; at[1].y = 100;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 150;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Ten 10-px steps of the span: 2 / 1.01^10.
        await(() -> pcSession.scalePercent == 181);
        assertEquals("181%", ((TextView) activity.findViewById(R.id.scale_hint)).getText().toString());
        ((RadioButton) page.findViewById(R.id.scale_in)).performClick();
        // scale_in fits the PC width to the view: the percent is round(100 × viewWidth / 1280),
        // for example 50 for a 640-px view, followed by the full 1280 × 720 rect.
        awaitEvent(0, "gesture " + Math.round(100f * screen.getWidth() / 1280) + " 0 0 1280 720");
        // The bar's move clears the button without fitting the width again.
        slide((SeekBar) page.findViewById(R.id.screen_scale_seek), 100);
        assertEquals(2f, screen.getScale(), 0.001f);
        ((RadioButton) page.findViewById(R.id.scale_base_center)).performClick();
        // scale_base_center resets the scale to 100%.
        await(() -> pcSession.scalePercent == 100);

        // Dragging from the floating button pans the view: the stand-in is told the new left.
        FloatingImageView floatButton = field(activity, "floatWindow");
        // The finger moves 100 px to the left, and the test expects the view to pan so that left
        // grows.
        int left = pcSession.left;
        touch(floatButton, MotionEvent.ACTION_DOWN, 200, 50);
        touch(floatButton, MotionEvent.ACTION_MOVE, 150, 50);
        touch(floatButton, MotionEvent.ACTION_MOVE, 100, 50);
        touch(floatButton, MotionEvent.ACTION_UP, 100, 50);
        await(() -> pcSession.left > left);

        // Quality and LAN mode reach the stand-in.
        ((RadioButton) page.findViewById(R.id.quality_higher)).performClick();
        // quality_higher sends quality 3 and also stores it under screen_quality.
        await(() -> pcSession.quality == 3);
        assertEquals(3, activity.getSharedPreferences("watch_setting", 0).getInt("screen_quality", 0));
        // A slow link turns LAN mode off after 3 s; the box then shows it and turns it back on.
        await(() -> !pcSession.lanMode);
        assertEquals(activity.getString(R.string.message_auto_change_lan), ShadowToast.getTextOfLatestToast());
        // Reading the box from a freshly opened page shows the state that the automatic switch
        // set.
        CheckBox slow = (CheckBox) settingsPage(0).findViewById(R.id.is_lan_box);
        assertTrue(slow.isChecked());
        slow.performClick();
        await(() -> pcSession.lanMode);

        // Leaving releases the modifier keys and closes the session.
        int before = pcSession.events.size();
        controller.pause().stop();
        await(() -> pcSession.closed);
        // Key-up events for 17, 16, 18 and 524 arrive in this order before the session closes.
        assertEquals(java.util.Arrays.asList("key up 17", "key up 16", "key up 18", "key up 524"), received(before));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mouseGesturesReachThePcAsItsMouseEvents() throws Exception {
        // At least one frame must arrive so that the cursor has a position before gestures are
        // sent.
        await(() -> pcSession.framesSent > 0);
        // Robolectric's surface gives no canvas, so the first draw, after which frames no longer
        // move the cursor (unless it follows the PC), never happens: mark it done.
        Field redraw = ScreenSurfaceView.class.getDeclaredField("needRedraw");
        redraw.setAccessible(true);
        redraw.setBoolean(screen, false);
        // Touchpad: a tap clicks where the cursor is, a drag moves the cursor by the finger's move.
        tap(screen, 100, 100);
        // The cursor starts at 0,0 and a tap doesn't move it, so the click lands at 0,0.
        awaitEvent(0, "click 16 0 0");
        int from = pcSession.events.size();
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        touch(screen, MotionEvent.ACTION_MOVE, 150, 120);
        touch(screen, MotionEvent.ACTION_UP, 150, 120);
        // The finger moves by 50,20, so the cursor goes from 0,0 to 50,20.
        awaitEvent(from, "move 50 20");
        // The pause ends the window for a double tap, so the next taps don't pair with the ones
        // before.
        Thread.sleep(300);
        // Two quick taps: a double click.
        tap(screen, 150, 120);
        tap(screen, 150, 120);
        awaitEvent(from, "double-click 16 50 20");
        Thread.sleep(300);
        // Tap, then touch and hold: the button goes down, the drag moves, the lift lets it go.
        tap(screen, 150, 120);
        touch(screen, MotionEvent.ACTION_DOWN, 150, 120);
        // A tap followed by a held touch presses the button at 50,20; the 30-px drag then moves it
        // to 80,20, where it is let go.
        awaitEvent(from, "down 16 50 20");
        touch(screen, MotionEvent.ACTION_MOVE, 180, 120);
        touch(screen, MotionEvent.ACTION_UP, 180, 120);
        awaitEvent(from, "up 16 80 20");
        // The exact list shows that the tap before the hold sent no click of its own.
        assertEquals(java.util.Arrays.asList("move 50 20", "double-click 16 50 20", "down 16 50 20", "move 80 20", "up 16 80 20"), received(from));

        // Touchscreen: the cursor goes under the finger.
        ((RadioButton) settingsPage(1).findViewById(R.id.control_model2)).performClick();
        // control_model2 sets control model 2, in which moves follow the finger's absolute
        // position.
        assertEquals(2, screen.getControlModel());
        touch(screen, MotionEvent.ACTION_DOWN, 200, 100);
        touch(screen, MotionEvent.ACTION_MOVE, 210, 110);
        touch(screen, MotionEvent.ACTION_UP, 210, 110);
        awaitEvent(from, "move 210 110");

        // The left/middle/right panel lies behind the licence: nothing is pressed on the PC.
        from = pcSession.events.size();
        View left = activity.findViewById(R.id.left_btn);
        left.performClick();
        Thread.sleep(300);
        assertFalse(received(from).toString().contains("mouse"));
        // A left button that nothing pressed keeps a null tag.
        assertEquals(null, left.getTag());
        // A button with no key on the panel is let go without touching the panel.
        screen.getOnMouseEventListener().onMouseState(false, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyboardKeysReachThePcAndTheTextBoxLiesBehindTheLicence() throws Exception {
        // The menu item shows the keyboard panel; a touch down and up on a key sends key down 65
        // and then key up 65.
        activity.findViewById(R.id.menu_keyboard).performClick();
        View keyboard = activity.findViewById(R.id.keyboard_panel);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        View a = keyboard.findViewById(R.id.a);
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        touch(a, MotionEvent.ACTION_UP, 5, 5);
        awaitEvent(0, "key up 65");
        assertTrue(received(0).contains("key down 65"));
        // Dragging the keyboard moves it, and its place is kept.
        touch(keyboard, MotionEvent.ACTION_DOWN, 10, 10);
        touch(keyboard, MotionEvent.ACTION_MOVE, 10, 90);
        touch(keyboard, MotionEvent.ACTION_MOVE, 10, 60);
        touch(keyboard, MotionEvent.ACTION_UP, 10, 60);
        // The drag began on the Esc key, which sends its down and up too; they arrive before the text box opens.
        awaitEvent(0, "key up 27");
        assertEquals(keyboard.getY(), activity.getSharedPreferences("watch_setting", 0).getFloat("KEYBOARD_Y", 0), 0);

        // The text box: its keys and its text are refused without a licence.
        activity.findViewById(R.id.menu_input).performClick();
        EditText box = activity.findViewById(R.id.input_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_text_box).getVisibility());
        box.setText("hello");
        // Events are counted from here, so a text or key event sent by the buttons would show up.
        int from = pcSession.events.size();
        activity.findViewById(R.id.input_ctrl_v).performClick();
        activity.findViewById(R.id.input_enter).performClick();
        Thread.sleep(300);
        assertFalse(received(from).toString().matches(".*(text|key).*"));
        // A refused send leaves the typed text in the box.
        assertEquals("hello", box.getText().toString());
    }

    @Test
    public void aKeyWhoseTouchIsCancelledIsLetGo() throws Exception {
        // Start-up events must have arrived first, so from marks only this key's events.
        awaitEvent(0, "quality 2");
        int from = pcSession.events.size();
        View b = activity.findViewById(R.id.keyboard_panel).findViewById(R.id.b);
        touch(b, MotionEvent.ACTION_DOWN, 5, 5);
        touch(b, MotionEvent.ACTION_CANCEL, 5, 5);
        awaitEvent(from, "key up 66");
        // A cancelled touch still sends the key's up, so the PC isn't left with a key held down.
        assertEquals(java.util.Arrays.asList("key down 66", "key up 66"), received(from));
    }

    @Test
    public void settingsPagesFloatingButtonAndHelp() throws Exception {
        // Mouse page: the cursor, its colour and control.
        View mouse = settingsPage(1);
        View cursor = activity.findViewById(R.id.image_mouse_point);
        ((CheckBox) mouse.findViewById(R.id.is_show_mouse_point)).performClick();
        assertEquals(View.INVISIBLE, ((View) cursor.getParent()).getVisibility());
        ((RadioButton) mouse.findViewById(R.id.mouse_type1)).performClick();
        assertEquals(R.drawable.cursor_red, shadowOf(((android.widget.ImageView) cursor).getDrawable()).getCreatedFromResId());
        ((CheckBox) mouse.findViewById(R.id.is_control)).performClick();
        // Turning off control stops it and writes false to is_open_control; the read defaults to
        // true, so false proves the value was written.
        assertFalse(screen.isControlStarted());
        assertFalse(activity.getSharedPreferences("watch_setting", 0).getBoolean("is_open_control", true));

        // Display page: fixing the keyboard leaves the floating button free; fixing the button fixes it.
        View display = settingsPage(2);
        // fix_keyboard leaves the floating button free while fix_window pins it; the second click
        // on fix_window frees it again for the drags below.
        FloatingImageView floatButton = field(activity, "floatWindow");
        ((CheckBox) display.findViewById(R.id.fix_keyboard)).performClick();
        assertFalse(floatButton.isFixed());
        ((CheckBox) display.findViewById(R.id.fix_window)).performClick();
        assertTrue(floatButton.isFixed());
        ((CheckBox) display.findViewById(R.id.fix_window)).performClick();
        // Alpha progress 50 gives 0.55 on content_frame and 0.44 on the floating button, and
        // keyboard scale progress 0 gives a 0.5 scale.
        slide((SeekBar) display.findViewById(R.id.window_alpha_seek), 50);
        assertEquals(0.55f, activity.findViewById(R.id.content_frame).getAlpha(), 0.001f);
        assertEquals(0.44f, floatButton.getAlpha(), 0.001f);
        slide((SeekBar) display.findViewById(R.id.keyboard_scale_seek), 0);
        assertEquals(0.5f, activity.findViewById(R.id.keyboard_panel).getScaleX(), 0.001f);
        ((GuidePopup) field(activity, "settingsPopup")).dismiss();

        // The floating button: a tap shows the menu, a long press lets it be moved.
        View menu = activity.findViewById(R.id.settings_container);
        // A short tap opens settings_container.
        touch(floatButton, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatButton, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, menu.getVisibility());
        touch(floatButton, MotionEvent.ACTION_DOWN, 10, 10);
        // 450 ms of looper time counts as a long press: the button grows to 1.2 while held, and a
        // 50-px move in x is stored as floatWindowX 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(1.2f, floatButton.getScale(), 0.001f);
        touch(floatButton, MotionEvent.ACTION_MOVE, 60, 80);
        touch(floatButton, MotionEvent.ACTION_UP, 60, 80);
        assertEquals(1f, floatButton.getScale(), 0.001f);
        assertEquals(50, activity.getSharedPreferences("watch_setting", 0).getInt("floatWindowX", 0));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Help.
        activity.findViewById(R.id.menu_help).performClick();
        // The help popup's text has to mention double click.
        CenterPopupWindow help = field(activity, "menuPopup");
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.getContentView().findViewById(R.id.help_text)).getText().toString().contains("double click"));
    }

    @Test
    public void cursorAndFloatingButtonTurnedOffStayOffOnTheNextVisit() throws Exception {
        ((CheckBox) settingsPage(1).findViewById(R.id.is_show_mouse_point)).performClick();
        ((CheckBox) settingsPage(2).findViewById(R.id.show_float_window)).performClick();
        controller.pause().stop();
        visit();
        assertEquals(View.INVISIBLE, ((View) activity.findViewById(R.id.image_mouse_point).getParent()).getVisibility());
        assertFalse(field(field(activity, "floatWindow"), "attached"));
    }

    @Test
    public void aBrokenStreamReconnects() throws Exception {
        ((CheckBox) settingsPage(1).findViewById(R.id.is_show_mouse_point)).performClick();
        // Closing the client socket breaks the stream; the test expects a new session in the cache
        // and control started again.
        session.socket.close();
        await(() -> WpApplication.getInstance().getCache().get("connect") != session && screen.isControlStarted());
        ServerSession again = (ServerSession) WpApplication.getInstance().getCache().get("connect");
        // The old server session is closed and the new one is found under the new session's key.
        await(() -> pcSession.closed && ScreenSession.get(new String(again.extra, StandardCharsets.UTF_8)) != null);
        await(() -> activity.getString(R.string.reconnect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The cursor turned off stays off on the new stream.
        assertEquals(View.INVISIBLE, ((View) activity.findViewById(R.id.image_mouse_point).getParent()).getVisibility());
    }

    @Test
    public void scaleStaysBetweenHalfAndDoubleAndTheViewInsideTheScreen() throws Exception {
        // Scale is clamped: 5 becomes 2 (200%) and 0.1 becomes 0.5 (50%).
        screen.setScaleAt(5f, 640, 360);
        await(() -> pcSession.scalePercent == 200);
        assertEquals(2f, screen.getScale(), 0.001f);
        screen.setScaleAt(0.1f, 640, 360);
        await(() -> pcSession.scalePercent == 50);
        assertEquals(0.5f, screen.getScale(), 0.001f);
        // At 0.5 the whole height shows, centred in the view.
        assertEquals(720, screen.getsRect().height());
        screen.setScaleAt(1f, 640, 360);
        // A huge move is clamped: left ends at 1280 minus the view width, and top ends at 0.
        screen.moveSourceRect(100000, -100000);
        await(() -> pcSession.left == 1280 - screen.getWidth() && pcSession.top == 0);
    }

    @Test
    public void modifierKeysToggleAndShiftRelabelsTheSymbols() throws Exception {
        // The first tap on shift latches it (tag "press", symbol labels dimmed) and sends key down
        // 16; the second tap unlatches it and sends key up 16.
        awaitEvent(0, "quality 2");
        int from = pcSession.events.size();
        View keyboard = activity.findViewById(R.id.keyboard_panel);
        View shift = keyboard.findViewById(R.id.shift);
        TextView one = (TextView) ((android.view.ViewGroup) keyboard.findViewById(R.id.symbol_bang)).getChildAt(0);
        int bright = activity.getResources().getColor(R.color.key_label);
        touch(shift, MotionEvent.ACTION_DOWN, 5, 5);
        touch(shift, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("press", shift.getTag());
        assertNotEquals(bright, one.getCurrentTextColor());
        touch(shift, MotionEvent.ACTION_DOWN, 5, 5);
        touch(shift, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(bright, one.getCurrentTextColor());
        // The key with id "caps" is Ctrl.
        View ctrl = keyboard.findViewById(R.id.caps);
        touch(ctrl, MotionEvent.ACTION_DOWN, 5, 5);
        awaitEvent(from, "key down 17");
        assertEquals(java.util.Arrays.asList("key down 16", "key up 16", "key down 17"), received(from));
        // A fixed keyboard doesn't move.
        activity.getSharedPreferences("watch_setting", 0).edit().putBoolean("is_show_fix_keyboard", true).commit();
        float y = keyboard.getY();
        touch(keyboard, MotionEvent.ACTION_DOWN, 10, 10);
        touch(keyboard, MotionEvent.ACTION_MOVE, 10, 90);
        assertEquals(y, keyboard.getY(), 0);
    }

    @Test
    public void frameRecordsThatDecodeAreDrawnAndOnesThatDoNotAreSkipped() throws Exception {
        // The live stream is stopped so that only this block is drawn, and invalid image data is
        // refused so that undecodable bytes fail to decode.
        screen.stopScreen();
        screen.setLanModel(false);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Each record is four shorts (x, y, width, height), an int length and the image bytes; the
        // records sit at x 0, 100 and 200, at y 50, each 80 × 40.
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(block);
        byte[] png = ScreenSession.render(8, 4, 0, 0, 1, 1);
        byte[][] images = {png, "this is not an image".getBytes(StandardCharsets.UTF_8), png};
        for (int i = 0; i < 3; i++) {
            out.writeShort(100 * i);
            out.writeShort(50);
            out.writeShort(80);
            out.writeShort(40);
            out.writeInt(images[i].length);
            out.write(images[i]);
        }
        // A record cut short at the end of the block is dropped.
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(3);
        // Records 0 and 2 are drawn, record 1 is skipped without ending the block, and the cut
        // record is ignored.
        screen.receiveFrame(block.toByteArray(), 1f, 0, 0);
        String drawn = shadowOf((Bitmap) field(screen, "frameBitmap")).getDescription();
        assertTrue(drawn, drawn.contains("at (0,50) with height=40 and width=80"));
        assertFalse(drawn, drawn.contains("at (100,50)"));
        assertTrue(drawn, drawn.contains("at (200,50) with height=40 and width=80"));
    }
}

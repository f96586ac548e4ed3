/*
 * Drives the remote-screen view. onCreate builds the views, the floating button and a three-page
 * settings popup whose controls change the EventHost directly and persist choices through prefs
 * and editor. onStart takes the ServerSession cached under "connect", starts the stream and, if
 * enabled, control. onStop saves the scale, releases held keys and the wake lock and always
 * finishes the activity. Toolbar buttons and on-screen key panels send key and mouse codes through
 * the view's event sender. reconnect retries on a background thread and reports back through a
 * weak-reference Handler, while file tasks stay stopped for as long as this screen lives.
 */
package com.pw.pccontrol.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;
import com.pw.pccontrol.ServerRegistry;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.pw.pccontrol.view.FloatingImageView;
import com.pw.pccontrol.view.CenterPopupWindow;
import com.pw.pccontrol.view.GuidePopup;
import com.welsabex.support.AccessException;
import com.welsabex.support.AlphaAnimations;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.EndpointRepository;
import com.welsabex.support.EventHost;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.InputUtils;
import com.welsabex.support.IoException;
import com.welsabex.support.KeyboardTouchListener;
import com.welsabex.support.MathUtils;
import com.welsabex.support.ReconnectListener;
import com.welsabex.support.ServerSession;
import com.welsabex.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * 控制电脑界面
 */
public class WatchActivity extends BaseActivity implements ReconnectListener {

    /**
     * Screen-bright wake lock, created in onCreate, acquired in onStart and released in onStop, so
     * the display stays on while the remote screen is shown.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Draggable floating button, set by createFloatWindow during onCreate; the show-window
     * checkbox recreates it if it is null.
     */
    private FloatingImageView floatWindow;
    /**
     * Centred help popup, opened from the help item, automatically on the first visit, and closed
     * by a tap on the floating button.
     */
    private CenterPopupWindow menuPopup;

    /**
     * Remote screen view that owns the stream, the control channel, the zoom scale and the event
     * sender used for every key and mouse command.
     */
    private EventHost screenView;

    private ViewGroup mainLayer;
    private ViewGroup settingsContainer;
    private ViewGroup inputBoxContainer;
    private ViewGroup keyboardPanel;
    private ViewGroup mouseKeysPanel;//鼠标按键
    /**
     * Paged settings popup: page 0 holds screen settings, page 1 mouse settings and page 2
     * floating-window settings, all wired once by initSettings.
     */
    private GuidePopup settingsPopup;

    private EditText inputEdit;//输入内容

    /**
     * Created on the main thread in onCreate, so runnables posted here and messages sent from the
     * reconnect thread run on the UI thread.
     */
    private Handler messageHandler;

    /**
     * Set in onStop so that any later reconnect call returns at once.
     */
    private boolean stopped=false;
    /**
     * Consecutive failed reconnect attempts; the reconnect thread gives up after two and sets it
     * back to zero on success.
     */
    private int reconnectCount=0;

    /**
     * Looks up the panels, shows the mouse-key panel by default and hooks the keyboard panel and
     * the remote mouse-state callback to the screen view; screenView must already be assigned.
     */
    private void initViews() {
        mainLayer= findViewById(R.id.content_frame);
        settingsContainer= findViewById(R.id.settings_container);

        inputBoxContainer= findViewById(R.id.input_text_box);
        inputEdit= (EditText) inputBoxContainer.findViewById(R.id.input_edit);

        keyboardPanel= findViewById(R.id.keyboard_panel);
        mouseKeysPanel= findViewById(R.id.mouse_keys_panel);

        showMouseKeysPanel();

        new KeyboardTouchListener(screenView, keyboardPanel);
        // When a button is reported as no longer touched, the matching on-screen mouse key returns
        // to idle, using the same codes onMouseKeysClick sends: 4 right, 8 middle, 16 left.
        screenView.setOnMouseEventListener(new EventHost.OnMouseEventListener() {
            @Override
            public void onMouseState(boolean touch, int state) {
                String text=""+touch;
                if(!touch) {
                    int res;
                    switch (state) {
                        case 4:
                            res=R.id.right_btn;
                            break;
                        case 8:
                            res=R.id.middle_btn;
                            break;
                        case 16:
                            res=R.id.left_btn;
                            break;
                        default:
                            // No on-screen key for another button, so there is nothing to reset.
                            return;
                    }
                    // Posted to messageHandler so the view change runs on the main thread;
                    // clearing the tag makes the next tap on that key a press again.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            View view=findViewById(res);
                            view.setTag(null);
                            view.setBackgroundResource(R.drawable.mouse_btn_selector);
                        }
                    });
                }
            }
        });
    }

    /**
     * Highlights the toolbar button, shows the panel and moves it to its stored position when one
     * exists.
     */
    private void showKeyboardPanel(){
        TextView keyboardBtn=(TextView) findViewById(R.id.show_keyboard_btn);
        keyboardBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

        keyboardPanel.setVisibility(View.VISIBLE);

        // -10000 is the default for "no stored position", in which case the panel keeps its layout
        // position.
        float x=prefs.getFloat("KEYBOARD_X", -10000);
        float y=prefs.getFloat("KEYBOARD_Y", -10000);
        if(x!=-10000){
            keyboardPanel.setX(x);
            keyboardPanel.setY(y);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the panel keeps its place in the layout.
     */
    private void hideMouseKeysPanel(){
        TextView mouseKeysBtn=(TextView)findViewById(R.id.show_mouse_keys_btn);
        mouseKeysBtn.setTextColor(getResources().getColor(R.color.grey_500));
        mouseKeysPanel.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setImmersiveMode(this);

        // File tasks are paused while the remote screen is open; onStop reverses both calls.
        getApp().setPaused(true);
        FileTasksManager.getInstance().stopAllTasks();

        setContentView(R.layout.activity_watch);

        messageHandler=new MessageHandler(this);

        // screenView and scaleHint must be found before initViews, which attaches listeners to the
        // screen view.
        screenView = (EventHost) findViewById(R.id.screenView);
        scaleHint= (TextView) findViewById(R.id.scale_hint);

        initViews();
        // The floating window is created before initSettings because initFloatSettings sets its
        // fixed state and alpha directly.
        createFloatWindow();
        initSettings();

        // The help popup is anchored to the root layout, and its help text is rendered from an
        // HTML string resource.
        menuPopup=new CenterPopupWindow(this, R.layout.watch_menu_content, findViewById(R.id.watch_layout));
        TextView help=(TextView) menuPopup.getContentView().findViewById(R.id.help_text);
        help.setText(Html.fromHtml(getString(R.string.html_mouse_help)));

        // The lock is only created here; onStart acquires it and onStop releases it, so each
        // acquire is paired with one release.
        PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
    }

    /**
     * Counterpart of hideMouseKeysPanel: colours the toolbar button with the primary colour and
     * makes the panel visible.
     */
    private void showMouseKeysPanel(){
        TextView mouseKeysBtn=(TextView)findViewById(R.id.show_mouse_keys_btn);
        mouseKeysBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        mouseKeysPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 监听keyboard的事件
     * @param view 消息源
     */
    public void onInputClick(View view) {
        // Every key action needs, in order, a valid license, a live connection and an event
        // sender; a missing license starts verification instead of sending.
        if(!WpApplication.getInstance().ensureLicensed()) {
            WpApplication.verifyLicense(this);
            return;
        }
        if(!screenView.isConnected()){
            showToastRes(R.string.not_connected);
            return;
        }
        if(screenView.getSendTcpEvent()==null)return;
        switch(view.getId()){
            case R.id.input_backspace:
                // Each key is sent as a press followed by a release, so the remote side sees a
                // complete keystroke.
                screenView.getSendTcpEvent().pressKey(8);
                screenView.getSendTcpEvent().releaseKey(8);
                break;
            case R.id.input_ctrl_a://全选
                // The modifier is pressed first and released last, so the second key arrives while
                // it is held.
                screenView.getSendTcpEvent().pressKey(17);
                screenView.getSendTcpEvent().pressKey(65);
                screenView.getSendTcpEvent().releaseKey(65);
                screenView.getSendTcpEvent().releaseKey(17);
                break;
            case R.id.input_ctrl_v://粘贴
                // Text typed locally goes out in one sendText call, and the field is cleared so it
                // is not sent twice.
                String text=inputEdit.getText().toString();
                screenView.getSendTcpEvent().sendText(text);

                inputEdit.setText("");
                break;
            case R.id.input_tab:
                screenView.getSendTcpEvent().pressKey(9);
                screenView.getSendTcpEvent().releaseKey(9);
                break;
            case R.id.input_enter:
                screenView.getSendTcpEvent().pressKey(10);
                screenView.getSendTcpEvent().releaseKey(10);
                break;
            case R.id.input_up:
                screenView.getSendTcpEvent().pressKey(38);
                screenView.getSendTcpEvent().releaseKey(38);
                break;
            case R.id.input_down:
                screenView.getSendTcpEvent().pressKey(40);
                screenView.getSendTcpEvent().releaseKey(40);
                break;
            case R.id.input_right:
                screenView.getSendTcpEvent().pressKey(39);
                screenView.getSendTcpEvent().releaseKey(39);
                break;
            case R.id.input_left:
                screenView.getSendTcpEvent().pressKey(37);
                screenView.getSendTcpEvent().releaseKey(37);
                break;
            case R.id.input_begin:
                screenView.getSendTcpEvent().pressKey(36);
                screenView.getSendTcpEvent().releaseKey(36);
                break;
            case R.id.input_end:
                screenView.getSendTcpEvent().pressKey(35);
                screenView.getSendTcpEvent().releaseKey(35);
                break;
        }
    }

    private TextView scaleHint;
    /**
     * Fades the zoom hint from opaque to transparent over 500 ms and only then sets it GONE, so it
     * disappears without a jump.
     */
    private Runnable hideScaleRunnable =new Runnable() {
        @Override
        public void run() {
            Animation animation=AlphaAnimations.fade(1f, 0, 500, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scaleHint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scaleHint.startAnimation(animation);
        }
    };

    /**
     * Click target with no action; clicks routed here are ignored.
     */
    public void onClick(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the settings panel only on the first event of a press, so holding
        // it does not flip the panel repeatedly.
        if(keyCode==KeyEvent.KEYCODE_MENU){
            if(event.getRepeatCount()==0){
                toggleSettings();
                return false;
            }
        }else if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back closes an open settings panel and returns without calling super, so that press
            // only closes the panel.
            if(isSettingsShowing()) {
                hideSettings();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Keyboard, mouse-key and input items toggle their panel only while connected; help opens the
     * guide, exit finishes, and the settings item toggles the settings popup after syncing its
     * controls with the view.
     */
    public void onMenuItemClick(View view) {
        switch(view.getId()){
            case R.id.menu_keyboard:
                if(!screenView.isConnected()){
                    showToastRes(R.string.not_connected);
                    return;
                }
                if(keyboardPanel.getVisibility()== View.VISIBLE)
                    hideKeyboardPanel();
                else
                    showKeyboardPanel();
                break;
            case R.id.menu_mouse_keys:
                if(!screenView.isConnected()){
                    showToastRes(R.string.not_connected);
                    return;
                }
                if(isMouseKeysShowing())
                    hideMouseKeysPanel();
                else
                    showMouseKeysPanel();
                break;
            case R.id.menu_input:
                if(!screenView.isConnected()){
                    showToastRes(R.string.not_connected);
                    return;
                }
                if(isInputBoxShowing())
                    hideInputBox();
                else
                    showInputBox();
                break;
            case R.id.menu_help:
                menuPopup.showCentered();
                break;
            case R.id.exit_view_btn:
                finish();
                break;
            case R.id.open_settings_btn:
                if(settingsPopup.isShowing()){
                    settingsPopup.dismiss();
                    break;
                }
                // Maps the current scale to seek-bar progress, the inverse of progress p giving
                // 0.5 * primaryScale^p; scales outside 0.5 to 2 are pinned to 0 or 100. A scale of
                // exactly 0.5 gives the log of 1, so progress 0.
                int scaleProgress;
                if(screenView.getScale()<0.5f)
                    scaleProgress=0;
                else if(screenView.getScale()>2)
                    scaleProgress=100;
                else
                    scaleProgress=(int) Math.round(MathUtils.logBase(ServerRegistry.primaryScale, screenView.getScale() / 0.5f));

                SeekBar scaleBar=(SeekBar)settingsPopup.getPage(0).findViewById(R.id.screen_scale_seek);
                TextView scaleText=(TextView)settingsPopup.getPage(0).findViewById(R.id.screen_scale_txt);
                scaleBar.setProgress(scaleProgress);
                scaleText.setText(Math.round(screenView.getScale()*100)+"%");

                CheckBox isLanBox=(CheckBox)settingsPopup.getPage(0).findViewById(R.id.is_lan_box);
                //先移除监听，避免setChecked触发setLanModel
                isLanBox.setOnCheckedChangeListener(null);
                // The box shows the inverse of isLanModel, matching the listener below, which sets
                // LAN mode to the inverse of the box.
                isLanBox.setChecked(!screenView.isLanModel());
                isLanBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        screenView.setLanModel(!isChecked);
                    }
                });

                settingsPopup.show();
                break;
        }
    }

    /**
     * Makes the on-screen mouse keys latching: the first tap presses and holds the button
     * remotely, the next releases it, and the view tag records the held state.
     */
    public void onMouseKeysClick(View view){
        if(!WpApplication.getInstance().ensureLicensed()) {
            WpApplication.verifyLicense(this);
            return;
        }
        if(!screenView.isConnected()){
            showToastRes(R.string.not_connected);
            return;
        }
        if(screenView.getSendTcpEvent()==null)return;
        // Codes 16, 8 and 4 select left, middle and right, the values the mouse-state callback in
        // initViews maps back to these views; any other view sends 0.
        int key;
        switch(view.getId()){
            case R.id.left_btn:
                key=16;
                break;
            case R.id.middle_btn:
                key=8;
                break;
            case R.id.right_btn:
                key=4;
                break;
            default:
                key=0;
        }
        if(view.getTag()==null) {
            view.setTag("press");
            view.setBackgroundResource(R.drawable.mouse_btn_press);
            screenView.getSendTcpEvent().pressMouse(key);
        }else {
            view.setTag(null);
            view.setBackgroundResource(R.drawable.mouse_btn_selector);
            screenView.getSendTcpEvent().releaseMouse(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first visit the help popup opens after one second; the flag is cleared when the
        // delayed task runs, even if finishing skipped the popup.
        if(prefs.getBoolean("is_first_control", true)) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing())
                        menuPopup.showCentered();
                    editor.putBoolean("is_first_control", false);
                    editor.commit();
                }
            }, 1000);
        }
    }

    long lastEventTime=0;

    @Override
    protected void onStart() {
        super.onStart();

        wakeLock.acquire();

        // The session is shared through the application cache under "connect"; without one there
        // is nothing to show, so the activity closes.
        ServerSession session=(ServerSession)getApp().getCache().get("connect");
        if(session==null) {
            finish();
            return;
        }

        // The stream starts at the scale stored by the previous onStop, or 1 when none was stored.
        screenView.startStream(session, prefs.getFloat("screen_scale", 1));

        screenView.setOnScaleChangeListener(new EventHost.OnScaleChangeListener() {
            @Override
            public void onScaleChanged(float scale) {
                RadioGroup scaleGroup=(RadioGroup)settingsPopup.getPage(0).findViewById(R.id.scale_radio_group);
                // Deselects the zoom buttons without running their actions, so tapping the same
                // zoom button again still fires.
                scaleGroup.check(0);

                // Removing the pending hide first means every new zoom keeps the hint up for a
                // full second after the last change.
                scaleHint.removeCallbacks(hideScaleRunnable);
                scaleHint.setVisibility(View.VISIBLE);
                scaleHint.setText(Math.round(screenView.getScale() * 100) + "%");
                scaleHint.postDelayed(hideScaleRunnable, 1000);
            }
        });

        // Control follows the stored switch from the mouse settings page; start errors are
        // ignored, so the stream keeps running without control.
        boolean isOpen=prefs.getBoolean("is_open_control", true);
        if(isOpen){
            try {
                screenView.startControl();
            }catch(Exception e){
            }
        }else{
            showToastRes(R.string.not_connected);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // The scale is stored here rather than on every zoom, and the next onStart reads it back.
        editor.putFloat("screen_scale", screenView.getScale());
        editor.commit();

        showToastRes(R.string.disconnected);

        // Set before the teardown below, so reconnect returns at once from now on.
        stopped=true;

        //松开可能仍按住的修饰键
        if(screenView.getSendTcpEvent()!=null) {
            screenView.getSendTcpEvent().releaseKey(17);
            screenView.getSendTcpEvent().releaseKey(16);
            screenView.getSendTcpEvent().releaseKey(18);
            screenView.getSendTcpEvent().releaseKey(524);
        }
        try {
            // Release errors are ignored so the remaining cleanup, including the wake-lock
            // release, still runs.
            screenView.release();
        }catch(Exception e){}
        if(floatWindow !=null)floatWindow.hide();

        dismissSettings();

        wakeLock.release();

        // The activity finishes every time it stops, so the next visit starts again from onCreate.
        finish();

        // Undoes the pause from onCreate, letting file tasks run again.
        getApp().setPaused(false);
        FileTasksManager.getInstance().startTimers();
    }

    /**
     * Closes the settings popup when it exists and the help popup when it is showing, so neither
     * stays open after the activity stops.
     */
    private void dismissSettings(){
        if(settingsPopup !=null)settingsPopup.dismiss();
        if(menuPopup.isShowing())menuPopup.dismiss();
    }

    private void hideKeyboardPanel(){
        TextView keyboardBtn=(TextView)findViewById(R.id.show_keyboard_btn);
        keyboardBtn.setTextColor(getResources().getColor(R.color.grey_500));
        keyboardPanel.setVisibility(View.INVISIBLE);
    }

    private boolean isMouseKeysShowing(){
        return mouseKeysPanel.getVisibility()==View.VISIBLE;
    }

    /**
     * Builds the settings popup and wires each page; pages are fetched by index 0, 1 and 2, so the
     * page order in GuidePopup must match.
     */
    private void initSettings(){
        settingsPopup =new GuidePopup(this, findViewById(R.id.watch_layout));
        initScreenSettings();
        initMouseSettings();
        initFloatSettings();
    }

    /**
     * Hides the side panel at once, without the slide animation used by showSettings.
     */
    private void hideSettings(){
        settingsContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Page 2: each control is loaded from prefs, then gets a listener that applies changes live
     * and writes them back; floatWindow must already exist because its alpha is set directly.
     */
    private void initFloatSettings(){
        View floatLayout= settingsPopup.getPage(2);
        final CheckBox showFloatBox= (CheckBox) floatLayout.findViewById(R.id.show_float_window);
        final CheckBox fixWindowBox= (CheckBox) floatLayout.findViewById(R.id.fix_window);
        final CheckBox fixKeyboardBox= (CheckBox) floatLayout.findViewById(R.id.fix_keyboard);
        final CheckBox isShowFrameBox= (CheckBox) floatLayout.findViewById(R.id.is_show_frame);
        final SeekBar scaleSeekBar= (SeekBar) floatLayout.findViewById(R.id.scale_seek);
        final TextView scaleText=(TextView)floatLayout.findViewById(R.id.scale_txt);
        final SeekBar keyboardScaleSeekBar=(SeekBar)floatLayout.findViewById(R.id.keyboard_scale_seek);
        final TextView keyboardScaleText=(TextView)floatLayout.findViewById(R.id.keyboard_scale_txt);
        final SeekBar alphaSeekBar=(SeekBar)floatLayout.findViewById(R.id.window_alpha_seek);
        final TextView alphaText=(TextView)floatLayout.findViewById(R.id.window_alpha_txt);
        showFloatBox.setChecked(prefs.getBoolean("is_show_float_window", true));
        // Turning the window on recreates it if needed and re-applies its layout; turning it off
        // only hides it, so its state is kept.
        showFloatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("is_show_float_window", isChecked);
                editor.commit();
                if(isChecked){
                    if(floatWindow ==null)createFloatWindow();
                    floatWindow.applyLayout();
                }else{
                    if(floatWindow !=null)floatWindow.hide();
                }
            }
        });
        fixKeyboardBox.setChecked(prefs.getBoolean("is_show_fix_keyboard", false));
        fixKeyboardBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("is_show_fix_keyboard", isChecked);
                editor.commit();
            }
        });
        fixWindowBox.setChecked(prefs.getBoolean("is_show_fix_window", false));
        fixWindowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("is_show_fix_window", isChecked);
                editor.commit();

                floatWindow.setFixed(isChecked);
            }
        });

        boolean isShow=prefs.getBoolean("is_show_frame", false);
        isShowFrameBox.setChecked(isShow);
        screenView.setIsShowFrame(isShow);
        isShowFrameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("is_show_frame", isChecked);
                editor.commit();
                screenView.setIsShowFrame(isChecked);
            }
        });
        // Progress p maps to 0.5 * secondaryScale^p; dragging resizes the window live, and only
        // releasing the thumb writes float_window_scale.
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float scale = (float) (0.5 * Math.pow(ServerRegistry.secondaryScale, progress));
                    if (floatWindow != null)floatWindow.setScale(scale);
                    scaleText.setText(Math.round(scale * 100) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float scale = (float) (0.5 * Math.pow(ServerRegistry.secondaryScale, seekBar.getProgress()));
                editor.putFloat("float_window_scale",scale);
                editor.commit();
            }
        });
        float scale=prefs.getFloat("float_window_scale", 1);
        // Inverse mapping for the stored value: a scale of 0.5 gives the log of 1, so progress 0,
        // and the default 1 gives the log base secondaryScale of 2.
        scaleSeekBar.setProgress((int) Math.round(MathUtils.logBase(ServerRegistry.secondaryScale, scale / 0.5f)));
        scaleText.setText(Math.round(scale * 100) + "%");

        keyboardScaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    // Integer halving of progress plus 50 gives the percent: progress 0 is 50%,
                    // 100 is 100%, and 51 is 75% like 50, because 51/2 is 25.
                    float scale=((seekBar.getProgress()/2)+50)/100f;
                    keyboardScaleText.setText(Math.round(scale * 100) + "%");
                    keyboardPanel.setScaleX(scale);
                    keyboardPanel.setScaleY(scale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float scale=((seekBar.getProgress()/2)+50)/100f;
                editor.putFloat("keyboard_scale", scale);
                editor.commit();
            }
        });
        float keyboardScale=prefs.getFloat("keyboard_scale", 1);
        keyboardPanel.setScaleX(keyboardScale);
        keyboardPanel.setScaleY(keyboardScale);
        // Inverse of the mapping above: the default scale 1 gives (100 - 50) * 2 = 100.
        keyboardScaleSeekBar.setProgress((int)((keyboardScale*100-50)*2));
        keyboardScaleText.setText(Math.round(keyboardScale * 100) + "%");

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    // Progress becomes 10% to 100% opacity in integer steps: 0 gives 0.10, 50
                    // gives 45 + 10 = 55, so 0.55, and 100 gives 1.0. The floating window is kept
                    // at 80% of the main layer's alpha.
                    float alphaValue=(seekBar.getProgress()*90/100+10)/100f;
                    alphaText.setText(Math.round(alphaValue * 100) + "%");
                    mainLayer.setAlpha(alphaValue);
                    floatWindow.setAlpha(alphaValue*0.8f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float alphaValue=(seekBar.getProgress()*90/100+10)/100f;
                editor.putFloat("window_alpha",alphaValue);
                editor.commit();
            }
        });
        float windowAlpha=prefs.getFloat("window_alpha", 0.8f);
        // Converts the stored alpha back to progress: the default 0.8 gives (80 - 10) * 100 / 90,
        // about 77.8, truncated to 77.
        alphaSeekBar.setProgress((int)((windowAlpha*100-10)*100/90));
        alphaText.setText(Math.round(windowAlpha * 100) + "%");
        mainLayer.setAlpha(windowAlpha);
        floatWindow.setAlpha(windowAlpha*0.8f);
    }

    /**
     * Page 1: control switch, pointer visibility, automatic pointer, pointer colour and control
     * mode, each loaded from prefs before its listener is attached, so loading writes nothing
     * back.
     */
    private void initMouseSettings(){
        View mouseLayout= settingsPopup.getPage(1);

        CheckBox isControlBox= (CheckBox) mouseLayout.findViewById(R.id.is_control);
        CheckBox isShowMouseBox= (CheckBox) mouseLayout.findViewById(R.id.is_show_mouse_point);
        CheckBox isAutoMouseBox=(CheckBox) mouseLayout.findViewById(R.id.is_auto_mouse);
        RadioGroup mouseColorGroup= (RadioGroup) mouseLayout.findViewById(R.id.mouse_modify);
        RadioGroup controlGroup=(RadioGroup) mouseLayout.findViewById(R.id.control_model);

        isControlBox.setChecked(prefs.getBoolean("is_open_control", true));
        // This switch also decides whether onStart and reconnect start control; start errors are
        // ignored, but the choice is still stored.
        isControlBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    try {
                        screenView.startControl();
                    }catch(Exception e){

                    }
                }else
                    screenView.stopControl();

                editor.putBoolean("is_open_control", isChecked);
                editor.commit();
            }
        });

        isShowMouseBox.setChecked(prefs.getBoolean("is_show_mouse_point", true));
        isShowMouseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                screenView.setIsShowMousePoint(isChecked);

                editor.putBoolean("is_show_mouse_point", isChecked);
                editor.commit();
            }
        });

        isAutoMouseBox.setChecked(prefs.getBoolean("is_auto_mouse_point", false));
        isAutoMouseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                screenView.setIsAutoMousePoint(isChecked);

                editor.putBoolean("is_auto_mouse_point", isChecked);
                editor.commit();
            }
        });

        // A stored colour of 1 or 2 selects its radio button; any other stored value leaves both
        // unselected.
        int color=prefs.getInt("mouse_color", 2);
        switch(color){
            case 1:
                mouseColorGroup.check(R.id.mouse_type1);
                break;
            case 2:
                mouseColorGroup.check(R.id.mouse_type2);
                break;
        }

        mouseColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.mouse_type1:
                        screenView.setMousePointDrawable(R.drawable.cursor_red);

                        editor.putInt("mouse_color", 1);
                        editor.commit();
                        break;
                    case R.id.mouse_type2:
                        screenView.setMousePointDrawable(R.drawable.cursor_orange);

                        editor.putInt("mouse_color", 2);
                        editor.commit();
                        break;
                }
            }
        });

        // Same scheme for the control mode, stored as 1 or 2 and passed straight to
        // setControlModel when changed.
        int controlModel=prefs.getInt("control_model", 1);
        switch(controlModel){
            case 1:
                controlGroup.check(R.id.control_model1);
                break;
            case 2:
                controlGroup.check(R.id.control_model2);
                break;
        }

        controlGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.control_model1:
                        screenView.setControlModel(1);

                        editor.putInt("control_model", 1);
                        editor.commit();
                        break;
                    case R.id.control_model2:
                        screenView.setControlModel(2);

                        editor.putInt("control_model", 2);
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Page 0: zoom buttons, zoom seek bar, quality buttons and LAN box, all acting on screenView
     * directly.
     */
    private void initScreenSettings(){
        View screenLayout= settingsPopup.getPage(0);
        final RadioGroup scaleGroup= (RadioGroup) screenLayout.findViewById(R.id.scale_radio_group);
        final SeekBar screenScale= (SeekBar) screenLayout.findViewById(R.id.screen_scale_seek);
        final TextView scaleText=(TextView)screenLayout.findViewById(R.id.screen_scale_txt);
        RadioGroup qualityGroup=(RadioGroup)screenLayout.findViewById(R.id.quality_model_group);
        CheckBox isLanBox= (CheckBox) screenLayout.findViewById(R.id.is_lan_box);
        // Zoom buttons fit the remote screen to the view's width or height, or reset it to 100%
        // about the centre, then move the seek bar to match.
        scaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int progress;
                float scale;
                // check(0) also reports the button it unchecks; only a checked button acts.
                if(checkedId<=0||!((CompoundButton)group.findViewById(checkedId)).isChecked())return;
                switch (checkedId) {
                    case R.id.scale_in:
                        screenView.fitWidth();
                        // Same clamped inverse mapping as in onMenuItemClick, so the bar sits at 0
                        // or 100 when a fit lands outside 0.5 to 2.
                        if(screenView.getScale()<0.5f)
                            progress= 0;
                        else if(screenView.getScale()>2)
                            progress=100;
                        else
                            progress=(int) Math.round(MathUtils.logBase(ServerRegistry.primaryScale, screenView.getScale() / 0.5f));
                        screenScale.setProgress(progress);
                        scaleText.setText(Math.round(screenView.getScale()*100)+"%");
                        break;
                    case R.id.scale_out:
                        screenView.fitHeight();
                        if(screenView.getScale()<0.5f)
                            progress= 0;
                        else if(screenView.getScale()>2)
                            progress=100;
                        else
                            progress=(int) Math.round(MathUtils.logBase(ServerRegistry.primaryScale, screenView.getScale() / 0.5f));
                        screenScale.setProgress(progress);
                        scaleText.setText(Math.round(screenView.getScale()*100)+"%");
                        break;
                    case R.id.scale_base_center://适应中心
                        scale = 1f;
                        screenView.setScaleBaseCenter(scale);
                        // Scale 1 gives the log base primaryScale of 2, the progress at which 0.5
                        // * primaryScale^p comes back to 1.
                        progress = (int) Math.round(MathUtils.logBase(ServerRegistry.primaryScale, scale / 0.5f));
                        screenScale.setProgress(progress);
                        scaleText.setText(100+"%");
                        break;
                }
            }
        });
        screenScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Forward mapping, so progress 0 gives 0.5; unchecking the zoom buttons lets
                    // the same button be chosen again, and the label shows the scale the view
                    // actually applied.
                    float scale = (float) (0.5 * Math.pow(ServerRegistry.primaryScale, progress));
                    screenView.setScaleBaseCenter(scale);

                    scaleGroup.check(0);
                    scaleText.setText(Math.round(screenView.getScale() * 100) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The initial bar position comes from the view's scale before onStart applies the stored
        // one; the settings item re-syncs the bar when opened.
        screenScale.setProgress((int) Math.round(MathUtils.logBase(ServerRegistry.primaryScale, screenView.getScale() / 0.5f)));
        scaleText.setText(Math.round(screenView.getScale()*100)+"%");

        // A stored quality of 3 or 2 selects that level; any other value, including 1, falls back
        // to the lowest, and the level is pushed to the view at once.
        int quality=prefs.getInt("screen_quality", 2);
        if(quality==3) {
            qualityGroup.check(R.id.quality_higher);
            screenView.setQuality((byte) 3);
        }else if(quality==2) {
            qualityGroup.check(R.id.quality_normal);
            screenView.setQuality((byte) 2);
        }else {
            qualityGroup.check(R.id.quality_lower);
            screenView.setQuality((byte) 1);
        }

        // Every change is applied to the view and committed; an id outside the three cases still
        // commits, but with nothing new to write.
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.quality_lower:
                        screenView.setQuality((byte) 1);
                        editor.putInt("screen_quality", 1);
                        break;
                    case R.id.quality_normal:
                        screenView.setQuality((byte) 2);
                        editor.putInt("screen_quality", 2);
                        break;
                    case R.id.quality_higher:
                        screenView.setQuality((byte) 3);
                        editor.putInt("screen_quality", 3);
                        break;
                }
                editor.commit();
            }
        });

        isLanBox.setChecked(screenView.isLanModel());
        // A checked box turns LAN mode off, the opposite of the box state.
        isLanBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                screenView.setLanModel(!isChecked);
            }
        });
    }

    private void resetInputIcon(){
        if(floatWindow !=null)floatWindow.setImageResource(R.drawable.indicator_float_window);
    }

    /**
     * Reverses showInputBox: restores the floating icon, greys the toolbar button, hides the box
     * and the soft keyboard, and drops focus from the field.
     */
    private void hideInputBox(){
        resetInputIcon();
        TextView inputBtn=(TextView)findViewById(R.id.show_input_btn);
        inputBtn.setTextColor(getResources().getColor(R.color.grey_500));
        inputBoxContainer.setVisibility(View.INVISIBLE);
        InputUtils.hideKeyboard(inputEdit);
        inputEdit.clearFocus();
    }

    /**
     * Swaps the floating icon to its focus variant, shows the box, focuses the field and opens the
     * soft keyboard for it.
     */
    private void showInputBox(){
        highlightInputIcon();
        TextView inputBtn=(TextView)findViewById(R.id.show_input_btn);
        inputBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        inputBoxContainer.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        InputUtils.showKeyboard(this);
    }

    private void highlightInputIcon(){
        if(floatWindow !=null)floatWindow.setImageResource(R.drawable.indicator_float_window_focus);
    }

    private boolean isInputBoxShowing(){
        return inputBoxContainer.getVisibility()==View.VISIBLE;
    }

    /**
     * The soft keyboard is closed before the panel is toggled either way.
     */
    private void toggleSettings(){
        InputUtils.hideKeyboard(inputEdit);

        if(isSettingsShowing())
            hideSettings();
        else {
            showSettings();
        }
    }

    /**
     * Makes the panel visible and slides it in from the right.
     */
    private void showSettings(){
        settingsContainer.setVisibility(View.VISIBLE);
        Animation animation= AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
        settingsContainer.startAnimation(animation);
    }

    private boolean isSettingsShowing(){
        return settingsContainer.getVisibility()==View.VISIBLE;
    }

    /**
     * Toast helpers called directly and from MessageHandler, both going through UiUtils.
     */
    public void showToastText(CharSequence text){
        UiUtils.showShortToast(text);
    }

    public void showToastRes(int textId) {
        UiUtils.showShortToastFormat(textId);
    }

    /**
     * Size and default position scale with the screen height: at 1080, the button is 72 px, the
     * margin 108 px, and the default position x = 1080 - 72 - 108 = 900, y = 108, until a drag
     * stores floatWindowX and floatWindowY.
     */
    private void createFloatWindow(){
        int displayHeight= WpApplication.screenHeight;
        int windowSize=displayHeight/15;
        int marginSize=displayHeight/10;

        floatWindow=new FloatingImageView(this, windowSize, windowSize, R.drawable.indicator_float_window);
        floatWindow.setScale(prefs.getFloat("float_window_scale", 1));
        floatWindow.moveTo(prefs.getInt("floatWindowX", displayHeight-windowSize-marginSize), prefs.getInt("floatWindowY", marginSize));
        if(!prefs.getBoolean("is_show_float_window", true))floatWindow.hide();
        boolean isFixed=prefs.getBoolean("is_show_fix_window", false);
        floatWindow.setFixed(isFixed);
        // Touch handling is a small state machine: a tap toggles panels, a move past the threshold
        // pans the remote screen, and a 400 ms hold turns the gesture into dragging the button
        // itself.
        floatWindow.setOnTouchListener(new View.OnTouchListener() {
            private final long pressDelay=400;
            private final int pressingState=0;
            private final int windowDragState =1;
            private final int sceneDragState =2;
            private int touchState =pressingState;
            private float downX=0, downY=0;
            private float lastX=0, lastY=0;
            // Fires after the hold delay only if no move changed the state; the button grows by
            // 1.2 and vibrates, and the release shrinks it back by the same factor.
            private Runnable longPressRunnable=new Runnable() {
                @Override
                public void run() {
                    if(touchState ==pressingState) {
                        touchState = windowDragState;
                        //放大悬浮窗
                        floatWindow.setScale(floatWindow.getScale()*1.2f);
                        app.vibrate(30L);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Every gesture starts in the pressing state with the long-press timer
                        // armed; down and last positions are relative to the view.
                        floatWindow.postDelayed(longPressRunnable, pressDelay);

                        downX=event.getX();
                        downY=event.getY();
                        lastX=downX;
                        lastY=downY;

                        touchState =pressingState;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The timer is cancelled first so a short tap cannot turn into a drag
                        // after lifting.
                        floatWindow.removeCallbacks(longPressRunnable);

                        // A tap closes the first open item in this order: settings popup, help
                        // popup, input box; only when none is open does it toggle the settings
                        // panel.
                        if(touchState ==pressingState){
                            //显示或者隐藏settings dialog
                            if(settingsPopup.isShowing()){
                                settingsPopup.dismiss();
                            }else if(menuPopup.isShowing()){
                                menuPopup.dismiss();
                            }else if(isInputBoxShowing()){
                                hideInputBox();
                            }else{
                                toggleSettings();
                            }
                        }else if(touchState == sceneDragState){
                            editor.putInt("floatWindowX", floatWindow.getWindowX());
                            editor.putInt("floatWindowY", floatWindow.getWindowY());
                            editor.commit();
                        }else if(touchState == windowDragState){
                            editor.putInt("floatWindowX", floatWindow.getWindowX());
                            editor.putInt("floatWindowY", floatWindow.getWindowY());
                            editor.commit();

                            //还原悬浮窗
                            floatWindow.setScale(floatWindow.getScale()/1.2f);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(touchState ==pressingState){
                            // The threshold is a third of the button size, 1080 / 15 / 3 = 24 px
                            // on a 1080 px screen; past it the long press is cancelled and panning
                            // starts.
                            double di=MathUtils.distance(event.getX(), event.getY(), downX, downY);
                            if(di>WpApplication.screenHeight/15/3){
                                touchState = sceneDragState;
                                floatWindow.removeCallbacks(longPressRunnable);
                            }
                        }else if(touchState == sceneDragState){
                            // Moves of 5 px or less are ignored without updating lastX and lastY,
                            // so small moves add up until one exceeds 5.
                            int unitX=Math.round(event.getX()-lastX);
                            int unitY=Math.round(event.getY()-lastY);
                            if(Math.abs(unitX) > 5 || Math.abs(unitY) > 5) {
                                // The source rectangle moves against the finger, divided by the
                                // zoom: dragging 30 px right at scale 2 shifts it by -15.
                                screenView.moveSourceRect(Math.round(unitX * -1 / screenView.getScale()), Math.round(unitY * -1 / screenView.getScale()));
                                lastX = event.getX();
                                lastY = event.getY();
                            }
                        }else if(touchState == windowDragState){
                            // Raw screen coordinates minus the touch offset inside the button keep
                            // the grabbed point under the finger.
                            floatWindow.moveTo(Math.round(event.getRawX()-downX), Math.round(event.getRawY()-downY));
                        }
                        break;
                }
                // Every event is consumed, so the button never passes touches on.
                return true;
            }
        });
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity
     * reachable; what 0 shows the text stored under "toast", what 1 finishes the activity.
     */
    static class MessageHandler extends Handler{
        private WeakReference<WatchActivity> activityRef;

        public MessageHandler(WatchActivity activity){
            this.activityRef=new WeakReference<WatchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case 0:
                    Bundle data=msg.getData();
                    String text=data.getString("toast");
                    activityRef.get().showToastText(text);
                    break;
                case 1:
                    activityRef.get().finish();
            }
        }
    }

    /**
     * Ignored after onStop; otherwise stops screen and control, then retries on a new thread so
     * the network work stays off the main thread.
     */
    @Override
    public void reconnect() {
        if(stopped)return;

        screenView.stopScreen();
        screenView.stopControl();

        new Thread(){
            @Override
            public void run(){
                // At most two attempts run in a row; each posts a reconnect toast through
                // messageHandler, since a toast has to be shown from the main thread.
                while(reconnectCount<2){
                    String log="开始第"+(reconnectCount+1)+"次重连";
                    Bundle data=new Bundle();
                    Message msg= Message.obtain();
                    msg.what=0;
                    msg.setData(data);
                    data.putString("toast", getString(R.string.reconnect));
                    messageHandler.sendMessage(msg);

                    ServerSession session=(ServerSession)getApp().getCache().get("connect");
                    // The cached session's socket and reader are cleared before the endpoint is
                    // looked up by serverId; if no endpoint is found, the activity finishes.
                    session.socket=null;
                    session.reader=null;

                    ConnectionEndpoint endpoint= EndpointRepository.getInstance().findEndpoint(session.serverId);
                    if(endpoint==null){
                        messageHandler.sendEmptyMessage(1);
                        return;
                    }
                    try {
                        // On success the new session replaces the cached one, the stream restarts
                        // on it, control restarts if enabled, and the count goes back to zero.
                        session=FileServerClient.openConnection(endpoint);

                        getApp().getCache().put("connect", session);
                        screenView.restartStream(session);
                        if(prefs.getBoolean("is_open_control", true))
                            screenView.startControl();

                        data=new Bundle();
                        msg= Message.obtain();
                        msg.what=0;
                        msg.setData(data);
                        data.putString("toast", getString(R.string.reconnect_success));
                        messageHandler.sendMessage(msg);

                        reconnectCount=0;
                        return;
                    }catch(IoException e){
                        // Only an IoException counts as retryable; an access error or any other
                        // exception finishes the activity at once.
                        reconnectCount++;
                    }catch(AccessException e){
                        messageHandler.sendEmptyMessage(1);
                        return;
                    }catch(Exception e){
                        messageHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                // Reached after the second failed attempt, so the activity finishes.
                messageHandler.sendEmptyMessage(1);
            }
        }.start();
    }
}

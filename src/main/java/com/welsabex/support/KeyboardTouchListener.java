/*
 * Turns touches on an on-screen keyboard into key press and release events, and lets the whole
 * keyboard be dragged around. The constructor registers one shared listener on the keyboard and on
 * the keys of six rows, then fills five id-to-code tables. onTouch runs the drag logic first, then
 * looks up the touched key and sends to the sink the host gives it on that touch. Modifier keys
 * toggle on each tap, other keys follow the finger, and toggling shift swaps the symbol key label
 * colours.
 */
package com.welsabex.support;

import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;

public class KeyboardTouchListener 
implements View.OnTouchListener {

	// key id -> AWT-style virtual key code
	private SparseIntArray modifierKeyCodes; 
	/**
	 * Once the modifier table has missed, the other four tables are searched in the order letters,
	 * functions, symbols, special keys. An absent id reads as 0, so no key may be given code 0.
	 */
	private SparseIntArray letterKeyCodes; 
	private SparseIntArray functionKeyCodes; 
	private SparseIntArray symbolKeyCodes; 
	private SparseIntArray specialKeyCodes; 

	private EventHost eventHost;
	private ViewGroup keyboardView;
	/**
	 * Drag state for one gesture: reset on down, updated on move, read on up.
	 */
	private boolean dragging;
	private float lastRawX;
	private float lastRawY;
	
	/**
	 * Must run on an inflated layout, since each row is found by id and cast to ViewGroup. Only
	 * direct children of those rows get the listener, so a key nested deeper would send nothing.
	 */
	public KeyboardTouchListener(EventHost eventHost, ViewGroup keyboardView) {
		
		this.eventHost = eventHost;
		this.keyboardView = keyboardView;
		
		keyboardView.setOnTouchListener(this);
				
		ViewGroup outerLayer;
		
		outerLayer = 
			(ViewGroup)keyboardView.findViewById(R.id.row_top);
		for (int i = 0; i < outerLayer.getChildCount(); i++) {
			outerLayer
			.getChildAt(i).setOnTouchListener(this);			
		}
		
		outerLayer = 
			(ViewGroup)keyboardView.findViewById(R.id.row_top_identity);
		for (int i = 0; i < outerLayer.getChildCount(); i++) {
			outerLayer
			.getChildAt(i).setOnTouchListener(this);			
		}
		
		outerLayer = 
			(ViewGroup)keyboardView.findViewById(R.id.row_standard_identity);
		for (int i = 0; i < outerLayer.getChildCount(); i++) {
			outerLayer
			.getChildAt(i).setOnTouchListener(this);			
		}
		
		outerLayer = 
			(ViewGroup)keyboardView.findViewById(R.id.row_bottom_identity);
		for (int i = 0; i < outerLayer.getChildCount(); i++) {
			outerLayer
			.getChildAt(i).setOnTouchListener(this);			
		}
		
		outerLayer = 
			(ViewGroup)keyboardView.findViewById(R.id.row_control_identity);
		for (int i = 0; i < outerLayer.getChildCount(); i++) {
			outerLayer
			.getChildAt(i).setOnTouchListener(this);			
		}
		
		outerLayer = 
			(ViewGroup)keyboardView.findViewById(R.id.row_navigation);
		for (int i = 0; i < outerLayer.getChildCount(); i++) {
			outerLayer
			.getChildAt(i).setOnTouchListener(this);			
		}
		
		modifierKeyCodes =
			new SparseIntArray();

		letterKeyCodes =
			new SparseIntArray();

		functionKeyCodes =
			new SparseIntArray();

		symbolKeyCodes =
			new SparseIntArray();

		specialKeyCodes =
			new SparseIntArray();

		modifierKeyCodes.put(
			R.id.caps,
			17);

		modifierKeyCodes.put(
			R.id.shift,
			16);

		modifierKeyCodes.put(
			R.id.alt,
			18);

		modifierKeyCodes.put(
			R.id.windows,
			524);

		letterKeyCodes.put(
			R.id.a,
			65);
		letterKeyCodes.put(
			R.id.b,
			66);
		letterKeyCodes.put(
			R.id.c,
			67);
		letterKeyCodes.put(
			R.id.d,
			68);
		letterKeyCodes.put(
			R.id.e,
			69);
		letterKeyCodes.put(
			R.id.f,
			70);
		letterKeyCodes.put(
			R.id.g,
			71);
		letterKeyCodes.put(
			R.id.h,
			72);
		letterKeyCodes.put(
			R.id.i,
			73);
		letterKeyCodes.put(
			R.id.j,
			74);
		letterKeyCodes.put(
			R.id.k,
			75);
		letterKeyCodes.put(
			R.id.l,
			76);
		letterKeyCodes.put(
			R.id.m,
			77);
		letterKeyCodes.put(
			R.id.n,
			78);
		letterKeyCodes.put(
			R.id.o,
			79);
		letterKeyCodes.put(
			R.id.p,
			80);
		letterKeyCodes.put(
			R.id.q,
			81);
		letterKeyCodes.put(
			R.id.r,
			82);
		letterKeyCodes.put(
			R.id.s,
			83);
		letterKeyCodes.put(
			R.id.t,
			84);
		letterKeyCodes.put(
			R.id.u,
			85);
		letterKeyCodes.put(
			R.id.v,
			86);
		letterKeyCodes.put(
			R.id.w,
			87);
		letterKeyCodes.put(
			R.id.x,
			88);
		letterKeyCodes.put(
			R.id.y,
			89);
		letterKeyCodes.put(
			R.id.z,
			90);

		functionKeyCodes.put(
			R.id.f1,
			112);
		functionKeyCodes.put(
			R.id.f2,
			113);
		functionKeyCodes.put(
			R.id.f3,
			114);
		functionKeyCodes.put(
			R.id.f4,
			115);
		functionKeyCodes.put(
			R.id.f5,
			116);
		functionKeyCodes.put(
			R.id.f6,
			117);
		functionKeyCodes.put(
			R.id.f7,
			118);
		functionKeyCodes.put(
			R.id.f8,
			119);
		functionKeyCodes.put(
			R.id.f9,
			120);
		functionKeyCodes.put(
			R.id.f10,
			121);
		functionKeyCodes.put(
			R.id.f11,
			122);
		functionKeyCodes.put(
			R.id.f12,
			123);

		// These ids are also the containers that highlightSymbols and resetSymbols recolour. The
		// first nine take 49 to 57 in order, and the closing parenthesis takes 48.
		symbolKeyCodes.put(
			R.id.symbol_bang,
			49);
		symbolKeyCodes.put(
			R.id.symbol_at,
			50);
		symbolKeyCodes.put(
			R.id.symbol_hash,
			51);
		symbolKeyCodes.put(
			R.id.symbol_dollar,
			52);
		symbolKeyCodes.put(
			R.id.symbol_percent,
			53);
		symbolKeyCodes.put(
			R.id.symbol_caret,
			54);
		symbolKeyCodes.put(
			R.id.symbol_ampersand,
			55);
		symbolKeyCodes.put(
			R.id.symbol_star,
			56);
		symbolKeyCodes.put(
			R.id.symbol_paren_left,
			57);
		symbolKeyCodes.put(
			R.id.symbol_paren_right,
			48);
		symbolKeyCodes.put(
			R.id.symbol_grave,
			192);
		symbolKeyCodes.put(
			R.id.symbol_dash,
			45);
		symbolKeyCodes.put(
			R.id.symbol_plus,
			61);
		symbolKeyCodes.put(
			R.id.symbol_bracket_left,
			91);
		symbolKeyCodes.put(
			R.id.symbol_bracket_right,
			93);
		symbolKeyCodes.put(
			R.id.symbol_backslash,
			92);
		symbolKeyCodes.put(
			R.id.symbol_semicolon,
			59);
		symbolKeyCodes.put(
			R.id.symbol_quote,
			222);
		symbolKeyCodes.put(
			R.id.symbol_comma,
			44);
		symbolKeyCodes.put(
			R.id.symbol_period,
			46);
		symbolKeyCodes.put(
			R.id.symbol_slash,
			47);

		specialKeyCodes.put(
			R.id.tab,
			9);
		specialKeyCodes.put(
			R.id.esc,
			27);
		specialKeyCodes.put(
			R.id.backspace,
			8);
		specialKeyCodes.put(
			R.id.enter,
			10);
		specialKeyCodes.put(
			R.id.space,
			32);
		specialKeyCodes.put(
			R.id.insert,
			155);
		specialKeyCodes.put(
			R.id.home,
			36);
		specialKeyCodes.put(
			R.id.end,
			35);
		specialKeyCodes.put(
			R.id.pgup,
			33);
		specialKeyCodes.put(
			R.id.pgdown,
			34);
		specialKeyCodes.put(
			R.id.delete,
			127);

		specialKeyCodes.put(
			R.id.direction_left,
			37);
		specialKeyCodes.put(
			R.id.direction_right,
			39);
		specialKeyCodes.put(
			R.id.direction_up,
			38);
		specialKeyCodes.put(
			R.id.direction_down,
			40);
		specialKeyCodes.put(
			R.id.direction_mode,
			20);

	}
	
	/**
	 * Runs when shift is toggled on and gives the first and second label of every symbol key one
	 * colour each; resetSymbols applies the same two colours the other way round. Each symbol id
	 * must name a ViewGroup whose first two children are TextViews, or the casts fail.
	 */
	private void highlightSymbols() {
		for (
			int i = 0; 
			i < symbolKeyCodes.size(); 
			i++) {
			
			int id = symbolKeyCodes.keyAt(i);

			ViewGroup container = 
				(ViewGroup)keyboardView
				.findViewById(id);

			TextView primary =
				(TextView)container.getChildAt(0);

			TextView secondary =
				(TextView)container.getChildAt(1);
			
			primary.setTextColor(
				keyboardView
				.getResources()
				.getColor(2131034482));
			
			secondary.setTextColor(
					keyboardView
					.getResources()
					.getColor(2131034140));
			
		}
		
	}

	private void resetSymbols() {
		for (
			int i = 0; 
			i < symbolKeyCodes.size(); 
			i++) {
			
			int id = symbolKeyCodes.keyAt(i);

			ViewGroup container = 
				(ViewGroup)keyboardView
				.findViewById(id);

			TextView primary =
				(TextView)container.getChildAt(0);

			TextView secondary =
				(TextView)container.getChildAt(1);
			
			primary.setTextColor(
				keyboardView
				.getResources()
				.getColor(2131034140));
			
			secondary.setTextColor(
					keyboardView
					.getResources()
					.getColor(2131034482));
			
		}
		
	}

	/**
	 * Always returns true, so each touch is consumed. The drag block runs for every view, so a
	 * drag started on a key still moves the whole keyboard.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Deltas are measured from the down point until dragging starts, since the last
			// position is refreshed only while dragging. For example, down at x 100 then a move to
			// x 160 gives deltaX -60, which passes the 50 pixel threshold and shifts the keyboard
			// 60 pixels right.
			float deltaX = lastRawX - event.getRawX();
			float deltaY = lastRawY - event.getRawY();
			// Dragging never starts while the is_show_fix_keyboard preference is true.
			if ((Math.abs(deltaX) > 50 || Math.abs(deltaY) > 50) && (!WpApplication.getInstance().prefs.getBoolean("is_show_fix_keyboard", false))) {
				dragging = true;
			}
			
			if (dragging) {
				keyboardView.setX(keyboardView.getX() - deltaX);
				keyboardView.setY(keyboardView.getY() - deltaY);
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
			}
			
		} else if (action == MotionEvent.ACTION_UP) {
			// The position is saved under KEYBOARD_X and KEYBOARD_Y only after a real drag.
			if (dragging) {
				WpApplication.getInstance().editor.putFloat("KEYBOARD_X", keyboardView.getX());
				WpApplication.getInstance().editor.putFloat("KEYBOARD_Y", keyboardView.getY());
				WpApplication.getInstance().editor.commit();
			}
			// On every release, dragged or not, verifyLicense is called with the keyboard's
			// context whenever ensureLicensed returns false.
			if (!WpApplication.getInstance().ensureLicensed()) WpApplication.verifyLicense(keyboardView.getContext());
		}
		
		// Touches on the keyboard background stop here, so they can only drag it.
		if (v == keyboardView) {
			return true;
		}

		MessageSink eventSink =
			eventHost.getSendTcpEvent();

		// Without a sink the touch is still consumed, so dragging above keeps working when no
		// events can be sent.
		if (eventSink == null) {
			return true;
		}

		boolean isKeyDown =
			true;

		// Moves never send events. Down presses, up or cancel releases, and any other action keeps
		// the initial true.
		switch (action) {

		case MotionEvent.ACTION_MOVE:
			return true;

		case MotionEvent.ACTION_DOWN:
			isKeyDown = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isKeyDown = false;
			break;

		default:
			break;
		}

		int id =
			v.getId();


		// 1. Handle Modifiers

		int modifierCode =
			modifierKeyCodes.get(id);

		// A zero result means the id is not a modifier, since SparseIntArray returns 0 for a
		// missing key.
		if (modifierCode != 0) {

			// Only the down event matters, and up or cancel falls through to the return below. The
			// "press" tag records whether the modifier is held, and each tap flips the tag, the
			// background and, for shift, the symbol colours, then sends the matching press or
			// release.
			if (isKeyDown) {

				Object tag = v.getTag();

				if ("press".equals(tag)) {
					v.setTag(null);
					v.setBackgroundResource(
						2131165347); // normal key background
					if (id == R.id.shift) {
						resetSymbols();						
					}
					eventSink.releaseKey(modifierCode);
				}

				else {

					v.setTag("press");
					v.setBackgroundResource(
						2131165348); // pressed key background
					if (id == R.id.shift) {
						highlightSymbols();
					}
					eventSink.pressKey(modifierCode);

				}

			}

			return true;

		}


		// 2. Handle Other Keys

		int keyCode =
			letterKeyCodes.get(id);

		// When no table has the id, keyCode stays 0 and the sink receives that value.
		if (keyCode == 0)
			keyCode = functionKeyCodes.get(id);

		if (keyCode == 0)
			keyCode = symbolKeyCodes.get(id);

		if (keyCode == 0)
			keyCode = specialKeyCodes.get(id);

		// Down shows the pressed background and presses the key; up or cancel restores the normal
		// background and releases it.
		if (isKeyDown) {

			v.setBackgroundResource(
					2131165348);

			eventSink.pressKey(keyCode);

		} else {

			v.setBackgroundResource(
					2131165347);

			eventSink.releaseKey(keyCode);

		}

		return true;

	}

}

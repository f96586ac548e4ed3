/*
 * Every button event carries the button and a point, while move carries only the point. A press
 * leaves the button held on the PC until the matching tap sends the release, so the two must come
 * in pairs.
 */
package com.welsabex.support;

/**
 * Mouse events for the PC, in remote screen pixels. The method names don't tell which mouse event
 * each one sends; the comments do (MouseTouchListener makes them from the touches).
 */
public interface EventSender {

    /** Moves the cursor. */
    void move(int x, int y);

    /** Button down (held after a tap, until the finger lifts). */
    void press(int button, int x, int y);

    /** Double click (two quick taps). */
    void release(int button, int x, int y);

    /** Button up (the lift that ends a press). */
    void tap(int button, int x, int y);

    /** Single click (a tap not followed by a second one). */
    void longPress(int button, int x, int y);

    void close();
}

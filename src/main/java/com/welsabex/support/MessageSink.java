/*
 * Declares the control messages a screen session sends to the PC. enable and disable gate only the
 * input messages, so control can be switched off while view, quality and frame-rate updates keep
 * flowing.
 */
package com.welsabex.support;

/**
 * Messages to the PC on the screen session's socket. Key, text and mouse-button messages are sent
 * only while enabled (control on); the others always.
 */
public interface MessageSink {

    void enable();

    void disable();

    /** The visible part of the remote screen: scale in percent, then left, top, width, height. */
    void sendGesture(int scalePercent, int left, int top, int width, int height);

    void sendToggle(boolean lanModel);

    /** 1 low, 2 normal, 3 high. */
    void sendQuality(byte quality);

    /** A frame-rate hint. */
    void sendFloat(float value);

    /** AWT virtual key codes. */
    void pressKey(int keyCode);

    void releaseKey(int keyCode);

    void sendText(String text);

    /** AWT button masks: 16 left, 8 middle, 4 right. */
    void pressMouse(int button);

    void releaseMouse(int button);
}

/*
 * Gives the input and streaming classes one view of the remote screen: listeners for scale and
 * mouse changes, the two event senders, rectangles and point conversions, and start, stop and
 * release calls. The frame stream and control are separate lifecycles, each with its own query
 * (isConnected, isControlStarted).
 */
package com.welsabex.support;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * The remote screen as the mouse, keyboard and stream classes see it. ScreenSurfaceView
 * implements it; getContext, getWidth and getHeight come from View.
 */
public interface EventHost {

    interface OnScaleChangeListener {
        void onScaleChanged(float scale);
    }

    interface OnMouseEventListener {
        /** pressed is true when a button goes down, false when it is released or clicked. */
        void onMouseState(boolean pressed, int button);
    }

    Context getContext();

    int getWidth();

    int getHeight();

    void setOnScaleChangeListener(OnScaleChangeListener listener);

    OnScaleChangeListener getOnScaleChangeListener();

    void setOnMouseEventListener(OnMouseEventListener listener);

    OnMouseEventListener getOnMouseEventListener();

    EventSender getSendEvent();

    MessageSink getSendTcpEvent();

    Rect getsRect();

    Rect getdRect();

    Rect getScreenRealRect();

    Point getMouseLocation();

    Point clampToScreen(int x, int y);

    Point toSourcePoint(int x, int y);

    Point toScreenPoint(int x, int y);

    float getScale();

    void setControlModel(int controlModel);

    int getControlModel();

    int getMouseBtn();

    void setIsAutoMousePoint(boolean isAutoMousePoint);

    boolean isAutoMousePoint();

    void setIsShowMousePoint(boolean isShowMousePoint);

    void setIsShowFrame(boolean isShowFrame);

    void setMousePointDrawable(int resid);

    boolean isLanModel();

    void setLanModel(boolean lanModel);

    void setQuality(byte quality);

    /**
     * Takes the session and the starting scale; restartStream reuses a session and is declared to
     * throw, so callers must handle its failure.
     */
    void startStream(ServerSession serverSession, float scale);

    void restartStream(ServerSession serverSession) throws Exception;

    void stopScreen();

    void release();

    boolean isReleased();

    /** True while the frame stream of a session is running. */
    boolean isConnected();

    /**
     * Declared to throw any Exception, so callers must catch a failed start of control.
     */
    void startControl() throws Exception;

    void stopControl();

    boolean isControlStarted();

    /**
     * A frame's bytes, together with its scale and the PC's cursor position for that frame.
     */
    void receiveFrame(byte[] img, float scale, int mouseX, int mouseY);

    void setScaleBaseCenter(float scale);

    void setScaleAt(float scale, int x, int y);

    void updateMousePoint(int x, int y);

    void moveSourceRect(int x, int y);

    void fitWidth();

    void fitHeight();
}

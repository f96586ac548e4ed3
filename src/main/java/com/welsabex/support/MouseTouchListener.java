/*
 * Converts touches on an EventHost view into remote mouse actions sent through the view's
 * send-event object, skipping any send while that object is null. onTouch records each gesture's
 * start and turns one-finger moves into cursor drags and two-finger moves into pinch zoom. After
 * startTouchHandling, a MouseClickThread also gets down and up events, sorts them into single
 * taps, double taps and tap-and-hold, and calls pressAt, releaseAt, tapAt or longPressAt from its
 * own thread. Control model 1 moves the cursor by finger deltas like a touchpad; model 2 maps each
 * touch point straight to a source point.
 */
package com.welsabex.support;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.pw.pccontrol.WpApplication;

import java.util.Vector;

/**
 * 鼠标View触摸事件监听
 */
public class MouseTouchListener implements View.OnTouchListener {

    //鼠标按压位置
    private int pressX;
    /**
     * Screen position of the cursor at ACTION_DOWN; keepMouseVisible only pans the view while this
     * point lies inside getdRect.
     */
    private int pressY;

    //上次触屏位置X
    private float lastX = 0f;
    //上次触屏位置Y
    private float lastY = 0f;

    //双指事件，第二根手指记录X（用于双指缩放操作）
    private float secondX = 0f;
    //双指事件，第二根手指记录Y
    private float secondY = 0f;

    //触屏灵敏度
    private float sensitivity = 1f;

    //触屏处理是否已启动
    private boolean touchStarted = false;

    //双指缩放中心位置X
    private int pinchX = 0;
    //双指缩放中心位置Y
    private int pinchY = 0;
    //双指缩放，最近一次两指距离
    private float lastSpan = 0;

    //刚才是否发生了缩放
    private boolean scaling = false;

    /**
     * Null until startTouchHandling and again after stopTouchHandling; onTouch uses it only while
     * touchStarted is true, which is set after the thread is created and cleared when it is
     * dropped.
     */
    private MouseClickThread clickThread;
    private EventHost mouseView;

    /**
     * Saved at ACTION_DOWN and restored at ACTION_UP, because ACTION_MOVE turns auto mouse point
     * off during a handled drag.
     */
    private boolean autoMousePointBackup;

    /**
     * onTouch casts its View argument only to save and restore the auto-point state; every mouse
     * action goes through this stored view.
     */
    public MouseTouchListener(EventHost view) {
        mouseView = view;
    }

    /**
     * 在给定坐标模拟一次鼠标按下事件<br>
     * 不立即释放，直到收到了松开事件
     *
     * @param x 视图坐标X
     * @param y 视图坐标Y
     */
    private void pressAt(int x, int y) {

        // The listener hears of the press before any mapping, even when model 2 then finds no
        // source point and sends nothing.
        if (mouseView.getOnMouseEventListener() != null) {
            mouseView.getOnMouseEventListener().onMouseState(true, mouseView.getMouseBtn());
        }

        // Model 1 presses at the current cursor and ignores x and y; model 2 maps x,y to a source
        // point, moves the cursor there and then presses. Any other model value only notifies the
        // listener. releaseAt, tapAt and longPressAt follow the same pattern.
        switch (mouseView.getControlModel()) {
            case 1: {
                Point mouseLocation = mouseView.getMouseLocation();
                if (mouseView.getSendEvent() != null) {
                    mouseView.getSendEvent().press(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                }
            }
            break;
            case 2: {
                Point mouseLocation = mouseView.toSourcePoint(x, y);
                if (mouseLocation != null) {
                    mouseView.updateMousePoint(mouseLocation.x, mouseLocation.y);
                    if (mouseView.getSendEvent() != null) {
                        mouseView.getSendEvent().press(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                    }
                }
            }
            break;
        }
    }

    /**
     * 处理手指拖动事件
     */
    private void handleDrag(MotionEvent event) {
        switch (mouseView.getControlModel()) {
            case 1: {
                //触摸板模式，下面的代码通过手指的拖动实现鼠标移动操作
                float left = event.getX();
                float top = event.getY();
                // The finger delta is scaled by sensitivity and divided by the view scale: at
                // scale 2 a 10px swipe moves the cursor round(10*1/2)=5 source pixels.
                int offsetX = Math.round((left - lastX) * sensitivity / mouseView.getScale());
                int offsetY = Math.round((top - lastY) * sensitivity / mouseView.getScale());
                // The reference point advances only in model 1; model 2 uses absolute positions
                // and needs no previous point.
                lastX = event.getX();
                lastY = event.getY();
                Point mouseLocation = mouseView.getMouseLocation();
                int x = mouseLocation.x + offsetX;
                int y = mouseLocation.y + offsetY;
                //鼠标不能超出屏幕范围
                Point point = mouseView.clampToScreen(x, y);
                x = point.x;
                y = point.y;
                mouseView.updateMousePoint(x, y);

                if (mouseView.getSendEvent() != null) {
                    mouseView.getSendEvent().move(x, y);
                }

                //保持鼠标在屏幕可视范围内
                keepMouseVisible();
            }
            break;
            case 2: {
                //触屏/笔模型，下面的代码通过手指拖动实现鼠标移动操作
                int eventX = Math.round(event.getX());
                int eventY = Math.round(event.getY());
                Point mouseLocation = mouseView.toSourcePoint(eventX, eventY);
                // A touch that maps to no source point is dropped: no cursor update, no move sent
                // and no panning.
                if (mouseLocation == null) break;
                int x = mouseLocation.x;
                int y = mouseLocation.y;
                mouseView.updateMousePoint(x, y);
                if (mouseView.getSendEvent() != null) {
                    mouseView.getSendEvent().move(x, y);
                }

                //保持鼠标在屏幕可视范围内
                keepMouseVisible();
            }
            break;
        }
    }

    /**
     * 在给定坐标发送一次鼠标松开事件
     *
     * @param x 视图坐标X
     * @param y 视图坐标Y
     */
    private void releaseAt(int x, int y) {

        // Reports the button as up, then sends release at the current cursor (model 1) or at the
        // mapped point (model 2).
        if (mouseView.getOnMouseEventListener() != null) {
            mouseView.getOnMouseEventListener().onMouseState(false, mouseView.getMouseBtn());
        }

        switch (mouseView.getControlModel()) {
            case 1: {
                Point mouseLocation = mouseView.getMouseLocation();
                if (mouseView.getSendEvent() != null) {
                    mouseView.getSendEvent().release(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                }
            }
            break;
            case 2: {
                Point mouseLocation = mouseView.toSourcePoint(x, y);
                if (mouseLocation != null) {
                    mouseView.updateMousePoint(mouseLocation.x, mouseLocation.y);

                    if (mouseView.getSendEvent() != null) {
                        mouseView.getSendEvent().release(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                    }
                }
            }
            break;
        }
    }

    /**
     * 在给定坐标发送一次鼠标单击事件
     */
    private void tapAt(int x, int y) {

        // Also reports the button as up; onUp calls this once a hold has been turned into a press.
        if (mouseView.getOnMouseEventListener() != null) {
            mouseView.getOnMouseEventListener().onMouseState(false, mouseView.getMouseBtn());
        }

        switch (mouseView.getControlModel()) {
            case 1: {
                Point mouseLocation = mouseView.getMouseLocation();
                if (mouseView.getSendEvent() != null) {
                    mouseView.getSendEvent().tap(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                }
            }
            break;
            case 2: {
                Point mouseLocation = mouseView.toSourcePoint(x, y);
                if (mouseLocation != null) {
                    mouseView.updateMousePoint(mouseLocation.x, mouseLocation.y);

                    if (mouseView.getSendEvent() != null) {
                        mouseView.getSendEvent().tap(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                    }
                }
            }
            break;
        }
    }

    /**
     * 保持鼠标在屏幕可视范围内
     */
    private void keepMouseVisible() {
        //如果鼠标不是在屏幕内，不自动把鼠标移动到可视范围
        if (!mouseView.getdRect().contains(pressX, pressY)) {
            return;
        }
        //保持鼠标位置在屏幕的可视范围内
        Point mouseLocation = mouseView.getMouseLocation();
        Point point = mouseView.toScreenPoint(mouseLocation.x, mouseLocation.y);
        int outOffsetX = 0;
        int outOffsetY = 0;
        // One margin, 10% of the device screen width, is used for both axes: on a 1080px-wide
        // screen the cursor must come within 108px of a view edge to pan.
        int offsetx = (int) (WpApplication.screenWidth * 0.1);
        // Pans toward a side only while the source rect still has room before the real screen
        // rect's edge on that side.
        if (point.x > mouseView.getWidth() - offsetx && mouseView.getsRect().right < mouseView.getScreenRealRect().right) {
            // The shift is how far the cursor sits past the margin: point.x 1000 in a 1080px view
            // gives 1000 - (1080 - 108) = 28.
            outOffsetX = point.x - (mouseView.getWidth() - offsetx);
        } else if (point.x < offsetx && mouseView.getsRect().left > mouseView.getScreenRealRect().left) {
            outOffsetX = point.x - offsetx;
        }
        if (point.y > mouseView.getHeight() - offsetx && mouseView.getsRect().bottom < mouseView.getScreenRealRect().bottom) {
            outOffsetY = point.y - (mouseView.getHeight() - offsetx);
        } else if (point.y < offsetx && mouseView.getsRect().top > mouseView.getScreenRealRect().top) {
            outOffsetY = point.y - offsetx;
        }
        if (outOffsetX != 0 || outOffsetY != 0) {
            // View pixels are divided by the scale to get source pixels, so 28 at scale 2 moves
            // the source rect by 14.
            mouseView.moveSourceRect(Math.round(outOffsetX / mouseView.getScale()), Math.round(outOffsetY / mouseView.getScale()));//鼠标位置越出屏幕范围，让触屏随动
        }
    }

    /**
     * 处理多点触笔，手势操作
     */
    private void handleMultiTouch(MotionEvent event) {
        switch (event.getPointerCount()) {
            case 2:
                //双指事件
                float span = (float) MathUtils.distance(event.getX(1), event.getY(1),
                        event.getX(), event.getY());
                float offsetSpan = 0;

                // Zero stands for no span recorded yet; it and a zero span are replaced by 1, so
                // the difference below is always defined.
                if (lastSpan == 0) {
                    lastSpan = 1;
                }

                if (span == 0) {
                    span = 1;
                    offsetSpan = Math.abs(span - lastSpan);
                } else {
                    offsetSpan = Math.abs(span - lastSpan);
                }
                // Zoom steps only once the span has moved more than 10px since the last applied
                // step; each whole 10px adds a factor of 1.01, so a 35px change gives 3 steps and
                // a zoom of 1.01^3, about 1.0303.
                if (offsetSpan > 10f) {
                    float factor = 1.01f;
                    //计算缩放系数
                    float steps = (int) (offsetSpan / 10f);
                    float zoom = (float) Math.pow(factor, steps);

                    // Stays true until the next ACTION_DOWN, so the finger left on the screen
                    // after a pinch cannot drag the cursor.
                    scaling = true;
                    //两指距离变大则放大，否则缩小
                    if (span - lastSpan > 0) {
                        // The pivot is the midpoint fixed at ACTION_POINTER_DOWN, not the fingers'
                        // current midpoint.
                        mouseView.setScaleAt(mouseView.getScale() * zoom, pinchX, pinchY);

                    } else {
                        mouseView.setScaleAt(mouseView.getScale() / zoom, pinchX, pinchY);
                    }
                    // lastSpan moves only when a step is applied, so a slow spread adds up until
                    // it passes 10px.
                    lastSpan = span;

                    if (mouseView.getOnScaleChangeListener() != null) {
                        mouseView.getOnScaleChangeListener().onScaleChanged(mouseView.getScale());
                    }
                }

                break;
            // Single-finger drags also need the click thread running; before startTouchHandling
            // these moves are ignored.
            case 1:
                //单指拖动
                if (!touchStarted || scaling) {
                    //刚才发生了双指缩放，忽略掉这次移动
                } else {
                    //单指移动，可以拖动鼠标
                    handleDrag(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在给定坐标发送一次鼠标长按事件
     */
    private void longPressAt(int x, int y) {

        // Reports the button as up before sending; the click thread calls this for each queued
        // short press.
        if (mouseView.getOnMouseEventListener() != null) {
            mouseView.getOnMouseEventListener().onMouseState(false, mouseView.getMouseBtn());
        }

        switch (mouseView.getControlModel()) {
            case 1: {
                Point mouseLocation = mouseView.getMouseLocation();
                if (mouseView.getSendEvent() != null) {
                    mouseView.getSendEvent().longPress(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                }
            }
            break;
            case 2: {
                Point mouseLocation = mouseView.toSourcePoint(x, y);
                if (mouseLocation != null) {
                    mouseView.updateMousePoint(mouseLocation.x, mouseLocation.y);

                    if (mouseView.getSendEvent() != null) {
                        mouseView.getSendEvent().longPress(mouseView.getMouseBtn(), mouseLocation.x, mouseLocation.y);
                    }
                }
            }
            break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        EventHost view = (EventHost) v;

        // ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN matches for whichever
        // finger is added.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN://手指按下(触摸开始)，多指事件这里仅触发第一根手指
            {
                // Down and up events reach the click thread only while it runs.
                if (touchStarted) {
                    clickThread.onDown(event);
                }

                //备份鼠标微调状态
                autoMousePointBackup = view.isAutoMousePoint();
                //记录本次操作的起点
                lastX = event.getX();
                lastY = event.getY();

                secondX = 0f;
                secondY = 0f;

                pinchX = 0;
                pinchY = 0;

                scaling = false;

                //记录按下时鼠标的屏幕位置
                Point mouseLocation = mouseView.getMouseLocation();
                Point screenPoint = mouseView.toScreenPoint(mouseLocation.x, mouseLocation.y);
                pressX = screenPoint.x;
                pressY = screenPoint.y;

                break;

            }
            case MotionEvent.ACTION_UP://手指松开(触摸结束)
                if (touchStarted) {
                    clickThread.onUp(event);
                }

                //触屏结束，恢复鼠标微调状态
                view.setIsAutoMousePoint(autoMousePointBackup);
                break;

            case MotionEvent.ACTION_POINTER_DOWN://第二根手指按下
                //第二根手指坐标取值
                secondX = event.getX(1);
                secondY = event.getY(1);
                pinchX = Math.round((lastX + secondX) / 2f);
                pinchY = Math.round((lastY + secondY) / 2f);

                //求两指间距离
                lastSpan = (float) MathUtils.distance(event.getX(1), event.getY(1),
                        event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE://手指移动
                //拖动时关闭鼠标微调
                if (touchStarted) {
                    view.setIsAutoMousePoint(false);
                }
                // Moves reach handleMultiTouch whether or not the click thread runs; without it
                // only pinch zoom has an effect.
                handleMultiTouch(event);
                break;

        }
        // Consuming ACTION_DOWN is what makes the view deliver the rest of the gesture here.
        return true;//消费掉事件
    }

    /**
     * 关闭触屏控制线程
     */
    public void stopTouchHandling() {
        //关闭监测线程
        if (clickThread != null) {
            // stopThread sets running to false and interrupts, so the thread leaves its loop at
            // the next check of running.
            clickThread.stopThread();
            clickThread = null;
        }
        touchStarted = false;
    }

    /**
     * 启动监测线程，开始处理触屏事件
     */
    public void startTouchHandling() {

        //先停掉原来的
        if (clickThread != null) {
            // The old thread is stopped and a fresh one always replaces it, since a finished
            // Thread cannot be started again.
            clickThread.stopThread();
        }

        //启动新的线程
        clickThread = new MouseClickThread(mouseView);
        clickThread.start();
        touchStarted = true;
    }

    /**
     * 用一个线程来捕捉短按、长按事件
     */
    private class MouseClickThread extends Thread {
        //最大可识别的短按时长
        private int maxClickDurationMs = 120;
        /**
         * Times and points of the last down and up; in model 1 the points are the cursor's screen
         * position, in model 2 the finger's.
         */
        private long upTime;
        private long downTime;
        private int downX;
        private int downY;
        private int upX;
        private int upY;

        /**
         * Used only for wait(); nothing calls notify on it, so the thread wakes through
         * interrupt() from onDown, onUp or stopThread, which makes wait() throw
         * InterruptedException.
         */
        private Object lock = new Object();
        private EventHost view;
        private boolean running = true;
        /**
         * True while a finger is down; the thread reads it after the 200ms window to choose
         * between a hold and a plain tap.
         */
        private boolean pendingLongPress = false;
        /**
         * Set by the thread when a hold turns into a press; onUp then sends the matching tapAt and
         * clears it.
         */
        private boolean longPressFired = false;
        /** 是否处于短按识别窗口内（可被连续短按打断） */
        private boolean inClickWindow = false;
        //Vector内部自带同步
        private Vector<TouchPoint> pendingTouches;

        public MouseClickThread(EventHost mouseView) {
            view = mouseView;
            this.setName("MouseClickThread");
            pendingTouches = new Vector<>();
        }

        @Override
        public void run() {
            // Three traces. Single tap: onUp queues a point and interrupts; the 200ms window
            // passes with no finger down, and the point goes to longPressAt. Double tap: a down
            // near the last point interrupts the window, the 120ms hold wait starts, and the
            // second up interrupts it, leaving two close points that become one releaseAt. Tap
            // then hold: the 120ms passes with the finger still down, so the queue is cleared and
            // pressAt fires.
            while (running) {
                try {
                    synchronized (lock) {
                        lock.wait();
                        if (!running) {
                            return;
                        }
                    }
                } catch (InterruptedException ie) {
                }
                //被唤醒后等待200毫秒，期间可被新的按下事件打断
                try {
                    // inClickWindow lets onDown tell whether this sleep is running, so only a down
                    // inside the window cuts it short.
                    inClickWindow = true;
                    Thread.sleep(200);
                } catch (InterruptedException e) {

                }
                inClickWindow = false;
                // Reset on each pass; only a completed hold wait below sets it again.
                longPressFired = false;

                if (pendingLongPress) {
                    //时间截止，按下的键没有松开，应该模拟为鼠标长按事件
                    try {
                        // maxClickDurationMs doubles as the hold delay: 120ms with the finger
                        // still down counts as a hold.
                        Thread.sleep(maxClickDurationMs);
                        //长按事件已触发，标记下
                        longPressFired = true;
                        // The queued tap that started this gesture is dropped, so it is not also
                        // dispatched as a click.
                        pendingTouches.clear();
                        pressAt(downX, downY);
                    } catch (InterruptedException e) {
                        //等待被打断，取消长按
                        longPressFired = false;
                    }
                }
                //两次点击距离很近时发送松开事件
                if (pendingTouches.size() > 1) {
                    TouchPoint point1 = pendingTouches.get(0);
                    TouchPoint point2 = pendingTouches.get(1);
                    double distance = MathUtils.distance(point1.x, point1.y, point2.x, point2.y);
                    if (((int) distance) < 10) {
                        //10个像素以内的两次点击
                        releaseAt(point1.x, point1.y);
                        pendingTouches.remove(point1);
                        pendingTouches.remove(point2);
                    }
                }
                // A copy is handled and only its points removed, so a click that onUp adds meanwhile
                // is neither lost nor breaks the loop; it is handled on the next pass.
                Vector<TouchPoint> handled = new Vector<>(pendingTouches);
                try {
                    //处理短按
                    for (TouchPoint te : handled) {
                        switch (te.action) {
                            case 3:
                                // Action 3 is the only type onUp queues, and it is dispatched
                                // through longPressAt.
                                longPressAt(te.x, te.y);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                pendingTouches.removeAll(handled);
            }
        }

        public void stopThread() {
            running = false;
            this.interrupt();
        }

        /**
         * 按下事件
         * 在手指按下时调用
         */
        public synchronized void onDown(MotionEvent event) {
            // Multi-finger downs are ignored and leave pendingLongPress as it was.
            if (event.getPointerCount() != 1) {
                //如果当前是多指事件，直接返回
                return;
            }

            pendingLongPress = true;

            switch (view.getControlModel()) {
                case 1: {
                    Point mouseLocation = view.getMouseLocation();
                    Point screenPoint = view.toScreenPoint(mouseLocation.x, mouseLocation.y);
                    downX = screenPoint.x;
                    downY = screenPoint.y;
                }
                break;
                case 2: {
                    downX = Math.round(event.getX());
                    downY = Math.round(event.getY());
                }
                break;
            }

            downTime = System.currentTimeMillis();

            // An empty queue makes get(-1) throw, and the catch also interrupts, so a down inside
            // the window with no queued point ends the sleep early too.
            if (inClickWindow) {
                try {
                    //在短按识别窗口内，与上次点击距离很近则打断等待
                    TouchPoint lastPoint = pendingTouches.get(pendingTouches.size() - 1);
                    double distance = MathUtils.distance(downX, downY, lastPoint.x, lastPoint.y);
                    if (((int) distance) < 10) {
                        this.interrupt();
                    }
                } catch (Exception e) {
                    this.interrupt();
                }

            }
        }

        /**
         * 松开事件，在手指抬起时调用
         */
        public synchronized void onUp(MotionEvent event) {
            //如果是多指，当前不支持
            if (event.getPointerCount() != 1) {
                return;
            }

            pendingLongPress = false;

            switch (view.getControlModel()) {
                case 1: {
                    Point mouseLocation = view.getMouseLocation();
                    Point screenPoint = view.toScreenPoint(mouseLocation.x, mouseLocation.y);
                    upX = screenPoint.x;
                    upY = screenPoint.y;
                }
                break;
                case 2: {
                    upX = Math.round(event.getX());
                    upY = Math.round(event.getY());
                }
                break;
            }

            upTime = System.currentTimeMillis();

            int distance = (int) MathUtils.distance(upX, upY, downX, downY);

            // Short press: under 120ms and under 10px between down and up, e.g. 80ms and 4px
            // qualifies, while 150ms does not. Only then is the thread interrupted.
            if (upTime - downTime < maxClickDurationMs && distance < 10) {
                //手指点下和抬起时，距离较近(10像素以内)
                //识别为短按
                TouchPoint te = new TouchPoint(upTime, upX, upY, 3);
                pendingTouches.add(te);
                this.interrupt();
            }

            // The up that ends a hold is sent through tapAt.
            if (longPressFired) {
                //长按事件已发生，模拟一次鼠标放开事件
                tapAt(upX, upY);
                longPressFired = false;
            }
        }
    }

    //记录短按的时间点、坐标和事件类型
    private class TouchPoint {
        /**
         * Queued by onUp and read and removed only by the click thread; x and y are the
         * coordinates onUp took for the current control model.
         */
        public long timestamp = 0;
        //点击事件X
        public int x = 0;
        //点击事件Y
        public int y = 0;
        //事件类型，3 表示短按
        public int action = 1;

        public TouchPoint(long timestamp, int x, int y, int action) {
            this.timestamp = timestamp;
            this.x = x;
            this.y = y;
            this.action = action;
        }
    }
}

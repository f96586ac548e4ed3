/*
 * Reports each ACTION_DOWN that passes through this layout's intercept step to an optional
 * listener. The event is not consumed: the super result is still returned, so children keep
 * receiving the touch as usual.
 */
package com.pw.pccontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class IntercepterRelativeLayout extends RelativeLayout {

    private OnTouchDownListener touchDownListener;

    public IntercepterRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntercepterRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is forwarded, so the listener hears once per gesture and not for
        // each move.
        if (touchDownListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownListener.onTouchDown(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnTouchDownListener(OnTouchDownListener l) {
        touchDownListener = l;
    }

    public interface OnTouchDownListener {
        void onTouchDown(MotionEvent me);
    }
}

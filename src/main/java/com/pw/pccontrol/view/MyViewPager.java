/*
 * ViewPager that forwards every size change to a single optional listener. GuidePopup uses it to
 * defer measuring until the pager has a real size.
 */
package com.pw.pccontrol.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {

    private OnResizeListener sizeChangedListener;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The super call runs first, so the pager has already applied the new size when the
        // listener is called.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onResize(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnResizeListener l) {
        sizeChangedListener = l;
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
}

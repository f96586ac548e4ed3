/*
 * Declares a FrameLayout subclass with the two standard constructors and no behaviour of its own,
 * so it lays out its children exactly as FrameLayout does.
 */
package com.welsabex.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of baseui_activity_base: BaseActivity lays its toolbar and content containers in it
 * with FrameLayout parameters.
 */
public class ListenTouchLayout extends FrameLayout {

    public ListenTouchLayout(Context context) {
        super(context);
    }

    public ListenTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

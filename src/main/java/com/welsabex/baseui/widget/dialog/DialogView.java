/*
 * Inflates baseui_vw_dialog_base and exposes its title, buttons, dividers and upper section as
 * public fields for a builder to fill. setContentView replaces the single child of the inner
 * content frame. ContentLayout caps the upper section's height through setMaxHeight.
 */
package com.welsabex.baseui.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsabex.baseui.R;

/**
 * The body of a DialogBuilder dialog (layout baseui_vw_dialog_base): a title, the content and a
 * bar with the positive (left) and negative (right) buttons.
 */
public class DialogView extends FrameLayout {
    public final ContentLayout contentLayout;
    public final TextView titleView, positiveButton, negativeButton;
    public final View buttonBar, buttonDivider, middleDivider;
    private final FrameLayout content;
    /** The window that shows this view; its buttons dismiss it. */
    public DialogLifecycle dialog;

    public DialogView(Context context) {
        super(context);
        // The casts below require each of those ids to be a view of the named type in the layout.
        inflate(context, R.layout.baseui_vw_dialog_base, this);
        contentLayout = (ContentLayout) findViewById(R.id.layout_top);
        titleView = (TextView) findViewById(R.id.tv_title);
        content = (FrameLayout) findViewById(R.id.base_content);
        buttonDivider = findViewById(R.id.button_top_divider);
        buttonBar = findViewById(R.id.layout_dialog_button);
        positiveButton = (TextView) findViewById(R.id.dialog_left_button);
        middleDivider = findViewById(R.id.dialog_button_divider);
        negativeButton = (TextView) findViewById(R.id.dialog_right_button);
    }

    public void setContentView(View view) {
        // Removing first means a second call replaces the content instead of stacking on top of
        // it.
        content.removeAllViews();
        content.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A vertical LinearLayout that is never taller than its maximum height. */
    public static class ContentLayout extends LinearLayout {
        /**
         * Integer.MAX_VALUE means no cap, and onMeasure then passes the parent's spec through
         * unchanged.
         */
        private int maxHeight = Integer.MAX_VALUE;

        public ContentLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            // requestLayout makes the new cap apply on the next measure pass.
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With maxHeight 400, an UNSPECIFIED spec or an offered 600 becomes AT_MOST 400. An
            // offered 300 stays as given, so EXACTLY 300 still measures 300.
            if (maxHeight < Integer.MAX_VALUE
                    && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

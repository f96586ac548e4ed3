/*
 * Shows a DialogView in a PopupWindow that acts like a modal dialog. It takes focus, closes on the
 * back key when cancelable, and closes on an outside touch when both cancel flags are set. When
 * built from a BaseActivity, it adds a lifecycle listener on each show so that the popup closes
 * when the activity is destroyed, and removes that listener on dismiss. Each show also passes the
 * popup to DialogRegistry.track.
 */
package com.welsabex.baseui.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welsabex.baseui.BaseActivity;

public class DialogPopup extends PopupWindow implements DialogLifecycle,
        View.OnTouchListener, View.OnKeyListener {
    private Context context;
    private BaseActivity.Listener lifecycleCallback;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    /**
     * Focus on both the window and the view lets the view's key listener receive the back key.
     */
    public DialogPopup(Context context, int width, int height, View view) {
        super(context);
        this.context = context;
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(true);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        setBackgroundDrawable(null);
        // Only a BaseActivity gets a callback, which is what keeps the casts in registerLifecycle
        // and unregisterLifecycle valid.
        if (context instanceof BaseActivity) {
            lifecycleCallback = new BaseActivity.Listener() {
                @Override
                public void onDestroy() {
                    dismiss();
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }
            };
        }
    }

    private void registerLifecycle() {
        if (lifecycleCallback != null) {
            ((BaseActivity) context).addLifecycleCallback(lifecycleCallback);
        }
        DialogRegistry.track(this);
    }

    /**
     * Event coordinates are relative to the content view, so anything below zero or beyond its
     * width or height lies outside it.
     */
    private boolean isTouchOutside(MotionEvent event) {
        return event.getX() < 0 || event.getX() > getContentView().getWidth()
                || event.getY() < 0 || event.getY() > getContentView().getHeight();
    }

    private void unregisterLifecycle() {
        if (lifecycleCallback != null) {
            ((BaseActivity) context).removeLifecycleCallback(lifecycleCallback);
        }
    }

    public void dismiss() {
        super.dismiss();
        // Also reached from onDestroy. Removing the listener here keeps a dismissed popup from
        // staying registered with the activity.
        unregisterLifecycle();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes both the press and the release of back so nothing else handles it, but
        // dismisses only on release.
        if (cancelable && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (cancelable && canceledOnTouchOutside) {
            // && binds tighter than ||: any ACTION_OUTSIDE dismisses, while ACTION_DOWN dismisses
            // only outside the content bounds.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                    || event.getAction() == MotionEvent.ACTION_DOWN
                    && isTouchOutside(event)) {
                dismiss();
                return true;
            }
        }
        return false;
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Runs after the window is shown, so each show registers once, and dismiss removes the
        // listener again.
        registerLifecycle();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        registerLifecycle();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

}

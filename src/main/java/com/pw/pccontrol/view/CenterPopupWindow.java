/*
 * Wraps PopupWindow so that a layout resource is inflated as its content and shown in the middle
 * of the anchor view's window. The constructor prepares the content, size and focus, and
 * showCentered() displays it.
 */
package com.pw.pccontrol.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**   
 * 从中间显示弹出的窗口
 */
@SuppressLint("ViewConstructor")
public class CenterPopupWindow extends PopupWindow {

    private View anchorView;  // 将窗口中央显示在该视图的位置

    public CenterPopupWindow(Context context, int layoutResId, View anchorView) {
        super(context);
        this.anchorView = anchorView;

        // The layout is inflated with no parent, so the root's own layout params are not applied,
        // and the size comes from the wrap_content settings below.
        View contentView = ViewGroup.inflate(context, layoutResId, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Gives the window a transparent background so only the inflated layout is visible.
        // Focusable lets the popup take key and touch focus while shown.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

    }
    
    // 隐藏 PopupWindow
    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 获取 PopupWindow 的内容视图

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    // 显示窗口在屏幕中央

    public void showCentered() {
        // Does nothing if the popup is already showing or there is no anchor. The anchor only
        // supplies the window, and Gravity.CENTER with zero offsets centres the popup in it.
        if (!isShowing() && anchorView != null) {
            showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }
}

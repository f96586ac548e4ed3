/*
 * Shows an image in its own window through WindowManager rather than inside a layout. The
 * layoutParams object holds both the window size and its position. setScale and moveTo edit it,
 * and applyLayout pushes it: the first call adds the window and sets attached, and later calls
 * update it. hide() removes the window and clears attached, so a later applyLayout adds it again.
 * setFixed locks the position against moveTo, but not against scaling.
 */
package com.pw.pccontrol.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class FloatingImageView extends ImageView {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean attached = false;
    private float scale = 1f;
    private int baseWidth, baseHeight;
    private int paddingX, paddingY;
    private boolean fixed = false;

    public FloatingImageView(Context context, int viewWidth, int viewHeight, int srcId){
        super(context);
        baseWidth = viewWidth;
        baseHeight = viewHeight;
        // The padding is 20% of the base size on each side. For example, a 100x60 image gets
        // padding 20 and 12, which makes the window 140x84.
        paddingX = Math.round(0.2f * viewWidth);
        paddingY = Math.round(0.2f * viewHeight);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE keeps the window from taking key focus. The transparent pixel format
        // lets the 0.8 alpha and the padding show through.
        layoutParams = new WindowManager.LayoutParams(viewWidth + 2 * paddingX, viewHeight + 2 * paddingY, WindowManager.LayoutParams.TYPE_APPLICATION, 	WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        // Top-left gravity makes x and y plain offsets from the top-left corner, which is what
        // moveTo and getWindowX/Y use.
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        setPadding(paddingX,paddingY,paddingX,paddingY);
        setImageResource(srcId);
        setAlpha(0.8f);
    }

    public void setFixed(boolean isFixed) {
        fixed = isFixed;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setScale(float s) {
        scale = s;
        // Only the image part is scaled, and the padding stays fixed. For example, a scale of 1.5
        // on a base width of 100 with padding 20 gives 150 + 40 = 190.
        layoutParams.width = Math.round(scale * baseWidth) + 2 * paddingX;
        layoutParams.height = Math.round(scale * baseHeight) + 2 * paddingY;
        if (attached) {
            applyLayout();
        }
    }

    public float getScale(){
        return scale;
    }

    public int getWindowX() {
        return layoutParams.x;
    }

    public int getWindowY() {
        return layoutParams.y;
    }

    /**
     * Calling moveTo on a view that is not attached adds the window, because applyLayout adds it
     * when it is not yet attached.
     */
    public void moveTo(int x, int y) {
        if (!isFixed()) {
            layoutParams.x = x;
            layoutParams.y = y;
            applyLayout();
        }
    }

    public void applyLayout() {
        if (attached) {
            windowManager.updateViewLayout(this, layoutParams);
        } else {
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void hide() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }
}

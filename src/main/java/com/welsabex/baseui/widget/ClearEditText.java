/*
 * Adds a tappable clear icon at the right end of an edit field, shown only while the field has
 * text. The widget installs itself as its own touch, focus and text listener. Listeners set from
 * outside are stored and called after its own handling, so they never replace it. Text changes
 * toggle the icon in the right compound slot. A press that starts and ends on the icon's area
 * clears the text and any error.
 */
package com.welsabex.baseui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welsabex.baseui.R;

/**
 * EditText，右侧增加“清空”按钮
 */

public class ClearEditText extends AppCompatEditText
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
    private Drawable clearIcon;
    private boolean touchingClear, clearIconVisible;
    private OnFocusChangeListener userFocusListener;
    private OnTouchListener userTouchListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (userFocusListener != null) {
            userFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also overrides the TextView hook with the same signature, so it may run twice per edit;
        // setClearIconVisible returns early when nothing changes.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (clearIconVisible) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down off the icon falls through the next cases and ends with the flag
                    // cleared.
                    if (isClearIconTouched(event)) {
                        touchingClear = true;
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                    // Falls through to the cancel case, so the flag is cleared after an up whether
                    // or not the text was cleared.
                    if (touchingClear && isClearIconTouched(event)) {
                        //清空
                        setError(null);
                        setText("");
                    }
                case MotionEvent.ACTION_CANCEL:
                    touchingClear = false;
                    break;
            }
            // Moves during a press that began on the icon are consumed here. After up or cancel
            // the flag is false, so the event goes to the outside listener.
            if (touchingClear)
                return true;
        }
        return userTouchListener != null && userTouchListener.onTouch(v, event);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        userFocusListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        userTouchListener = l;
    }

    private void init(AttributeSet attrs) {
        initClearIcon(attrs);
        setClearIconVisible(length() > 0);
        // super is used because the overrides below only store the outside listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void initClearIcon(AttributeSet attrs) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable; one given in the layout becomes the clear icon and leaves
        // that slot.
        Drawable rightDrawable = drawables[2];
        if (rightDrawable == null) {
            rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.baseui_ic_clear);
        } else {//已设置的右侧图标用作清空图标，先移除
            setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
        }
        clearIcon = DrawableCompat.wrap(rightDrawable);
        // mutate keeps the tint below from changing other users of the same drawable.
        clearIcon.mutate();
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearEditText);
            int tintColor = a.getColor(R.styleable.ClearEditText_clearIconColor, -1);
            // The tint is applied only when the attribute is set, so the -1 default is never used.
            boolean hasTint = a.hasValue(R.styleable.ClearEditText_clearIconColor);
            a.recycle();
            if (hasTint) {
                DrawableCompat.setTint(clearIcon, tintColor);
            }
        }
        clearIcon.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
    }

    private void setClearIconVisible(boolean visible) {
        // Text from the layout comes in the super constructor, before the icon exists; init then
        // shows the icon for it.
        if (clearIconVisible == visible || clearIcon == null)
            return;
        clearIconVisible = visible;
        Drawable right = visible ? clearIcon : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    private boolean isClearIconTouched(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The hit box starts 1.1 icon widths plus the total right padding in from the right edge
        // and runs to the view's width. It is 1.2 icon heights tall and centred vertically. For a
        // 600x100 view with a 40px icon and 70px padding, that is x in 486..600 and y in 26..74,
        // with the bounds excluded.
        int left = getWidth() - (int) (clearIcon.getBounds().width() * 1.1 + getTotalPaddingRight());
        int right = left + (int) (clearIcon.getBounds().width() * 1.1 + getTotalPaddingRight());
        int top = ((getHeight() - (int) (clearIcon.getBounds().height() * 1.2)) / 2);
        int bottom = top + (int) (clearIcon.getBounds().height() * 1.2);
        return x > left && x < right && y > top && y < bottom;
    }
}

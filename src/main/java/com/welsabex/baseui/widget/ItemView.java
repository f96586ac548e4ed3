/*
 * Builds a settings row by inflating baseui_item_base into this vertical LinearLayout and filling
 * the title and description from XML attributes or later setter calls. Every description goes
 * through the private setDes, which hides the description view when the text is null or empty, so
 * a row without one shows only its title.
 */
package com.welsabex.baseui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsabex.baseui.R;

/** A settings row: a title with a description under it (attributes itemTitle and itemDes). */
public class ItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView desView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.baseui_item_base, this);
        titleView = findViewById(R.id.tv_title);
        desView = findViewById(R.id.tv_des);
        // The TypedArray is recycled once both attributes are read, and it must not be used after
        // that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        titleView.setText(a.getString(R.styleable.ItemView_itemTitle));
        setDes(a.getString(R.styleable.ItemView_itemDes));
        a.recycle();
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setDes(int resId) {
        setDes(getContext().getString(resId));
    }

    private void setDes(CharSequence des) {
        desView.setText(des);
        // GONE rather than INVISIBLE, so an empty description takes up no space.
        desView.setVisibility(des == null || des.length() == 0 ? View.GONE : View.VISIBLE);
    }
}

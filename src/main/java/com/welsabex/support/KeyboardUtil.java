/*
 * Each method looks up the InputMethodManager from the view's context on every call; the class
 * holds no state.
 */
package com.welsabex.support;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for the fields of the PC dialogs.
 */
public class KeyboardUtil {

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(View view) {
        manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first so the view that showSoftInput targets is the one with input
        // focus.
        view.requestFocus();
        manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void selectAll(EditText text) {
        text.requestFocus();
        text.selectAll();
    }
}

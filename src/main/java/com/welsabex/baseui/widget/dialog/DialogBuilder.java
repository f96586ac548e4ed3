/*
 * Collects dialog settings through chained setters and turns them into either a StyledDialog or a
 * DialogPopup. Setters only store values, though resource ids are turned into strings at once
 * through the current context. Nothing is built until create(), show() or showPopup() calls
 * createView(). That method themes a non-Activity context, fills in a default width and builds a
 * DialogView with a title, a button bar and one content body. The caller then assigns the finished
 * dialog to dialogView.dialog, which the button and list click handlers read at click time to
 * dismiss it, and dismissal of either kind is reported through the same DismissListener.
 */
package com.welsabex.baseui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsabex.baseui.R;
import com.welsabex.baseui.widget.HtmlTextHelper;
import com.welsabex.utils.DialogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Use <code>setXxx()</code> to config a dialog and use the <code>show()</code> to show the dialog.
 *
 */
@SuppressWarnings("unused")
public class DialogBuilder {
    /**
     * Replaced by a ContextThemeWrapper inside createView() when it is not an Activity, so setters
     * called afterwards and the built dialog use the wrapped context.
     */
    private Context context;
    private int themeResId;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private CharSequence title;
    private CharSequence message, positiveText, negativeText;
    /**
     * A listener returning true from onClick keeps the dialog open; a null listener, or one
     * returning false, lets the click dismiss it.
     */
    private ButtonClickListener positiveListener, negativeListener;
    private int backgroundRes;
    private View contentView;
    private List<CharSequence> items;
    private AdapterView.OnItemClickListener itemClickListener;
    private DialogInterface.OnCancelListener cancelListener;
    // -100 means "not set yet": createView() then uses 80% of the screen's short side
    private int width = -100, height = ViewGroup.LayoutParams.WRAP_CONTENT,
            maxHeight = Integer.MAX_VALUE;
    /**
     * When both this and items are set, the adapter wins and the items list is ignored.
     */
    private BaseAdapter adapter;
    /**
     * checkedItem is only used for the plain items list, where it goes to ChoiceListAdapter.
     */
    private int checkedItem = -1, messageGravity = Gravity.LEFT | Gravity.TOP;
    private DismissListener dismissListener;
    private boolean useHtml;
    private HtmlTextHelper.HtmlListener htmlListener;

    public DialogBuilder(Context context) {
        this(context, R.style.WelsaBex_BaseAppTheme);
    }

    public DialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /**
     * Puts the shorter side in x and the longer side in y, so ratios do not depend on orientation;
     * a 1920x1080 landscape display gives x=1080, y=1920.
     */
    public static Point getSortedScreenSize(Context context) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        Point p = new Point();
        if (d.widthPixels > d.heightPixels) {
            p.x = d.heightPixels;
            p.y = d.widthPixels;
        } else {
            p.x = d.widthPixels;
            p.y = d.heightPixels;
        }
        return p;
    }

    /**
     * Builds the view only; the caller must set dialogView.dialog before any button or item can be
     * clicked, since every click handler here dismisses through that field.
     */
    private DialogView createView() {

        final DialogView dialogView;
        {
            // An Activity already carries its theme. Any other context is wrapped in one that
            // carries the builder's theme, so the dialog views can resolve its attributes without
            // changing the shared context's own Theme.
            if (!(context instanceof Activity))
                context = new ContextThemeWrapper(context, themeResId);
            dialogView = new DialogView(context);
            // Only the exact value -100 counts as unset; with a 1080-pixel short side the default
            // becomes (int)(1080*0.8)=864, while values such as MATCH_PARENT or WRAP_CONTENT
            // passed to setWidth are kept.
            if (width == -100)
                setWidthRatio(0.8f);
            // Stays Integer.MAX_VALUE unless setMaxHeight or setHeightRatio was called, so by
            // default the height is not capped.
            dialogView.contentLayout.setMaxHeight(maxHeight);
            // Zero, the default, keeps the layout's own background.
            if (backgroundRes > 0) {
                dialogView.contentLayout.setBackgroundResource(backgroundRes);
            }

            if (TextUtils.isEmpty(title)) {
                dialogView.titleView.setVisibility(View.GONE);
            } else {
                dialogView.titleView.setVisibility(View.VISIBLE);
                dialogView.titleView.setText(title);
            }
            // With both texts empty the whole bar and its divider are hidden; with only one set,
            // the middle divider is hidden too, leaving a single button.
            if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
                dialogView.buttonBar.setVisibility(View.GONE);
                dialogView.buttonDivider.setVisibility(View.GONE);
            } else {
                dialogView.buttonBar.setVisibility(View.VISIBLE);
                dialogView.buttonDivider.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(positiveText) || TextUtils.isEmpty(negativeText))
                    dialogView.middleDivider.setVisibility(View.GONE);
                else
                    dialogView.middleDivider.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(positiveText)) {
                    dialogView.positiveButton.setVisibility(View.GONE);
                } else {
                    dialogView.positiveButton.setVisibility(View.VISIBLE);
                    dialogView.positiveButton.setText(positiveText);
                    dialogView.positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is read when the click happens, not when the handler is
                            // created, which is why create() and showPopup() can assign it after
                            // createView().
                            if (positiveListener == null || !positiveListener.onClick(v)) {
                                dialogView.dialog.dismiss();
                            }
                        }
                    });
                }
                if (TextUtils.isEmpty(negativeText)) {
                    dialogView.negativeButton.setVisibility(View.GONE);
                } else {
                    dialogView.negativeButton.setVisibility(View.VISIBLE);
                    dialogView.negativeButton.setText(negativeText);
                    dialogView.negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (negativeListener == null || !negativeListener.onClick(v)) {
                                dialogView.dialog.dismiss();
                            }
                        }
                    });

                }
            }

            // Only one body is shown, picked in this order: custom view, then message, then
            // adapter, then items list.
            if (contentView != null) {
                dialogView.setContentView(contentView);
            } else if (!TextUtils.isEmpty(message)) {
                // The message layout's root is a ScrollView, so long text can scroll inside the
                // capped height.
                ScrollView view = (ScrollView) View.inflate(context, R.layout.baseui_vw_dialog_message, null);
                TextView textView = view.findViewById(R.id.tv_msg);
                textView.setGravity(messageGravity);
                // setHtmlMessage only sets this flag; the text still comes from setMessage.
                if (useHtml) {
                    HtmlTextHelper.setHtmlText(textView, message, htmlListener);
                } else {
                    textView.setText(message);
                }
                dialogView.setContentView(view);
            } else if (adapter != null || items != null && !items.isEmpty()) {
                ListView listview = (ListView) View.inflate(context, R.layout.baseui_vw_dialog_list, null);
                // A caller's adapter gets the item listener as is, with no selection marking and
                // no auto-dismiss.
                if (adapter != null) {
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(itemClickListener);
                } else if (items != null && !items.isEmpty()) {
                    final ChoiceListAdapter choiceAdapter = new ChoiceListAdapter(context, items, checkedItem);
                    listview.setAdapter(choiceAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Marks the choice, forwards the click and then dismisses, so the
                            // listener runs while the dialog is still showing.
                            choiceAdapter.select(position);
                            if (itemClickListener != null)
                                itemClickListener.onItemClick(parent, view, position, id);
                            dialogView.dialog.dismiss();
                        }
                    });

                }
                dialogView.setContentView(listview);
            }
        }
        return dialogView;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * createView() runs first so width is resolved from -100 before the popup constructor reads
     * it; the popup is returned unshown, so the caller must call showAtLocation or showAsDropDown.
     */
    public DialogPopup showPopup() {
        DialogView view = createView();
        DialogPopup popup = new DialogPopup(context, width, height, view);
        view.dialog = popup;
        if (dismissListener != null) {
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    dismissListener.onDismiss();
                }
            });
        }
        // These go to the popup's own fields, which its key and touch handlers check.
        popup.setCanceledOnTouchOutside(canceledOnTouchOutside);
        popup.setCancelable(cancelable);
        return popup;
    }

    public DialogBuilder setOnDismissListener(DismissListener listener) {
        dismissListener = listener;

        return this;
    }

    public DialogBuilder setPositiveButton(int textRes) {
        return setPositiveButton(textRes, null);
    }

    public DialogBuilder setPositiveButton(int textRes, ButtonClickListener listener) {
        // The string is resolved immediately from the context as it is at this moment.
        return setPositiveButton(context.getString(textRes), listener);
    }

    public DialogBuilder setPositiveButton(CharSequence text, ButtonClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /** The button that only closes the dialog (the positive slot, on the left). */
    public DialogBuilder setCancelButton(int textRes) {
        return setPositiveButton(textRes, null);
    }

    public DialogBuilder setNegativeButton(int textRes, ButtonClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, ButtonClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogBuilder setMessage(int textRes) {
        return setMessage(context.getString(textRes));
    }

    public DialogBuilder setMessage(CharSequence text) {
        // Defaults the gravity to left and vertically centred.
        return setMessage(text, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public DialogBuilder setMessage(CharSequence text, int gravity) {
        this.message = text;
        this.messageGravity = gravity;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public DialogBuilder setHeightRatio(float ratio) {
        // Caps the height rather than setting it: a ratio of 0.5 on a 1920-pixel long side gives a
        // max height of 960.
        return setMaxHeight((int) (getSortedScreenSize(context).y * ratio));
    }

    public DialogBuilder setItems(CharSequence[] list, AdapterView.OnItemClickListener itemClickListener) {
        // Arrays.asList gives a fixed-size list backed by the array, and a null array throws
        // NullPointerException here.
        return setItems(Arrays.asList(list), itemClickListener);
    }

    public DialogBuilder setItems(List<CharSequence> list, AdapterView.OnItemClickListener itemClickListener) {
        // Passes -1 as the selected position.
        return setItems(list, -1, itemClickListener);
    }

    public DialogBuilder setItems(List<CharSequence> list,
                                  int seletedPosition, AdapterView.OnItemClickListener itemClickListener) {
        this.items = list;
        this.itemClickListener = itemClickListener;
        this.checkedItem = seletedPosition;
        return this;
    }

    public DialogBuilder setTitle(int textRes) {
        return setTitle(context.getString(textRes));
    }

    public DialogBuilder setTitle(CharSequence text) {
        this.title = text;
        return this;
    }

    public DialogBuilder setHtmlMessage(HtmlTextHelper.HtmlListener listener) {
        useHtml = true;
        this.htmlListener = listener;
        return this;
    }

    /**
     * Takes precedence over message and list content in createView().
     */
    public DialogBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }


    public DialogBuilder setWidthRatio(float ratio) {
        // Uses the short side: a ratio of 0.9 on a 1080-pixel short side gives a width of 972.
        return setWidth((int) (getSortedScreenSize(context).x * ratio));
    }

    public DialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public StyledDialog show() {
        StyledDialog dialog = create();
        DialogUtils.safeShowDialog(dialog);
        return dialog;
    }

    public StyledDialog create() {

        final DialogView dialogView = createView();
        // The dialog gets a fixed dialog theme, separate from themeResId.
        StyledDialog dialog = new StyledDialog(context, R.style.WelsaBex_BaseDialogTheme);

        // Assigned before the dialog can be shown, so the button and list handlers always find it
        // when clicked.
        dialogView.dialog = dialog;
        dialog.setContentView(dialogView);
        if (dismissListener != null) {
            // Adapts the framework callback to the no-argument DismissListener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dismissListener.onDismiss();
                }
            });
        }
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // createView() has already replaced -100, so the unset marker never reaches setSize.
        dialog.setSize(width, height);
        return dialog;
    }

}

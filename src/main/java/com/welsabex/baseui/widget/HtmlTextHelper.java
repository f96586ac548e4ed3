/*
 * Turns an HTML string into styled text in a TextView and makes its links tappable. Without a
 * listener, the links keep their URLSpans, which LinkMovementMethod opens as usual. With a
 * listener, each URLSpan is swapped for a ClickableSpan over the same characters that calls the
 * listener instead.
 */
package com.welsabex.baseui.widget;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shows HTML text in a TextView. With a listener, a tap on a link goes to the listener with the
 * link's target and text instead of opening it.
 */
public class HtmlTextHelper {

    public interface HtmlListener {
        void onLinkClick(String url, CharSequence text);
    }

    public interface OnLinkClickListener extends HtmlListener {
    }

    public static void setHtmlText(TextView textView, CharSequence html, final HtmlListener listener) {
        // String.valueOf turns a null html into the text "null" rather than failing.
        Spanned spanned = Html.fromHtml(String.valueOf(html));
        if (listener == null) {
            textView.setText(spanned);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The link text is taken as a plain String before its span is removed, so the listener
            // gets the text without styling.
            final CharSequence linkText = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick(span.getURL(), linkText);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

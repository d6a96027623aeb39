/*
 * setUrlText wraps each match of Patterns.WEB_URL in a UrlSpan. It turns on LinkMovementMethod
 * only when at least one match is found, so plain text keeps normal touch handling. A tap on a
 * UrlSpan starts an intent with "url" and "toUserId" extras. mToUserId is read at click time, so
 * setToUserId can be called before or after setUrlText.
 */
package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;

import java.util.regex.Matcher;

/**
 * TextView whose web addresses become links. A tap on one opens it in WebViewActivity, with the
 * chat partner set through setToUserId.
 */
public class HttpTextView extends AppCompatTextView {

    private String mToUserId;

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HttpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    /**
     * Shows the text with its spans kept and every web address in it made a link.
     */
    public void setUrlText(CharSequence text) {
        if (text == null) {
            // Null clears the text and skips the matching, which needs a non-null text.
            setText(null);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean hasUrl = false;
        while (matcher.find()) {
            hasUrl = true;
            builder.setSpan(new UrlSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hasUrl) {
            // Once set, the movement method stays even if a later call finds no links.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(builder);
    }

    private class UrlSpan extends ClickableSpan {
        private final String mUrl;

        UrlSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            String url = mUrl;
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("toUserId", mToUserId);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(getContext() instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link colour applied by super but removes the underline.
            ds.setUnderlineText(false);
        }
    }
}

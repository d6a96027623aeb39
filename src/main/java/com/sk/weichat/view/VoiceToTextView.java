/*
 * Shows a message as if it were being typed. setTextAnimation schedules one delayed post per
 * character, each appending its character to the current text, and the post for the last character
 * also calls the listener's onFinished. stop() sets a flag that makes pending posts return without
 * touching the text; nothing shown clears it, so later animations on the same view are stopped as
 * well.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evrinia.handlerlib.WeakHandler;

public class VoiceToTextView extends AppCompatTextView {
    TypingListener listener;
    boolean isStopped;

    public VoiceToTextView(Context context) {
        super(context);
    }

    public VoiceToTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAnimation(String message, TypingListener listener) {
        this.listener = listener;
        // Character i is posted at i × 300 ms, so "abc" appends at 0, 300 and 600 ms; an empty
        // message schedules nothing and the listener is never called.
        int delay = 0;
        for (int i = 0; i < message.toCharArray().length; i++) {
            if (i == message.toCharArray().length - 1) {
                appendCharDelayed(message.charAt(i), delay, true);
            } else {
                appendCharDelayed(message.charAt(i), delay, false);
            }
            delay += 300;
        }
    }

    private void appendCharDelayed(char character, int delay, boolean isFinished) {
        WeakHandler handler = new WeakHandler(getContext());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStopped) {
                    return;
                }
                // Appends to whatever text is already shown rather than to the message alone, so
                // earlier text stays in front.
                setText(getText().toString() + character);
                if (isFinished) {
                    listener.onFinished();
                }
            }
        }, delay);
    }


    public void stop() {
        isStopped = true;
    }

    public static abstract class TypingListener {
        public abstract void onFinished();
    }
}

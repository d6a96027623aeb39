/*
 * Measures the soft keyboard's height with a zero-width popup window that resizes when the
 * keyboard appears. On each layout pass of the popup, the screen height is compared with the
 * bottom of the popup's visible frame, and the difference goes to the observer along with the
 * orientation. start shows the popup once the content view has a window; close drops the observer
 * and dismisses the popup.
 */
package com.evrinia.yueliao.module_base.base.util.keyboard;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 软键盘高度监听：在界面上放一个不可见、随软键盘调整大小的 PopupWindow，
 * 它的可见区域比屏幕矮多少，软键盘就有多高。
 * Call start after the activity's views are attached and close when the activity goes away.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        this.popupView = new FrameLayout(activity);
        setContentView(popupView);
        // Adjust-resize makes the popup's window shrink above the keyboard, and that shrinking is
        // what the height calculation reads.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);
        // Zero width keeps the window from taking touches; the height follows the screen.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout();
            }
        });
    }

    /**
     * 开始监听
     */
    public void start() {
        // Showing the popup needs the content view's window token. Before the views are attached
        // the token is null and start does nothing, so start must be called again later. The
        // isShowing check prevents a second show.
        if (!isShowing() && parentView.getWindowToken() != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 停止监听
     */
    public void close() {
        // The observer is cleared before dismissing, so no layout pass during dismissal is
        // reported.
        this.observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        int orientation = getScreenOrientation();
        // For example, a 1920 px screen with a visible bottom of 1200 gives 720. With the keyboard
        // hidden, the bottom reaches the screen height and the result is 0. A negative difference
        // is reported as 0.
        int keyboardHeight = screenSize.y - rect.bottom;
        if (keyboardHeight < 0) {
            keyboardHeight = 0;
        }
        notifyKeyboardHeightChanged(keyboardHeight, orientation);
    }

    private void notifyKeyboardHeightChanged(int height, int orientation) {
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }
}

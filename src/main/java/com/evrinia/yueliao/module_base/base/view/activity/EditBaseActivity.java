/*
 * Hides the soft keyboard when a touch begins outside the focused EditText, then lets the touch
 * carry on as usual. dispatchTouchEvent tests the start of each gesture against the focused view's
 * on-screen rectangle from isTouchInside.
 */
package com.evrinia.yueliao.module_base.base.view.activity;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the screens with input fields: a tap outside the focused EditText closes the soft
 * keyboard.
 */
public abstract class EditBaseActivity extends BaseActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is checked, so a drag or lift that ends outside the field
        // does not close the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText && !isTouchInside(focused, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touched view still gets its tap even when the
        // keyboard was just hidden.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInside(View view, MotionEvent ev) {
        Rect rect = new Rect();
        // getGlobalVisibleRect fills screen coordinates, which match getRawX and getRawY rather
        // than the view-relative getX and getY.
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}

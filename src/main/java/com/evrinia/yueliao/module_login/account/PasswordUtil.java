/*
 * Wires a ToggleButton to show or hide an EditText's password, starting with the text masked and
 * the button unchecked.
 */
package com.evrinia.yueliao.module_login.account;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ToggleButton;

public class PasswordUtil {
    private static final int INVISIBLE_TYPE = 129;
    private static final int VISIBLE_TYPE = 145;

    private PasswordUtil() {

    }

    public static void bindPasswordEye(final EditText password, ToggleButton tb) {

        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tb.setChecked(false);
        tb.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Checked shows the plain text and unchecked masks it again. In both cases the
            // selection is set to the end of the text after the change, so the cursor stays after
            // the last character; non-Spannable text is left as is.
            if (isChecked) {
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                CharSequence text = password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            } else {

                password.setTransformationMethod(PasswordTransformationMethod.getInstance());

                CharSequence text = password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
    }

}

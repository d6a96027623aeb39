/*
 * Shows a full-width dialog at the bottom of the screen where the user picks a sex, an age bracket
 * and a switch value, and reports the choice through ScreenSelectListener when the confirm button
 * is pressed. Checked-change listeners on the two radio groups turn the checked button into the
 * int fields sex, minAge and maxAge. Click listeners on each button let a second click on the same
 * button clear its group. A value of -1 in any of these fields means nothing is chosen in that
 * group.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sk.weichat.R;
import com.suke.widget.SwitchButton;

public class CoustomScreenUserDialog extends Dialog implements View.OnClickListener {

    /**
     * Tag of the last age button chosen by a click. It is null before any click and "" after a
     * toggle-off, so the next click on any button selects that button again.
     */
    private String selectedAge;
    private String selectedSex;
    private ImageView closeButton;
    private RadioGroup sexGroup;
    private RadioButton girlRadio;
    private RadioButton boyRadio;
    private RadioGroup ageGroup;
    private RadioButton age1Radio;
    private RadioButton age2Radio;
    private RadioButton age3Radio;
    private RadioButton age4Radio;
    private RadioButton age5Radio;
    private SwitchButton switchButton;
    private Button sureButton;
    private ScreenSelectListener listener;
    /**
     * Choices passed to the listener: sex is 0 or 1, and the age bounds come from the age group.
     * Each field stays -1 until its group has a checked button.
     */
    int sex = -1;
    int minAge = -1;
    int maxAge = -1;

    public interface ScreenSelectListener {
        /**
         * roomOnLine is 1 when the switch is on and 0 when it is off. The other three values are
         * -1 when their group has no checked button.
         */
        void onScreenSelected(int sex, int minAge, int maxAge, int roomOnLine);
        
    }

    public CoustomScreenUserDialog(Context context, ScreenSelectListener listener) {
        // The BottomDialog style only supplies the theme. Position and size are applied to the
        // window in onCreate.
        super(context, R.style.BottomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_screen);
        Window window = getWindow();
        // The window attributes are set after setContentView. This makes the dialog span the full
        // width, sit at the bottom and take its height from its content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.img_close);
        sexGroup = (RadioGroup) findViewById(R.id.rgroup_sex);
        girlRadio = (RadioButton) findViewById(R.id.rbtn_sex_girl);
        boyRadio = (RadioButton) findViewById(R.id.rbtn_sex_boy);
        ageGroup = (RadioGroup) findViewById(R.id.rgroup_age);
        age1Radio = (RadioButton) findViewById(R.id.rbtn_age1);
        age2Radio = (RadioButton) findViewById(R.id.rbtn_age2);
        age3Radio = (RadioButton) findViewById(R.id.rbtn_age3);
        age4Radio = (RadioButton) findViewById(R.id.rbtn_age4);
        age5Radio = (RadioButton) findViewById(R.id.rbtn_age5);
        switchButton = (SwitchButton) findViewById(R.id.sb_custom_screen);
        sureButton = (Button) findViewById(R.id.btn_sure);

        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // Clearing the group reports checkedId -1. That value falls into the else branch and
        // resets sex to -1.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtn_sex_girl) {
                    sex = 0;
                } else if (checkedId == R.id.rbtn_sex_boy) {
                    sex = 1;
                } else {
                    sex = -1;
                }
            }
        });
        // A RadioButton has already checked itself before its click listener runs. selectSex then
        // decides whether to keep that check or undo it.
        for (int i = 0; i < sexGroup.getChildCount(); i++) {
            sexGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.rbtn_sex_girl:
                            selectSex(v, "girl");
                            break;
                        case R.id.rbtn_sex_boy:
                            selectSex(v, "boy");
                            break;
                    }
                }
            });
        }
        ageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each bracket stores its two fields. For example, age2 gives minAge 25 and maxAge
                // 21, age1 leaves maxAge at -1, and age5 sets minAge to 200 and maxAge to 40.
                switch (checkedId) {
                    case R.id.rbtn_age1:
                        minAge = 20;
                        maxAge = -1;
                        break;
                    case R.id.rbtn_age2:
                        minAge = 25;
                        maxAge = 21;
                        break;
                    case R.id.rbtn_age3:
                        minAge = 29;
                        maxAge = 26;
                        break;
                    case R.id.rbtn_age4:
                        minAge = 39;
                        maxAge = 30;
                        break;
                    case R.id.rbtn_age5:
                        minAge = 200;
                        maxAge = 40;
                        break;
                    default:
                        minAge = -1;
                        maxAge = -1;
                        break;
                }
            }
        });
        // Same click handling as the sex group, using the tags age1 to age5 to detect a repeat
        // click.
        for (int i = 0; i < ageGroup.getChildCount(); i++) {
            ageGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.rbtn_age1:
                            selectAge(v, "age1");
                            break;
                        case R.id.rbtn_age2:
                            selectAge(v, "age2");
                            break;
                        case R.id.rbtn_age3:
                            selectAge(v, "age3");
                            break;
                        case R.id.rbtn_age4:
                            selectAge(v, "age4");
                            break;
                        case R.id.rbtn_age5:
                            selectAge(v, "age5");
                            break;
                    }

                }
            });
        }

    }

    /**
     * A click on the button already recorded in selectedSex clears the group, which returns sex to
     * -1. Any other click records the tag and checks the button. Example: girl then girl leaves
     * nothing checked; girl, boy, boy also ends with nothing checked.
     */
    private void selectSex(View v, String str) {
        if (str.equals(selectedSex)) {
            sexGroup.clearCheck();
            selectedSex = "";
        } else {
            selectedSex = str;
            sexGroup.check(v.getId());
        }
    }

    /**
     * Same toggle rule as selectSex, but for the age group. Clearing the group sends minAge and
     * maxAge back to -1 through the checked-change listener.
     */
    private void selectAge(View v, String str) {
        if (str.equals(selectedAge)) {
            ageGroup.clearCheck();
            selectedAge = "";
        } else {
            selectedAge = str;
            ageGroup.check(v.getId());
        }

    }

    @Override
    public void onClick(View v) {
        // Both the close image and the confirm button arrive here. Only the confirm button reports
        // the choice, and either one dismisses the dialog.
        if (v == sureButton) {
            listener.onScreenSelected(sex, minAge, maxAge,switchButton.isChecked() ? 1 : 0);

        }
        dismiss();
    }
}

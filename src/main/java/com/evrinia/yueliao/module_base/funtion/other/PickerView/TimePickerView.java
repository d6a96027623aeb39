/*
 * Builds the whole dialog in the private constructor, reached only through Builder.build(), and
 * show() just displays it. The three wheels start at today. Changing the year or month resizes the
 * day wheel through one shared listener. On confirm the dialog is dismissed first, then the chosen
 * day is passed to the listener.
 */
package com.evrinia.yueliao.module_base.funtion.other.PickerView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.evrinia.yueliao.module_base.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog at the bottom of the screen for picking a date with year, month and day wheels. The
 * chosen date goes to the listener when confirmed.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Dialog dialog;

    private TimePickerView(Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.pickerview_time);
        NumberPicker year = dialog.findViewById(R.id.picker_year);
        NumberPicker month = dialog.findViewById(R.id.picker_month);
        NumberPicker day = dialog.findViewById(R.id.picker_day);

        Calendar now = Calendar.getInstance();
        // The year wheel spans 101 years, ending at the current one.
        year.setMinValue(now.get(Calendar.YEAR) - 100);
        year.setMaxValue(now.get(Calendar.YEAR));
        year.setValue(now.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        // Calendar.MONTH counts from 0, so add 1 to match the 1–12 wheel.
        month.setValue(now.get(Calendar.MONTH) + 1);
        day.setMinValue(1);
        // Recomputes the last day for the chosen month and year: February of a leap year gives 29,
        // of another year 28. When the maximum shrinks, NumberPicker pulls a higher current day
        // down to it, so 31 becomes 30. clear() and day 1 keep the lenient Calendar from carrying
        // a time of day or rolling over into the next month.
        NumberPicker.OnValueChangeListener fitDays = (picker, oldVal, newVal) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, 1);
            day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        // Runs once by hand so the day wheel has the right maximum before its value is set.
        fitDays.onValueChange(null, 0, 0);
        day.setValue(Math.min(now.get(Calendar.DAY_OF_MONTH), day.getMaxValue()));
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            // After clear() the date is at 00:00:00.000 in the default time zone, and month - 1
            // maps the wheel back to Calendar's 0-based months.
            c.set(year.getValue(), month.getValue() - 1, day.getValue());
            dialog.dismiss();
            if (builder.listener != null) {
                builder.listener.onTimeSelect(c.getTime(), v);
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Pins the dialog to the bottom edge at full width.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}

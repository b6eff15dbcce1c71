package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView 3.x's TimePickerView, written for this project: a bottom
 * dialog with a 取消 / 确定 title bar and one NumberPicker per field switched on by setType
 * (year, month, day, hour, minute, second), starting at setDate (or now) and kept inside
 * setRangDate (default 1900-2100). 确定 hands the chosen date to the listener (hidden fields keep
 * the start value, hidden seconds are 0) and closes; the picks are kept for the next show. Left
 * out: wheel views, lunar calendar, labels/gravity/size options and the show animation.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Builder builder;
    private final int[] values = new int[6];
    private final int[] startValues = new int[6];
    private final int[] endValues = new int[6];
    private final NumberPicker[] pickers = new NumberPicker[6];
    private Dialog dialog;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        Calendar initial = builder.date != null ? builder.date : Calendar.getInstance();
        Calendar start = builder.startDate;
        if (start == null) {
            start = Calendar.getInstance();
            start.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        Calendar end = builder.endDate;
        if (end == null) {
            end = Calendar.getInstance();
            end.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        for (int i = 0; i < 6; i++) {
            values[i] = initial.get(FIELDS[i]);
            startValues[i] = start.get(FIELDS[i]);
            endValues[i] = end.get(FIELDS[i]);
        }
        if (!builder.type[5]) {
            values[5] = 0;
        }
        normalize();
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        normalize();
        dialog.show();
    }

    /** Shows the picker; the animation flag is ignored. */
    public void show(boolean withAnim) {
        show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Clamps every field, top down, into the range left open by the fields above it. */
    private void normalize() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int low;
            int high;
            if (i == 2) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1], 1);
                low = 1;
                high = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                low = i == 0 ? 1 : 0;
                high = i == 0 ? 9999 : i == 1 ? 11 : i == 3 ? 23 : 59;
            }
            if (atStart) {
                low = Math.max(low, startValues[i]);
            }
            if (atEnd) {
                high = Math.min(high, endValues[i]);
            }
            values[i] = Math.max(low, Math.min(high, values[i]));
            atStart = atStart && values[i] == startValues[i];
            atEnd = atEnd && values[i] == endValues[i];
            NumberPicker picker = pickers[i];
            if (picker != null) {
                int offset = i == 1 ? 1 : 0;
                picker.setMinValue(0);
                picker.setMaxValue(high + offset);
                picker.setMinValue(low + offset);
                picker.setValue(values[i] + offset);
            }
        }
    }

    private Date selectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        return calendar.getTime();
    }

    private Dialog createDialog() {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = titleButton(context, "取消", builder.cancelColor, padding);
        TextView submit = titleButton(context, "确定", builder.submitColor, padding);
        titleBar.addView(cancel);
        titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        titleBar.addView(submit);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int field = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldValue, int newValue) {
                    values[field] = newValue - (field == 1 ? 1 : 0);
                    normalize();
                }
            });
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            wheels.addView(label);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final Dialog created = new Dialog(context);
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        created.setContentView(root);
        created.setCanceledOnTouchOutside(true);
        Window window = created.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < 6; i++) {
                    if (pickers[i] != null) {
                        values[i] = pickers[i].getValue() - (i == 1 ? 1 : 0);
                    }
                }
                normalize();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(selectedDate(), null);
                }
                dismiss();
            }
        });
        return created;
    }

    private static TextView titleButton(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        return button;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int titleBgColor = 0xFFF5F5F5;
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hours, minutes, seconds are shown. */
        public Builder setType(boolean[] type) {
            this.type = Arrays.copyOf(type, 6);
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}

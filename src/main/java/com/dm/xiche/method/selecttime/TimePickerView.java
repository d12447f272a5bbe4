/*
 * The constructor builds three wheels, fills years 1900–2100 and twelve months, and starts all
 * three on today's date. updateDays rebuilds the day wheel whenever the year or month wheel moves,
 * so its length follows month lengths and leap years. show() places the same wheel objects in a
 * new bottom dialog each time. The button turns the three positions into a Date through
 * selectedDate and then dismisses. The type argument does not change what is shown.
 */
package com.dm.xiche.method.selecttime;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dm.xiche.method.wheel.OnWheelChangedListener;
import com.dm.xiche.method.wheel.WheelView;
import com.dm.xiche.method.wheel.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog: year, month and day wheels (the day wheel follows the chosen month) and
 * a 确定 button that reports the date. Every Type shows year/month/day; only YEAR_MONTH_DAY is used.
 */
public class TimePickerView {
    public enum Type {ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH}

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int START_YEAR = 1900, END_YEAR = 2100;

    private final Context context;
    private final WheelView wvYear, wvMonth, wvDay;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        wvYear = new WheelView(context);
        wvMonth = new WheelView(context);
        wvDay = new WheelView(context);

        // Makes 201 labels, 1900 through 2100; wheel index i stands for year START_YEAR + i.
        String[] years = new String[END_YEAR - START_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = (START_YEAR + i) + "年";
        }
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = (i + 1) + "月";
        }
        wvYear.setViewAdapter(new ArrayWheelAdapter<>(context, years));
        wvMonth.setViewAdapter(new ArrayWheelAdapter<>(context, months));

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so it matches the month wheel index directly.
        wvYear.setCurrentItem(now.get(Calendar.YEAR) - START_YEAR);
        wvMonth.setCurrentItem(now.get(Calendar.MONTH));
        // updateDays must come first: until then the day wheel has no adapter, and setCurrentItem
        // returns early when there are no items.
        updateDays();
        wvDay.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);

        // Added only after the starting positions are set. The listeners fire on every item change
        // while dragging, so the day count updates live. The day wheel keeps its index, clamped to
        // the new length: day 31 in January becomes 28 in a 28-day February.
        OnWheelChangedListener daysFollow = (wheel, oldValue, newValue) -> updateDays();
        wvYear.addChangingListener(daysFollow);
        wvMonth.addChangingListener(daysFollow);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout wheels = new LinearLayout(context);
        for (WheelView wv : new WheelView[]{wvYear, wvMonth, wvDay}) {
            // A view can have only one parent, so wheels from an earlier show() are detached
            // before joining the new row. Width 0 with weight 1 gives each wheel a third of the
            // row.
            if (wv.getParent() != null) {
                ((ViewGroup) wv.getParent()).removeView(wv);
            }
            wheels.addView(wv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button ok = new Button(context);
        ok.setText("确定");
        // The dialog closes whether or not a listener is set.
        ok.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelect(selectedDate().getTime());
            }
            dialog.dismiss();
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(wheels);
        root.addView(ok);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Midnight of the day the wheels show. */
    private Calendar selectedDate() {
        // clear() zeroes hour, minute, second and millisecond, so the result is midnight in the
        // default time zone. The day index is 0-based, hence the +1.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1);
        return c;
    }

    /** Gives the day wheel as many days as the chosen month has (it keeps its day if it still exists). */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // getActualMaximum on the first of the month gives its length, for example 29 for February
        // 2024 and 28 for February 2023.
        String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < days.length; i++) {
            days[i] = (i + 1) + "日";
        }
        wvDay.setViewAdapter(new ArrayWheelAdapter<>(context, days));
    }
}

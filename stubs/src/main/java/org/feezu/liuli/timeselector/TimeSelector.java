// Stand-in for the org.feezu.liuli TimeSelector library: a dialog to pick a date and time between
// a start and an end ("yyyy-MM-dd HH:mm"); the button hands the chosen time, in the same format,
// to the ResultHandler. Views are built in code (day, hour and minute wheels).
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    /** Units whose wheel can be locked with disScrollUnit. */
    public enum SCROLLTYPE {
        HOUR,
        MINUTE
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final Context context;
    private final ResultHandler resultHandler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final List<Calendar> days = new ArrayList<>();
    private String title = "";
    private String nextBtTip = "确定";
    private boolean isLoop = true;
    private boolean hourScroll = true;
    private boolean minuteScroll = true;
    private Dialog dialog;
    private NumberPicker dayPicker, hourPicker, minutePicker;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.resultHandler = resultHandler;
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        try {
            start.setTime(sdf.parse(startDate));
        } catch (ParseException | NullPointerException e) {
            // keeps now
        }
        try {
            end.setTime(sdf.parse(endDate));
        } catch (ParseException | NullPointerException e) {
            end.setTime(start.getTime());
        }
        if (end.before(start)) {
            end.setTime(start.getTime());
        }
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        Calendar day = dayOf(start);
        Calendar lastDay = dayOf(end);
        while (!day.after(lastDay)) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Text of the button that confirms the choice. */
    public void setNextBtTip(String nextBtTip) {
        this.nextBtTip = nextBtTip;
    }

    /** Whether the wheels wrap around. */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /** Locks the given wheels at the start time's value. */
    public void disScrollUnit(SCROLLTYPE... types) {
        for (SCROLLTYPE t : types) {
            if (t == SCROLLTYPE.HOUR) {
                hourScroll = false;
            } else if (t == SCROLLTYPE.MINUTE) {
                minuteScroll = false;
            }
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog createDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        // One day wheel here stands in for the library's separate year, month and day wheels.
        dayPicker = new NumberPicker(context);
        hourPicker = new NumberPicker(context);
        minutePicker = new NumberPicker(context);
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        wheels.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        Button ok = new Button(context);
        ok.setText(nextBtTip);
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        String[] dayNames = new String[days.size()];
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        for (int i = 0; i < days.size(); i++) {
            Calendar d = days.get(i);
            dayNames[i] = dayFormat.format(d.getTime()) + " " + WEEK[d.get(Calendar.DAY_OF_WEEK) - 1];
        }
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayNames.length - 1);
        dayPicker.setDisplayedValues(dayNames);
        dayPicker.setValue(0);
        dayPicker.setWrapSelectorWheel(isLoop);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);
        hourPicker.setEnabled(hourScroll);
        minutePicker.setEnabled(minuteScroll);
        setRange(hourPicker, 0, 23);
        hourPicker.setValue(start.get(Calendar.HOUR_OF_DAY));
        setRange(minutePicker, 0, 59);
        minutePicker.setValue(start.get(Calendar.MINUTE));
        updateHours();

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateHours();
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMinutes();
            }
        });

        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = new SimpleDateFormat(FORMAT, Locale.CHINA).format(chosen().getTime());
                d.dismiss();
                if (resultHandler != null) {
                    resultHandler.handle(time);
                }
            }
        });
        return d;
    }

    /** Hour range of the chosen day (a locked wheel keeps the start's hour). */
    private void updateHours() {
        int day = dayPicker.getValue();
        if (hourScroll) {
            int min = day == 0 ? start.get(Calendar.HOUR_OF_DAY) : 0;
            int max = day == days.size() - 1 ? end.get(Calendar.HOUR_OF_DAY) : 23;
            setRange(hourPicker, min, max);
        } else {
            setRange(hourPicker, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.HOUR_OF_DAY));
        }
        updateMinutes();
    }

    /** Minute range of the chosen day and hour (a locked wheel keeps the start's minute). */
    private void updateMinutes() {
        int day = dayPicker.getValue();
        int hour = hourPicker.getValue();
        if (minuteScroll) {
            int min = day == 0 && hour == start.get(Calendar.HOUR_OF_DAY) ? start.get(Calendar.MINUTE) : 0;
            int max = day == days.size() - 1 && hour == end.get(Calendar.HOUR_OF_DAY) ? end.get(Calendar.MINUTE) : 59;
            setRange(minutePicker, min, max);
        } else {
            setRange(minutePicker, start.get(Calendar.MINUTE), start.get(Calendar.MINUTE));
        }
    }

    private void setRange(NumberPicker picker, int min, int max) {
        int value = Math.max(min, Math.min(max, picker.getValue()));
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
        picker.setWrapSelectorWheel(isLoop);
    }

    /** The wheels' time, kept between start and end. */
    private Calendar chosen() {
        Calendar c = (Calendar) days.get(dayPicker.getValue()).clone();
        c.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        c.set(Calendar.MINUTE, minutePicker.getValue());
        if (c.before(start)) {
            return start;
        }
        if (c.after(end)) {
            return end;
        }
        return c;
    }

    private static Calendar dayOf(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }
}

/*
 * Shows year, year-month or year-month-day NumberPicker columns, keeps every column's bounds
 * inside a start–end date range, and returns the chosen date as text. showDialog picks the column
 * count and date pattern from param.fields. initPickers then parses and checks the range and sets
 * up the columns in order, so each one can read the column before it. A change flows downward: the
 * year listener resets the month bounds, then calls the month listener, which resets the day
 * bounds.
 */
package com.meituan.msi.api.component.picker.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;

import com.meituan.msi.api.component.picker.bean.DatePickerParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DatePickerDialog extends BasePickerDialog {

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    /**
     * Kept as fields so the year listener can reach the month listener; monthListener is null
     * until initDayPicker runs.
     */
    private NumberPicker.OnValueChangeListener yearListener;
    private NumberPicker.OnValueChangeListener monthListener;


    private void initYearPicker(Calendar start, Calendar end, Calendar current) {
        yearPicker.setMaxValue(end.get(Calendar.YEAR));
        yearPicker.setMinValue(start.get(Calendar.YEAR));
        yearPicker.setValue(current.get(Calendar.YEAR));
    }


    /**
     * Throws IllegalArgumentException if any string fails to parse with df, if end precedes start,
     * or if current lies outside the range. Columns are only built after these checks pass. An
     * empty start or end falls back to a fixed wide bound.
     */
    private void initPickers(int count, SimpleDateFormat df, String start, String end,
                             String current) throws IllegalArgumentException {
        Calendar startRange = Calendar.getInstance();
        Calendar endRange = Calendar.getInstance();
        Calendar currentRange = Calendar.getInstance();
        try {
            startRange.setTime(df.parse(TextUtils.isEmpty(start) ? "1-01-01" : start));
            endRange.setTime(df.parse(TextUtils.isEmpty(end) ? "9999-12-31" : end));
            currentRange.setTime(df.parse(current));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }

        if (endRange.before(startRange) || currentRange.before(startRange) || currentRange.after(endRange)) {
            throw new IllegalArgumentException("range error");
        }

        NumberPicker[] pickers = createPickers(count, null);
        // Each stage returns once the requested count is used up, so year-only and year-month
        // dialogs never touch later columns.
        if (pickers.length < 1) {
            return;
        }

        yearPicker = pickers[0];
        initYearPicker(startRange, endRange, currentRange);

        if (pickers.length < 2) {
            return;
        }

        monthPicker = pickers[1];
        initMonthPicker(startRange, endRange, currentRange);

        if (pickers.length < 3) {
            return;
        }

        dayPicker = pickers[2];
        initDayPicker(startRange, endRange, currentRange);
    }


    private void initDayPicker(Calendar start, Calendar end, Calendar current) {
        monthListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = yearPicker.getValue();
                int maxDay = -1;
                // Months are Calendar's 0-based indices. The day maximum is narrowed only in the
                // end year's end month, and the minimum only in the start year's start month.
                // Example: with start month index 2 and start day 15, choosing that year and month
                // allows day 15 up to the month's real length.
                if (year == end.get(Calendar.YEAR) && newVal == end.get(Calendar.MONTH)) {
                    maxDay = end.get(Calendar.DAY_OF_MONTH);
                }
                int minDay = -1;
                if (year == start.get(Calendar.YEAR) && newVal == start.get(Calendar.MONTH)) {
                    minDay = start.get(Calendar.DAY_OF_MONTH);
                }

                // When both bounds came from the range, because start and end fall in one month,
                // the calendar lookup is skipped.
                if (maxDay == -1 || minDay == -1) {
                    Calendar selectCal = Calendar.getInstance();
                    // start from the first day so a shorter month does not roll over
                    selectCal.set(Calendar.DAY_OF_MONTH, 1);
                    selectCal.set(Calendar.YEAR, year);
                    selectCal.set(Calendar.MONTH, newVal);
                    if (maxDay == -1) {
                        maxDay = selectCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    if (minDay == -1) {
                        minDay = 1;
                    }
                }

                dayPicker.setMaxValue(maxDay);
                dayPicker.setMinValue(minDay);
            }
        };
        monthPicker.setOnValueChangedListener(monthListener);
        // Called by hand because setting values in code does not fire the listener, and the old
        // value 0 is ignored. The day is set only after the bounds exist so that it lands inside
        // them.
        monthListener.onValueChange(monthPicker, 0, current.get(Calendar.MONTH));
        dayPicker.setValue(current.get(Calendar.DAY_OF_MONTH));
    }

    private void initMonthPicker(Calendar start, Calendar end, Calendar current) {
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Displays the 0-based month as 1–12 without changing the stored value.
                return value + 1 + "";
            }
        });

        yearListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Outside the boundary years all twelve months are allowed; in the start or end
                // year, the range's own month caps that side.
                int maxMonth = 11;
                if (newVal == end.get(Calendar.YEAR)) {
                    maxMonth = end.get(Calendar.MONTH);
                }

                int minMonth = 0;
                if (newVal == start.get(Calendar.YEAR)) {
                    minMonth = start.get(Calendar.MONTH);
                }

                monthPicker.setMaxValue(maxMonth);
                monthPicker.setMinValue(minMonth);

                // Passing the current month as both the old and new value just recomputes the day
                // bounds for the newly chosen year.
                if (monthListener != null) {
                    monthListener.onValueChange(monthPicker,
                            monthPicker.getValue(),
                            monthPicker.getValue());
                }
            }
        };

        yearPicker.setOnValueChangedListener(yearListener);
        // Sets the month bounds for the current year before the current month is selected.
        yearListener.onValueChange(yearPicker, 0, current.get(Calendar.YEAR));
        monthPicker.setValue(current.get(Calendar.MONTH));
    }

    private void setConfirmListener(SimpleDateFormat sdf) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar time = Calendar.getInstance();
                // start from the first day so a shorter month does not roll over
                time.set(Calendar.DAY_OF_MONTH, 1);
                time.set(Calendar.YEAR, yearPicker.getValue());

                if (monthPicker != null) {
                    time.set(Calendar.MONTH, monthPicker.getValue());
                }

                if (dayPicker != null) {
                    time.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
                }

                Map<String, Object> map = new HashMap<>();
                // Uses the same pattern that parsed the range, so the output has the same shape as
                // the input strings.
                map.put("value", sdf.format(time.getTime()));

                if (callback != null) {
                    callback.onConfirm(map);
                }
                // dismiss() does not fire the cancel listener, so onCancel is not sent after a
                // confirmed pick.
                dismiss();
            }
        });
    }

    public void showDialog(DatePickerParam param) throws IllegalArgumentException {
        if (param == null) {
            throw new IllegalArgumentException("param is null");
        }

        if (param.range == null) {
            throw new IllegalArgumentException("range is null");
        }

        SimpleDateFormat sdf;
        int size;

        // Any fields value other than "month" or "day", including a missing one, gives a single
        // year column.
        if ("month".equals(param.fields)) {
            sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            size = 2;
        } else if ("day".equals(param.fields)) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            size = 3;
        } else {
            if ("year".equals(param.fields)) {
                sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            }
            size = 1;
        }

        initPickers(size, sdf, param.range.start, param.range.end, param.current);
        setConfirmListener(sdf);
        super.show();
    }

    public DatePickerDialog(Activity context) {
        super(context);
    }

}

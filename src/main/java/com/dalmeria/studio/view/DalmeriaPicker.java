/*
 * Opens date, time or combined date-and-time pickers for one TextView, starting from that view's
 * current text and writing the chosen value back into it. Each show method parses the text with
 * the given pattern, and if parsing fails it uses the calendar captured when this object was
 * built. The listeners build a plain string of numbers from the picked fields and pass it to
 * Record.formatDateCustom together with a fixed pattern and the show method's pattern. The result
 * is then set on the target. The date and time listeners read the format that the latest show call
 * stored.
 */
package com.dalmeria.studio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalmeria.studio.data.Record;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DalmeriaPicker {
    DatePicker mDatePicker;
    TimePicker mTimePicker;
    Date date;
    protected static final String DATE_FORMAT = "dd-MM-yyyy";
    protected static final String TIME_FORMAT = "hh:mm a";
    protected static final String TIME_FORMAT_SHORT = "HH:mm";
    protected static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    protected static final String DEFAULT_TIME_FORMAT = "hh:mm:ss";
    protected static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    protected static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    Activity mContext;
    SimpleDateFormat dateFormat;
    /**
     * mMonth is 0-based as in Calendar; these fields hold the last value parsed or picked.
     */
    private int mYear = 0, mMonth = 0, mDay = 0, mHour, mMinute;
    private int mYear_date_time = 0, mMonth_date_time = 0, mDay_date_time = 0, mHour_date_time, mMinute_date_time;
    /**
     * Captured once at construction, so every fallback uses that moment, not the time the picker
     * opens.
     */
    final Calendar c = Calendar.getInstance();
    Locale locale = Locale.US;
    private final TextView mTargetElement;
    private String mTargetElementText;
    private String mTimePickerFormat;
    private String mDatePickerFormat;

    public DalmeriaPicker(Activity context, TextView targetElement) {
        mContext = context;
        mTargetElement = targetElement;
    }

    public void showDatePicker() {
        showDatePicker(DEFAULT_DATE_FORMAT);
    }

    public void setLocale(Locale myLocale) {
        locale = myLocale;
    }

    /**
     * The text becomes the starting date only if it matches pickerFormat. Otherwise, including
     * when the text is empty, the date in c is shown.
     */
    public void showDatePicker(String pickerFormat) {
        mTargetElementText = mTargetElement.getText().toString();
        DatePickerDialog datePickerDialog;
        mDatePicker = new DatePicker(mContext);
        mDatePickerFormat = pickerFormat;
        try {
            date = new SimpleDateFormat(pickerFormat, locale).parse(mTargetElementText);
            // Date.getYear counts from 1900 and getMonth is 0-based, which is the form
            // DatePickerDialog expects.
            mYear = date.getYear() + 1900;
            mMonth = date.getMonth();
            mDay = date.getDate();
            datePickerDialog = new DatePickerDialog(mContext, datePickerListener, mYear, mMonth, mDay);
        } catch (ParseException ex) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            datePickerDialog = new DatePickerDialog(mContext, datePickerListener, mYear, mMonth, mDay);
        }
        datePickerDialog.show();
    }
    /**
     * The month arrives 0-based and is written as mMonth + 1. Picking index 2, day 5 of year Y
     * gives "5-3-Y ", which goes to Record with DATE_FORMAT.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            Record rc = new Record("time", mDay + "-" + (mMonth + 1) + "-" + mYear + " ");
            rc.formatDateCustom("time", DATE_FORMAT, mDatePickerFormat, locale);
            mTargetElement.setText(rc.get("time"));
        }
    };

    /**
     * Defaults to a 12-hour pattern with AM/PM for the text, while the dialog always shows 24
     * hours.
     */
    public void showTimePicker() {
        showTimePicker(TIME_FORMAT);
    }

    public void showTimePicker(String pickerFormat) {
        mTargetElementText = mTargetElement.getText().toString();
        TimePickerDialog timePickerDialog;
        mTimePicker = new TimePicker(mContext);
        mTimePickerFormat = pickerFormat;
        dateFormat = new SimpleDateFormat(pickerFormat, locale);
        try {
            // Only the hour and minute are taken from the parsed text.
            date = dateFormat.parse(mTargetElementText);
            mHour = date.getHours();
            mMinute = date.getMinutes();
            timePickerDialog = new TimePickerDialog(mContext, timePickerListener, mHour, mMinute, true);
        } catch (ParseException ex) {
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            mTimePicker.setCurrentHour(mHour);
            mTimePicker.setCurrentMinute(mMinute);
            timePickerDialog = new TimePickerDialog(mContext, timePickerListener, mHour, mMinute, true);
        }
        timePickerDialog.show();
    }
    private final TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Hour and minute are written unpadded, so 9:05 becomes "9:5 " before Record
                // formats it with TIME_FORMAT_SHORT.
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    mHour = hour;
                    mMinute = minute;
                    mTargetElement.setText(new Record("time", mHour + ":" + mMinute + " ").formatDateCustom("time", TIME_FORMAT_SHORT, mTimePickerFormat, locale));
                }
            };

    public void showDateTimePicker() {
        showDateTimePicker(DEFAULT_DATE_TIME_FORMAT);
    }

    /**
     * Builds its own DatePicker and TimePicker, stacks them in one AlertDialog and captures
     * pickerFormat directly in the Set listener.
     */
    public void showDateTimePicker(final String pickerFormat) {
        mTargetElementText = mTargetElement.getText().toString();
        dateFormat = new SimpleDateFormat(pickerFormat, locale);
        mDatePicker = new DatePicker(mContext);
        mTimePicker = new TimePicker(mContext);
        mTimePicker.setIs24HourView(true);

        try {
            date = dateFormat.parse(mTargetElementText);
            // Year, month and day always come from the text. mMonth_date_time is 0-based here but
            // 1-based after Set.
            mDatePicker.init(mYear_date_time = (date.getYear() + 1900), mMonth_date_time = date.getMonth(), mDay_date_time = date.getDate(), null);
            mTimePicker.setCurrentHour(date.getHours());
            mTimePicker.setCurrentMinute(date.getMinutes());
        } catch (ParseException ex) {
            // When parsing fails, both pickers start at the moment held in c.
            mYear_date_time = c.get(Calendar.YEAR);
            mMonth_date_time = c.get(Calendar.MONTH);
            mDay_date_time = c.get(Calendar.DAY_OF_MONTH);

            mHour_date_time = c.get(Calendar.HOUR_OF_DAY);
            mMinute_date_time = c.get(Calendar.MINUTE);
            // A null listener means there are no callbacks while the date changes; the values are
            // read only on Set.
            mDatePicker.init(mYear_date_time, mMonth_date_time, mDay_date_time, null);
            mTimePicker.setCurrentHour(mHour_date_time);
            mTimePicker.setCurrentMinute(mMinute_date_time);
        }

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mDatePicker);
        layout.addView(mTimePicker);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        //Now Add Layout with Date and Time picker to AlertDialog
        builder.setView(layout);
        builder.setTitle("Set Date and Time");
        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The month turns 1-based here, so picker index 2 is written as 3, giving a string
                // such as "Y-3-7 14:5 " for DATE_TIME_FORMAT.
                mYear_date_time = mDatePicker.getYear();
                mMonth_date_time = mDatePicker.getMonth() + 1;
                mDay_date_time = mDatePicker.getDayOfMonth();
                mHour_date_time = mTimePicker.getCurrentHour();
                mMinute_date_time = mTimePicker.getCurrentMinute();
                mTargetElement.setText(new Record("time", mYear_date_time + "-" + mMonth_date_time + "-" + mDay_date_time + " " + mHour_date_time + ":" + mMinute_date_time + " ").formatDateCustom("time", DATE_TIME_FORMAT, pickerFormat, locale));
            }
        });
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Empties the target and leaves the stored fields unchanged.
                mTargetElement.setText("");
            }
        });
        builder.show();
    }

    /**
     * Returns the year last parsed, defaulted, picked or set, or 0 before any of these.
     */
    public int getYear_date_time() {
        return mYear_date_time;
    }

    public void setYear_date_time(int year_date_time) {
        this.mYear_date_time = year_date_time;
    }
}

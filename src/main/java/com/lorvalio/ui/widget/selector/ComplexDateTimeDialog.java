/*
 * Dialog that pairs a DateDoublePicker with a TimePicker and keeps three strings in step with
 * them: a display date built from string resources, a yyyy-MM-dd date and an HH:mm time. initViews
 * fills them from the date picker's starting date and the current clock. After that, two listeners
 * rewrite the strings and the two labels whenever a spinner moves. Confirm dismisses the dialog
 * and hands the current strings to the OnConfirmListener if one is set, while cancel only
 * dismisses.
 */
package com.lorvalio.ui.widget.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.R;

import java.util.Calendar;

public class ComplexDateTimeDialog extends Dialog implements View.OnClickListener {
    TextView confirmView, cancelView, dateView, timeView;
    DateDoublePicker datePicker;
    TimePicker timePicker;
    String dateText, timeText, isoDate;
    OnConfirmListener listener;

    public interface OnConfirmListener {
        /**
         * date is the display date and the time joined by a space, day is the yyyy-MM-dd date, and
         * time is HH:mm with ":00" seconds appended.
         */
        abstract void onConfirm(View view, String date, String day, String time);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public ComplexDateTimeDialog(Context context) {
        this(context, R.style.dlg_custom);
    }

    public ComplexDateTimeDialog(Context context, int theme) {
        super(context, theme);
        initViews(this.getContext());
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_complex_datetime, null);
        this.setContentView(contentView);
        dateView = (TextView) contentView.findViewById(R.id.textview_date);
        timeView = (TextView) contentView.findViewById(R.id.textview_time);

        datePicker = (DateDoublePicker) contentView.findViewById(R.id.datedouble_picker);
        String month, day;
        // getMonth is the zero-based Calendar month, so 1 is added first; month index 2 gives
        // "03".
        int i = datePicker.getMonth() + 1;
        if (i < 10) {
            month = "0" + i;
        } else {
            month = "" + i;
        }
        if (datePicker.getDayOfMonth() < 10) {
            day = "0" + datePicker.getDayOfMonth();
        } else {
            day = "" + datePicker.getDayOfMonth();
        }
        // Year Y, month index 2 and day 5 give "Y-03-05".
        isoDate = "" + datePicker.getYear() + "-" + month + "-" + day;

        // Unlike isoDate, the display text keeps month and day unpadded.
        dateText = datePicker.getYear() + context.getResources().getString(R.string.year_name) + (datePicker.getMonth() + 1) + context.getString(R.string.month) + datePicker.getDayOfMonth() + context.getString(R.string.ri);
        dateView.setText(dateText);
        datePicker.setOnDateChangedExtendListener(new DateChangedListener(this, context));

        timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedExtendListener(new TimeChangedListener(this));
        // The starting time comes from the system clock, not from the time picker, and is then
        // pushed into both spinners.
        long timestamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int munite = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentHourValue(hour);
        timePicker.setCurrentMuniteValue(munite);
        // Each part below 10 gets a leading zero, so hour 9 and minute 5 give "09:05" and hour 14
        // and minute 7 give "14:07".
        if (munite < 10 && hour < 10) {
            timeText = "0" + hour + ":" + "0" + munite;
        } else if (munite < 10) {
            timeText = hour + ":" + "0" + munite;
        } else if (hour < 10) {
            timeText = "0" + hour + ":" + munite;
        } else {
            timeText = hour + ":" + munite;
        }
        timeView.setText(timeText);
        cancelView = (TextView) contentView.findViewById(R.id.textview_cancel);
        cancelView.setOnClickListener(this);
        confirmView = (TextView) contentView.findViewById(R.id.textview_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_cancel:
                this.dismiss();
                break;
            case R.id.textview_confirm:
                this.dismiss();
                if (listener != null) {
                    // With hour 9 and minute 5 the time argument is "09:05:00"; the dialog is
                    // already dismissed when the listener runs.
                    listener.onConfirm(v, dateText + " " + timeText, isoDate, timeText + ":00");
                }
                break;
            default:
                break;
        }
    }

    /** The date moved: rebuilds the yyyy-MM-dd date and the shown date text. */
    static class DateChangedListener implements DateDoublePicker.OnDateChangedExtendListener {
        private final ComplexDateTimeDialog dialog;
        private final Context context;

        DateChangedListener(ComplexDateTimeDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public void onDateChanged(int year, int monthOfYear, int day) {
            int month = monthOfYear + 1;
            // Same padding as initViews: year Y, month 12 and day 1 give "Y-12-01".
            dialog.isoDate = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
            dialog.dateText = year + context.getResources().getString(R.string.year_name) + month
                    + context.getString(R.string.month) + day + context.getString(R.string.ri);
            dialog.dateView.setText(dialog.dateText);
        }
    }

    /** The time moved: rebuilds the HH:mm text. */
    static class TimeChangedListener implements TimePicker.OnTimeChangedExtendListener {
        private final ComplexDateTimeDialog dialog;

        TimeChangedListener(ComplexDateTimeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onTimeChanged(int munite, int hour) {
            // The picker passes the minute first and the hour second, but the text still reads
            // hour then minute; minute 3 and hour 21 give "21:03".
            dialog.timeText = (hour < 10 ? "0" + hour : "" + hour) + ":" + (munite < 10 ? "0" + munite : "" + munite);
            dialog.timeView.setText(dialog.timeText);
        }
    }
}

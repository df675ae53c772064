package com.bribevel.doorbell.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bribevel.doorbell.AppUtils;

import java.util.Calendar;

/**
 * A date picker for a date field. The field's text, and the text handed to the listener, is in
 * AppUtils.dateToStamp's pattern (for example Friday,Nov28,2014).
 */
public class DateTimePickDialogUtil implements DatePickerDialog.OnDateSetListener {

    private Activity mActivity;
    private String mInitDateTime;
    private TextView mDateView;
    private DatePickerDialogListener mListener;

    /**
     * initDateTime is the date the picker opens on; when empty, it opens on the field's date.
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        mActivity = activity;
        mInitDateTime = initDateTime;
    }

    public void setDatePickerDialogOnClickListener(DatePickerDialogListener listener) {
        mListener = listener;
    }

    /**
     * Shows the picker; a chosen date is written into dateView and handed to the listener.
     */
    public void dateTimePicKDialog(TextView dateView) {
        mDateView = dateView;
        String shown = TextUtils.isEmpty(mInitDateTime) ? dateView.getText().toString().trim() : mInitDateTime;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(Long.parseLong(AppUtils.dateToStamp(shown)));
        } catch (Exception e) {
            // Not a date: the picker opens on today.
        }
        new DatePickerDialog(mActivity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        String dateTime = AppUtils.stampToDate(String.valueOf(calendar.getTimeInMillis()));
        mDateView.setText(dateTime);
        if (mListener != null) {
            mListener.onDateTimeChange(dateTime);
        }
    }

    public interface DatePickerDialogListener {
        void onDateTimeChange(String dateTime);
    }
}

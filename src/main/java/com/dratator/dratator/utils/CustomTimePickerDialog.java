/*
 * Extends the platform time picker dialog so the minute spinner offers a small set of slots
 * labelled by the caller, and reports the chosen slot index times increment as the minute.
 * onCreate finds the internal TimePicker and its minute NumberPicker by reflection on the
 * platform's internal id class. It then limits that spinner to indexes 0 to 7 and labels them with
 * name. onClick reads the picker found there, so it depends on onCreate having run.
 */
package com.dratator.dratator.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    final OnTimeSetListener mCallback;
    final int increment;
    TimePicker mTimePicker;
    private Context context;
    private String[] name;
    public CustomTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView, int increment,String[] name){
        super(context,themeResId,listener,hourOfDay,minute,is24HourView);
        this.context=context;
        mCallback=listener;
        this.increment=increment;
        this.name=name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With an increment of 15, slot index 3 is reported as 45 minutes. When the picker was
        // found, clicks other than the positive button do nothing here; when it wasn't found, the
        // base dialog handles them.
        if (which == DialogInterface.BUTTON_POSITIVE && mCallback != null && mTimePicker != null) {
            // Clearing focus commits any value still being edited in the spinners before it is
            // read.
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                    mTimePicker.getCurrentMinute() * increment);
        } else if (mTimePicker == null) {
            super.onClick(dialog, which);
        }
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            // mTimePicker gets the "TimePicker" id from the
            // TimePickerDialog
            mTimePicker = (TimePicker) this.findViewById(
                    classForId.getField("timePicker").getInt(null));
            // Do the same thing to get the Minutes spinner in the
            // TimePicker
            Field mMinuteSpinnerField = classForId.getField("minute");

            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker
                    .findViewById(mMinuteSpinnerField.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // That makes eight slots, so name must hold at least eight labels, or
            // setDisplayedValues throws and the catch below only prints it.
            mMinuteSpinner.setMaxValue(7);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += increment) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop(){

    }
}

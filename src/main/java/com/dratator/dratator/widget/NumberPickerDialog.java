package com.dratator.dratator.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

/** A number picker from min to max in a dialog; each change goes to the listener. */
public class NumberPickerDialog extends AlertDialog {
    private final NumberPicker picker;

    public NumberPickerDialog(Context context, NumberPicker.OnValueChangeListener listener, int max, int min, int value) {
        super(context);
        picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(listener);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }

    public void setCurrentValue(int value) {
        picker.setValue(value);
    }
}

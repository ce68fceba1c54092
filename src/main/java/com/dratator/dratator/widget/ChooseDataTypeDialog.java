/*
 * Shows two choices, sleep data and not, and forwards either click to the caller's listener, which
 * tells them apart by view id.
 */
package com.dratator.dratator.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dratator.dratator.R;

/** Asks whether a recording is sleep data or not; the click goes to the listener. */
public class ChooseDataTypeDialog extends Dialog implements View.OnClickListener {
    private final ChooseDataTypeDialogListener listener;

    public ChooseDataTypeDialog(Context context, ChooseDataTypeDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_datatype);
        // Views are bound in onCreate, which runs on first show, not in the constructor.
        findViewById(R.id.nosleepdata).setOnClickListener(this);
        findViewById(R.id.sleepdata).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing here dismisses the dialog; the listener must do so.
        listener.onClick(v);
    }

    public interface ChooseDataTypeDialogListener {
        void onClick(View view);
    }
}

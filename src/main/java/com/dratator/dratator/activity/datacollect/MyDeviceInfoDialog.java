/*
 * Shows a dialog built from dialog_mydeviceinfo whose tv_ok view sends its clicks to a
 * PayDialogListener given by the caller.
 */
package com.dratator.dratator.activity.datacollect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dratator.dratator.R;

public class MyDeviceInfoDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView tv_ok;

    private PayDialogListener listener;

    /**
     * Leaves listener unset; only the two-argument constructor supplies the listener that onClick
     * calls.
     */
    public MyDeviceInfoDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public MyDeviceInfoDialog(Context context, PayDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
       // Passes the clicked view on, so the caller decides what happens, such as dismissing the
       // dialog.
       listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mydeviceinfo);
        // The view exists only once setContentView has run here in onCreate.
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
    }


    public interface PayDialogListener{
        void onClick(View view);
    }
}

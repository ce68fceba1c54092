/*
 * Shows a dialog for entering a medicine count, with an input field, a unit radio group and add,
 * reduce, OK and cancel buttons. It binds its views in onCreate and passes every button click to
 * the PayDialogListener, which must change the count and dismiss the dialog itself.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.widget.MyRadioGroup;

public class MyMedcineCountDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView tv_ok, tv_cancel, tv_add, tv_reduce;

    private EditText et_count;

    private MyRadioGroup rg_unit;

    /**
     * Set only by the two-argument constructor. onClick calls it for every registered button.
     */
    private PayDialogListener listener;

    public interface PayDialogListener {
        void onClick(View view);
    }

    public MyMedcineCountDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }


    public MyMedcineCountDialog(Context context, PayDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;


    }

    @Override
    public void onClick(View v) {
        // Hands the clicked view to the listener without handling it here. The listener tells the
        // buttons apart by id.
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound only in onCreate, which runs when the dialog is first shown, so the
        // fields are null until then.
        setContentView(R.layout.dialog_medcinecount);
        tv_ok = findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_add = findViewById(R.id.tv_add);
        tv_reduce = findViewById(R.id.tv_reduce);

        rg_unit = findViewById(R.id.rg_unit);

        et_count = findViewById(R.id.et_count);

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        tv_reduce.setOnClickListener(this);
    }

}

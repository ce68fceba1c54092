/*
 * Shows an upload progress dialog using the dialog_upload layout and exposes its progress bar and
 * text views as public fields for the caller to update. The fields stay null until onCreate runs,
 * which happens when the dialog is first shown, so callers set progress only after show().
 */
package com.dratator.dratator.activity.datacollect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratator.dratator.R;

public class MyUploadWaitDialog extends ProgressDialog implements View.OnClickListener {
    private Context context;

    public ProgressBar waitingbar;
    public TextView data_jindu;
    public TextView data_num;
    public TextView data_all_num;


    public MyUploadWaitDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public MyUploadWaitDialog(Context context, PayDialogListener listener) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);
        // These lookups depend on setContentView having just loaded dialog_upload; data_num is
        // bound to the view with id num.
        waitingbar = (ProgressBar)findViewById(R.id.waitingbar);
        data_jindu = (TextView) findViewById(R.id.data_jindu);
        data_num = (TextView) findViewById(R.id.num);
        data_all_num = (TextView) findViewById(R.id.data_all_num);
    }


    public interface PayDialogListener{
        void onClick(View view);
    }
}

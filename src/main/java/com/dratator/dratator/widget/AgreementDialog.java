/*
 * Shows a consent dialog that cannot be cancelled. Two links open MyWebViewActivity with an
 * is_course extra, and setOnClickListener wires both buttons to one listener that runs after the
 * dialog is dismissed. Until that setter is called the buttons do nothing.
 */
package com.dratator.dratator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.activity.webview.MyWebViewActivity;

/**
 * First-run consent: the licence and privacy links, and the agree / disagree buttons
 * (tv_dialog_ok / tv_dialog_no) reported to the listener.
 */
public class AgreementDialog extends Dialog {
    private final TextView okText, noText;

    public AgreementDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_agreement);
        // Back presses and outside touches cannot close it, so only the two buttons end it.
        setCancelable(false);
        okText = (TextView) findViewById(R.id.tv_dialog_ok);
        noText = (TextView) findViewById(R.id.tv_dialog_no);
        link(R.id.tv_dialog_licence, "2");
        link(R.id.tv_dialog_privacy, "3");
    }

    private void link(int id, final String isCourse) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the dialog's context; the extra "2" or "3" is passed through
                // unchanged for the web screen to read.
                getContext().startActivity(new Intent(getContext(), MyWebViewActivity.class).putExtra("is_course", isCourse));
            }
        });
    }

    public AgreementDialog setBtName(String ok, String no) {
        okText.setText(ok);
        noText.setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(final View.OnClickListener listener) {
        View.OnClickListener dismissing = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The caller tells agree from disagree by v.getId().
                listener.onClick(v);
            }
        };
        okText.setOnClickListener(dismissing);
        noText.setOnClickListener(dismissing);
        return this;
    }
}

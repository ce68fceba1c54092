/*
 * A dialog in the customDialog style whose content is the dialog_zhuxiao layout, filled by a
 * Builder that collects a title, a message and two button texts with listeners. create sets the
 * layout, fills the views, and wires each button to call its listener with the dialog and the
 * standard BUTTON_POSITIVE or BUTTON_NEGATIVE code. The builder never shows the dialog; the caller
 * calls show on what create returns.
 */
package com.dratator.dratator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dratator.dratator.R;

/** Confirm dialog for account deletion: title, message, confirm and cancel buttons. */
public class ZhuxiaoDialog extends Dialog {

    public ZhuxiaoDialog(Context context) {
        super(context, R.style.customDialog);
    }

    public static class Builder {
        private final Context context;
        /**
         * Any of these left unset stays null and is passed as-is to its view.
         */
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public ZhuxiaoDialog create() {
            final ZhuxiaoDialog dialog = new ZhuxiaoDialog(context);
            dialog.setContentView(R.layout.dialog_zhuxiao);
            TextView titleView = (TextView) dialog.findViewById(R.id.zhuxiao_title);
            titleView.setText(title);
            // A null or empty title hides the title view instead of leaving a blank line.
            titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.zhuxiao_message)).setText(message);
            bind(dialog, R.id.zhuxiao_ok, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, R.id.zhuxiao_cancel, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * The which code lets one DialogInterface.OnClickListener serve both buttons by telling
         * them apart, as with AlertDialog.
         */
        private void bind(final Dialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the dialog stays open unless the listener dismisses it;
                    // with none, the button just closes it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
